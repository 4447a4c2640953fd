// Stand-in for the sibling talent module (tdcs): a consumer of coordination messages (only the members this project calls).
package kd.tdc.tdcs.mservice.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tdcs.common.constants.coordination.CoordTaskStatusEnum;

public interface ITDCSCoordinationService {

    /** Handles one message (msgcontent: a Base64 text; number) and fills coordinationMap with the outcome. */
    void consumeMsg(DynamicObject msg, Map<String, Object> coordinationMap);

    /** Puts the outcome into the map: "status" (the CoordTaskStatusEnum) and "message". */
    default void buildResultMap(Map<String, Object> map, CoordTaskStatusEnum status, String message) {
        map.put("status", status);
        map.put("message", message);
    }
}
