// Stand-in for the position product's service (hbpm/IPositionService), read from the store's hbpm_positionhr rows.
package standin.hbpm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class PositionService {
    /** {"data": [{id, name, adminorg, enable, positiontype.ismanagetype}]} for the positions of the orgs. */
    public Map<String, Object> queryPositionByOrgIds(List<Long> orgIds) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject row : Store.flat("hbpm_positionhr", "id,name,adminorg,enable,positiontype.ismanagetype",
                new QFilter[] {new QFilter("adminorg", "in", orgIds)}, "id")) {
            data.add(new HashMap<>(row.values()));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        return result;
    }
}
