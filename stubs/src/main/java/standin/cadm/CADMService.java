// Stand-in for the cadre management product (tdc/cadm/ICADMService): nominations (cadm_nominate rows) and
// tenures (cadm_tenure rows) of an employee from the store.
package standin.cadm;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import standin.Store;

public class CADMService {
    /** params: employeeId, startDate, endDate; the nominations made within the dates. */
    public HRMServiceResult getNominateRecord(Map<String, Object> params) {
        return HRMServiceResult.success(Store.maps("cadm_nominate", "aadminorg.name as aadminorg_name,aposition.name as aposition_name,"
            + "ajob.name as ajob_name,appointtype as appointtype_id,nominateper as nominateper_id,nominatedate,appointreason,"
            + "appointstatus,terminationidea", new QFilter[] {new QFilter("employee", "=", params.get("employeeId")),
                new QFilter("nominatedate", ">=", params.get("startDate")), new QFilter("nominatedate", "<=", params.get("endDate"))},
            "nominatedate"));
    }

    /** params: employeeId, startDate, endDate; the tenures begun within the dates. */
    public HRMServiceResult getTenureRecord(Map<String, Object> params) {
        return HRMServiceResult.success(Store.maps("cadm_tenure", "id,company.name as company_name,adminorg.name as adminorg_name,"
            + "position.name as position_name,job.name as job_name,realstartdate,realenddate,tenurestatus",
            new QFilter[] {new QFilter("employee", "=", params.get("employeeId")),
                new QFilter("realstartdate", ">=", params.get("startDate")), new QFilter("realstartdate", "<=", params.get("endDate"))},
            "realstartdate"));
    }
}
