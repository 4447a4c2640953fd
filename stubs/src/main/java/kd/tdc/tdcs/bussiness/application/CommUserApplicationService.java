// Stand-in for the sibling talent module (tdcs): committee memberships (only the members this project calls).
// Each member needs store access that a later issue adds; until then it refuses to run.
package kd.tdc.tdcs.bussiness.application;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommUserApplicationService {

    public List<Map<String, Object>> queryCommUserWorkExpByEmployeeIdAndEffectDate(long employeeId, Date startDate,
            Date endDate) {
        throw new UnsupportedOperationException(
                "CommUserApplicationService.queryCommUserWorkExpByEmployeeIdAndEffectDate");
    }
}
