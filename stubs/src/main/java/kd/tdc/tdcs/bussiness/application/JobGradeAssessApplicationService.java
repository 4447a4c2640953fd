// Stand-in for the sibling talent module (tdcs): job-grade assessment records (only the members this project calls).
// Each member needs store access that a later issue adds; until then it refuses to run.
package kd.tdc.tdcs.bussiness.application;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public class JobGradeAssessApplicationService {

    /** params: employeeId, startEnableDate, endEnableDate. */
    public List<Map<String, Object>> queryTjgaRecordInfos(Map<String, Object> params) throws ParseException {
        throw new UnsupportedOperationException("JobGradeAssessApplicationService.queryTjgaRecordInfos");
    }
}
