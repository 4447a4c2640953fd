// Stand-in for the HR permission product's data permission service (hrcs/IHRCSBizDataPermissionService):
// the admin orgs a user may see on an entity, from the store's perm_orgscope rows {user, entity, allorg, orgs}.
package standin.hrcs;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import standin.Store;

public class HRCSBizDataPermissionService {
    /** All orgs when a scope row says allorg "1"; otherwise the org version ids its rows list. */
    public AuthorizedOrgResult getAuthorizedAdminOrgSet(Long userId, String appId, String entityNumber, String permItemId, String orgField) {
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject scope : Store.select("perm_orgscope",
                new QFilter[] {new QFilter("user", "=", userId), new QFilter("entity", "=", entityNumber)}, null)) {
            result.setHasAllOrgPerm(result.isHasAllOrgPerm() || "1".equals(scope.getString("allorg")));
            for (Object org : (List<?>) scope.get("orgs")) {
                orgs.add(Store.idOf(org));
            }
        }
        result.setHasPermOrgs(orgs);
        return result;
    }
}
