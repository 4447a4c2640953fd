// Stand-in for the sibling talent module (tdcs): job-grade assessment records (only the members this project calls).
// The records are the store's tjga_empapply rows of the employee enabled within the dates.
package kd.tdc.tdcs.bussiness.application;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class JobGradeAssessApplicationService {

    /** params: employeeId, startEnableDate, endEnableDate. */
    public List<Map<String, Object>> queryTjgaRecordInfos(Map<String, Object> params) throws ParseException {
        return Store.maps("tjga_empapply", "assessplanname as assessPlanName,applytype as applyType,applyjob as applyJobId,"
            + "applygrade as applyGradeId,submittime as submitTime,enabledate as enableDate,appealresult as appealResult",
            new QFilter[] {new QFilter("employee", "=", params.get("employeeId")),
                new QFilter("enabledate", ">=", params.get("startEnableDate")), new QFilter("enabledate", "<=", params.get("endEnableDate"))},
            "enabledate");
    }
}
