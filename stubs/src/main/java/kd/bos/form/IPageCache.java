// Stand-in for the host platform: per-page string cache of a form view (only the members this project calls).
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void put(Map<String, String> values);

    void remove(String key);
}
