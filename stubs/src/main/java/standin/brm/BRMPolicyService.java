// Stand-in for the rule engine product (brm/IBRMPolicyService): keeps each policy as a brm_policy_edit row, its
// rules in entry entryrulelist and its orgs in entrybulist. A policy map holds the row's fields and its entries as
// lists of maps; each entry map's modifystatus says whether it is new, modifies the entry row of its id, or deletes it.
package standin.brm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Store;
import standin.Values;

public class BRMPolicyService {
    private static final String POLICY = "brm_policy_edit";

    /** Replies {success, data: [policy id]}. */
    public Map<String, Object> addPolicy(Map<String, Object> policy) {
        return reply(List.of(policy), true);
    }

    /** Replies {success, data: [policy id]}, or {success: false, message} when the policy of the id is missing. */
    public Map<String, Object> modifyPolicy(Map<String, Object> policy) {
        return reply(List.of(policy), false);
    }

    public Map<String, Object> batchModifyPolicy(List<Map<String, Object>> policies) {
        return reply(policies, false);
    }

    private static Map<String, Object> reply(List<Map<String, Object>> policies, boolean add) {
        Map<String, Object> reply = new HashMap<>();
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> policy : policies) {
            DynamicObject row = add ? Store.newObject(POLICY) : Store.loadOne(POLICY, policy.get("id"));
            if (row == null) {
                reply.put("success", false);
                reply.put("message", "no policy " + policy.get("id"));
                return reply;
            }
            write(POLICY, row, policy);
            Store.save(POLICY, row);
            ids.add(row.getPkValue());
        }
        reply.put("success", true);
        reply.put("data", ids);
        return reply;
    }

    private static void write(String path, DynamicObject row, Map<String, Object> values) {
        values.forEach((field, value) -> {
            if (value instanceof List) {
                DynamicObjectCollection entry = row.getDynamicObjectCollection(field);
                if (entry == null) {
                    entry = new DynamicObjectCollection(Store.type(path + "." + field), null);
                    row.set(field, entry);
                }
                for (Map<String, Object> item : (List<Map<String, Object>>) value) {
                    DynamicObject entryRow = entry.stream().filter(one -> Values.equal(one.getPkValue(), item.get("id"))).findFirst()
                        .orElse(null);
                    if ("delete".equals(item.get("modifystatus"))) {
                        entry.remove(entryRow);
                        continue;
                    }
                    if (entryRow == null) {
                        entryRow = new DynamicObject(Store.type(path + "." + field));
                        entry.add(entryRow);
                    }
                    write(path + "." + field, entryRow, item);
                }
            } else if (!"modifystatus".equals(field)) {
                row.set(field, value);
            }
        });
    }
}
