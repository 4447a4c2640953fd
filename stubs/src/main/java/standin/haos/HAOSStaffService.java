// Stand-in for the org product's staffing service (haos/IHAOSStaffService): each position's quota from the
// store's haos_posstaff rows {position, staffnum}, held by the current active hrpi_empposorgrel rows on it.
package standin.haos;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import standin.Store;

public class HAOSStaffService {
    /** Position id (as text) → {staffNum, holdStaff, remainStaffNum}, for the positions that have a quota. */
    public StaffResponse<Map<String, Map<String, Object>>> queryPositionStaffInfo(Date date, List<Long> posIds) {
        Map<String, Map<String, Object>> data = new LinkedHashMap<>();
        for (DynamicObject quota : Store.flat("haos_posstaff", "position,staffnum", new QFilter[] {new QFilter("position", "in", posIds)}, "position")) {
            int held = Store.select("hrpi_empposorgrel", new QFilter[] {new QFilter("position", "=", quota.get("position")),
                new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")}, null).size();
            Map<String, Object> staff = new HashMap<>();
            staff.put("staffNum", quota.getInt("staffnum"));
            staff.put("holdStaff", held);
            staff.put("remainStaffNum", quota.getInt("staffnum") - held);
            data.put(String.valueOf(quota.getLong("position")), staff);
        }
        StaffResponse<Map<String, Map<String, Object>>> response = new StaffResponse<>();
        response.setSuccess(true);
        response.setData(data);
        return response;
    }
}
