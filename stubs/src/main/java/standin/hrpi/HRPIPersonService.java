// Stand-in for the HR personnel product's person service (hrpi/IHRPIPersonService), read from the store's
// hrpi_* rows. A reference field comes back as its name, with its id under <field>_id (both null when empty).
package standin.hrpi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRPIPersonService {
    /** The person's rows of an attached entity (education, titles, languages ...). */
    public List<Map<String, Object>> listPersonAttachs(long personId, String entity) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : Store.select(entity, new QFilter[] {new QFilter("person", "=", personId)}, "id")) {
            rows.add(toMap(entity, row));
        }
        return rows;
    }

    /** The person's own fields (name, number, gender, age, service length ...); empty when there is no such person. */
    public Map<String, Object> getPersonBaseInfo(Long personId) {
        DynamicObject person = Store.loadOne("hrpi_person", personId);
        return person == null ? new HashMap<>() : toMap("hrpi_person", person);
    }

    private static Map<String, Object> toMap(String entity, DynamicObject row) {
        Map<String, Object> map = new HashMap<>();
        Store.fields(entity).forEach((field, kind) -> {
            if (Store.isEntityKind(kind)) {
                DynamicObject ref = row.getDynamicObject(field);
                map.put(field + "_id", ref == null ? null : row.get(field + "_id"));
                map.put(field, ref == null ? null : ref.getString("name"));
            } else if (!"entry".equals(kind)) {
                map.put(field, row.get(field));
            }
        });
        return map;
    }
}
