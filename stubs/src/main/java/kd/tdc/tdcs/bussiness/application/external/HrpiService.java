// Stand-in for the sibling talent module (tdcs): reads of personnel data (only the members this project calls).
// Each member needs store access that a later issue adds; until then it refuses to run.
package kd.tdc.tdcs.bussiness.application.external;

import java.util.List;
import java.util.Map;

public class HrpiService {

    /** depEmpId → the direct superiors, rows with superior.name, superior.number, superior.headsculpture. */
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(long depEmpId) {
        throw new UnsupportedOperationException("HrpiService.getDirectSuperiorByDepempId");
    }

    /** The heads of the admin org, rows with name, number, headsculpture. */
    public List<Map<String, Object>> getMainChargeInfoByOrg(long adminOrgId) {
        throw new UnsupportedOperationException("HrpiService.getMainChargeInfoByOrg");
    }
}
