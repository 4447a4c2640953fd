// Stand-in for the host platform: factory of the shared caches (only the members this project calls).
package kd.bos.cache;

public class CacheFactory {

    public static CacheFactory getCommonCacheFactory() {
        throw new UnsupportedOperationException("CacheFactory.getCommonCacheFactory");
    }

    public TempFileCache getTempFileCache() {
        throw new UnsupportedOperationException("CacheFactory.getTempFileCache");
    }
}
