// Stand-in for the host platform: organisation services; the root org is the bos_org row without a parent.
package kd.bos.servicehelper.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class OrgUnitServiceHelper {
    private OrgUnitServiceHelper() {
    }

    public static long getRootOrgId() {
        for (DynamicObject org : Store.select("bos_org", new QFilter[0], "id")) {
            if (org.get("parent") == null) {
                return Store.idOf(org.getPkValue());
            }
        }
        return 0L;
    }
}
