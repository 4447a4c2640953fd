// Stand-in for the sibling talent module (tdcs): reads of personnel data (only the members this project calls).
// A post's direct superiors are hrpi_depemp.superior (a reference, or several as multi-basedata), an org's head is
// haos_adminorghr.maincharge (both hrpi_person).
package kd.tdc.tdcs.bussiness.application.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Fields;
import standin.Store;

public class HrpiService {

    /** depEmpId → the direct superiors, rows with superior.name, superior.number, superior.headsculpture. */
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(long depEmpId) {
        List<Map<String, Object>> superiors = new ArrayList<>();
        for (DynamicObject depEmp : Store.select("hrpi_depemp", new QFilter[] {new QFilter("id", "=", depEmpId)}, null)) {
            List<Object> names = Fields.values(depEmp, "superior.name");
            List<Object> numbers = Fields.values(depEmp, "superior.number");
            List<Object> headSculptures = Fields.values(depEmp, "superior.headsculpture");
            for (int i = 0; i < names.size(); i++) {
                Map<String, Object> superior = new LinkedHashMap<>();
                superior.put("superior.name", names.get(i));
                superior.put("superior.number", numbers.get(i));
                superior.put("superior.headsculpture", headSculptures.get(i));
                superiors.add(superior);
            }
        }
        return superiors.isEmpty() ? new HashMap<>() : Collections.singletonMap(depEmpId, superiors);
    }

    /** The heads of the admin org, rows with name, number, headsculpture. */
    public List<Map<String, Object>> getMainChargeInfoByOrg(long adminOrgId) {
        return Store.maps("haos_adminorghr", "maincharge.name as name,maincharge.number as number,maincharge.headsculpture as headsculpture",
            new QFilter[] {new QFilter("id", "=", adminOrgId), new QFilter("maincharge", ">", 0L)}, null);
    }
}
