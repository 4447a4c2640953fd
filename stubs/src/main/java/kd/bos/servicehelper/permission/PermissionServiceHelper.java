// Stand-in for the host platform: function permission checks (only the members this project calls).
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        throw new UnsupportedOperationException("PermissionServiceHelper.checkPermission");
    }
}
