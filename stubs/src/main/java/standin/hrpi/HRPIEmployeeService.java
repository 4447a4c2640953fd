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

    /** [{id, person}] of the employees. */
    public List<Map<String, Object>> listEmployees(List<Long> employeeIds) {
        List<Map<String, Object>> employees = new ArrayList<>();
        for (DynamicObject row : Store.flat("hrpi_employee", "id,person", new QFilter[] {new QFilter("id", "in", employeeIds)}, "id")) {
            employees.add(new HashMap<>(row.values()));
        }
        return employees;
    }
}
