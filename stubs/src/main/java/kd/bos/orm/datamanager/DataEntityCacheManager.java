// Stand-in for the host platform: the entity cache; the stand-in keeps none, so clearing it does nothing.
package kd.bos.orm.datamanager;

public class DataEntityCacheManager {
    public DataEntityCacheManager(String tableName) {
    }

    public void removeByDt() {
    }
}
