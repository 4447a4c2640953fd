// Stand-in for the HR control product's strategy service (hrcs/IHRCSStrategyService): which HR business unit
// manages an admin org, from the store's hrcs_orgbu rows {adminorg, hrbu → bos_org}.
package standin.hrcs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRCSStrategyService {
    /** {hrbu: the BU's bos_org row}, or an empty map when no BU manages the org. */
    public Map<String, Object> getHrbuFromManageEmpStrategy(Long orgId, Long personId, Long businessType, Long perGroupId) {
        Map<String, Object> reply = new HashMap<>();
        for (DynamicObject row : Store.select("hrcs_orgbu", new QFilter[] {new QFilter("adminorg", "=", orgId)}, "id")) {
            reply.put("hrbu", row.getDynamicObject("hrbu"));
        }
        return reply;
    }

    /** [{adminOrgId, hrBuId}] for the orgs a BU manages. */
    public List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgBusinessTypes, Long businessType) {
        List<Map<String, Long>> reply = new ArrayList<>();
        for (DynamicObject row : Store.select("hrcs_orgbu", new QFilter[] {new QFilter("adminorg", "in", orgBusinessTypes.keySet())}, "id")) {
            Map<String, Long> item = new HashMap<>();
            item.put("adminOrgId", row.getLong("adminorg.id"));
            item.put("hrBuId", row.getLong("hrbu.id"));
            reply.add(item);
        }
        return reply;
    }
}
