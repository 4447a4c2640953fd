// Stand-in for the host platform's HR base layer: the application cache, one per app.
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface HRAppCache {
    Map<String, HRAppCacheImpl> APPS = new ConcurrentHashMap<>();

    static HRAppCache get(String app) {
        return APPS.computeIfAbsent(app, k -> new HRAppCacheImpl());
    }
}
