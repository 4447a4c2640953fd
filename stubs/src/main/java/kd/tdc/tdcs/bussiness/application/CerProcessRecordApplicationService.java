// Stand-in for the sibling talent module (tdcs): qualification certification records (only the members this project calls).
// The records are the store's tdcs_cerprocessrecord rows of the employee submitted within the dates.
package kd.tdc.tdcs.bussiness.application;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class CerProcessRecordApplicationService {

    public List<Map<String, Object>> queryCerApplyResultByEmpIdAndDate(long employeeId, Date startDate, Date endDate) {
        return Store.maps("tdcs_cerprocessrecord", "cerstandtxt,cerleveltxt,submittime,enabledate,disenabledate,cerresult,"
            + "appealresult,endresult,enabledate as effectDate,disenabledate as expireDate",
            new QFilter[] {new QFilter("employee", "=", employeeId), new QFilter("submittime", ">=", startDate),
                new QFilter("submittime", "<=", endDate)}, "submittime");
    }
}
