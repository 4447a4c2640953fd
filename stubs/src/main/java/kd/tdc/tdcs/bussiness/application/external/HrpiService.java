// Stand-in for the sibling talent module (tdcs): reads of personnel data (only the members this project calls).
// A post's direct superior is hrpi_depemp.superior, an org's head is haos_adminorghr.maincharge (both hrpi_person).
package kd.tdc.tdcs.bussiness.application.external;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class HrpiService {

    /** depEmpId → the direct superiors, rows with superior.name, superior.number, superior.headsculpture. */
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(long depEmpId) {
        List<Map<String, Object>> superiors = Store.maps("hrpi_depemp", "superior.name,superior.number,superior.headsculpture",
            new QFilter[] {new QFilter("id", "=", depEmpId), new QFilter("superior", ">", 0L)}, null);
        return superiors.isEmpty() ? new HashMap<>() : Collections.singletonMap(depEmpId, superiors);
    }

    /** The heads of the admin org, rows with name, number, headsculpture. */
    public List<Map<String, Object>> getMainChargeInfoByOrg(long adminOrgId) {
        return Store.maps("haos_adminorghr", "maincharge.name as name,maincharge.number as number,maincharge.headsculpture as headsculpture",
            new QFilter[] {new QFilter("id", "=", adminOrgId), new QFilter("maincharge", ">", 0L)}, null);
    }
}
