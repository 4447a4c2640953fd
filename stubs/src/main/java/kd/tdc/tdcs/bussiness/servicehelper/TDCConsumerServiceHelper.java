// Stand-in for the sibling talent module (tdcs): reporting a consumed coordination message back (only the members this project calls).
// The coordinator keeps each result as a row of tdcs_msgresult (number, status, message) in the store.
package kd.tdc.tdcs.bussiness.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class TDCConsumerServiceHelper {
    private TDCConsumerServiceHelper() {
    }

    /** coordinationMap holds what ITDCSCoordinationService.buildResultMap put: "status" and "message". */
    public static void callBackResult(DynamicObject msg, Map<String, Object> coordinationMap) {
        DynamicObject result = Store.newObject("tdcs_msgresult");
        result.set("number", msg.getString("number"));
        result.set("status", String.valueOf(coordinationMap.get("status")));
        result.set("message", coordinationMap.get("message"));
        Store.save("tdcs_msgresult", result);
    }
}
