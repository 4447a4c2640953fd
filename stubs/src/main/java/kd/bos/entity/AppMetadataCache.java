// Stand-in for the host platform: cache of application metadata (only the members this project calls).
package kd.bos.entity;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        throw new UnsupportedOperationException("AppMetadataCache.getAppInfo");
    }
}
