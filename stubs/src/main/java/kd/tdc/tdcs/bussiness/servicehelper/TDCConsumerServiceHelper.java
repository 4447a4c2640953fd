// Stand-in for the sibling talent module (tdcs): reporting a consumed coordination message back (only the members this project calls).
// Each member needs store access that a later issue adds; until then it refuses to run.
package kd.tdc.tdcs.bussiness.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class TDCConsumerServiceHelper {
    private TDCConsumerServiceHelper() {
    }

    /** coordinationMap holds what ITDCSCoordinationService.buildResultMap put: "status" and "message". */
    public static void callBackResult(DynamicObject msg, Map<String, Object> coordinationMap) {
        throw new UnsupportedOperationException("TDCConsumerServiceHelper.callBackResult");
    }
}
