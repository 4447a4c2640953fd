// Stand-in for the host platform: function permission checks (only the members this project calls).
// A user holds a permission item on an entity when the store has a perm_grant row {user, entity, permitem} for it.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return !Store.select("perm_grant", new QFilter[] {new QFilter("user", "=", userId),
            new QFilter("entity", "=", entityNumber), new QFilter("permitem", "=", permItemId)}, null).isEmpty();
    }
}
