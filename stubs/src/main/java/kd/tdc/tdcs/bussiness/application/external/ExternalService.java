// Stand-in for the sibling talent module (tdcs): its gateway to other products (only the members this project calls).
// Each member needs store access that a later issue adds; until then it refuses to run.
package kd.tdc.tdcs.bussiness.application.external;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class ExternalService {

    /** A system parameter of an app. */
    public static Object getSystemParam(String appNumber, String paramKey) {
        throw new UnsupportedOperationException("ExternalService.getSystemParam");
    }

    /** The person-change record: {success, errorMsg, data: {data: [{entityNumber: {boid, chgmode}}]}}. */
    public Map<String, Object> getPerIdByChgCategoryId(Long recordId) {
        throw new UnsupportedOperationException("ExternalService.getPerIdByChgCategoryId");
    }

    /** The first matching hrpi_empposorgrel, loaded. */
    public DynamicObject empPosOrgRelQueryOneByQFilter(String selectProperties, QFilter[] filters) {
        throw new UnsupportedOperationException("ExternalService.empPosOrgRelQueryOneByQFilter");
    }
}
