// Stand-in for the HR personnel product's employee service (hrpi/IHRPIEmployeeService), read from the store's hrpi_* rows.
package standin.hrpi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRPIEmployeeService {
    /** The employee's current employment relation (hrpi_empentrel) as a map of its fields; empty when there is none. */
    public Map<String, Object> getEmpentrel(Long employeeId) {
        List<DynamicObject> rows = Store.flatAll("hrpi_empentrel",
            new QFilter[] {new QFilter("employee", "=", employeeId), new QFilter("iscurrentversion", "=", "1")});
        return rows.isEmpty() ? new HashMap<>() : new HashMap<>(rows.get(0).values());
    }

    /** The employees' rows of an attached entity (hrpi_empentrel, hrpi_empjobrel ...), references as ids (also under <field>_id). */
    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, QFilter filter, String entity) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : Store.flatAll(entity, new QFilter[] {new QFilter("employee", "in", employeeIds), filter})) {
            Map<String, Object> map = new HashMap<>(row.values());
            Store.fields(entity).forEach((field, kind) -> {
                if (Store.isEntityKind(kind)) {
                    map.put(field + "_id", map.get(field));
                }
            });
            rows.add(map);
        }
        return rows;
    }

    /** [{id, person}] of the employees. */
    public List<Map<String, Object>> listEmployees(List<Long> employeeIds) {
        List<Map<String, Object>> employees = new ArrayList<>();
        for (DynamicObject row : Store.flat("hrpi_employee", "id,person", new QFilter[] {new QFilter("id", "in", employeeIds)}, "id")) {
            employees.add(new HashMap<>(row.values()));
        }
        return employees;
    }

    /** The current rows of an attached entity (hrpi_empjobrel...) of the employees, as maps of the selected
     * fields; an empty reference comes back as the id 0L. */
    public List<Map<String, Object>> listBatchPropEmployeeAttachs(List<Long> employeeIds, String selectProps, String attachEntity) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : Store.flat(attachEntity, selectProps,
                new QFilter[] {new QFilter("employee", "in", employeeIds), new QFilter("iscurrentversion", "=", "1")}, "id")) {
            Map<String, Object> map = new HashMap<>(row.values());
            for (String field : selectProps.split(",")) {
                if (map.get(field.trim()) == null && Store.isEntityKind(Store.fields(attachEntity).get(field.trim()))) {
                    map.put(field.trim(), 0L);
                }
            }
            result.add(map);
        }
        return result;
    }
}
