// Stand-in for the sibling talent module (tdcs): committee memberships (only the members this project calls).
// The memberships are the store's tdcs_commorguser rows of the employee that took effect within the dates.
package kd.tdc.tdcs.bussiness.application;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class CommUserApplicationService {

    public List<Map<String, Object>> queryCommUserWorkExpByEmployeeIdAndEffectDate(long employeeId, Date startDate,
            Date endDate) {
        return Store.maps("tdcs_commorguser", "comm.name as commOrgName,commrole.name as roleName,effectdate as effectDate,"
            + "expiredate as expireDate,userstatus", new QFilter[] {new QFilter("employee", "=", employeeId),
                new QFilter("effectdate", ">=", startDate), new QFilter("effectdate", "<=", endDate)}, "effectdate");
    }
}
