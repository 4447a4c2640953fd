/*
 * Stores and reads per-user sets of Long ids in the tlmg HR app cache. The key is a fixed prefix
 * plus the instance name plus the user id, with no separator. For example, name empIds and user 42
 * give TLMG_BlockingCache_empIds42.
 */
package kd.tdc.tlmg.formplugin.web.workbench;

import java.util.Collections;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRAppCacheImpl;

public class BlockingCache {
    private static final Log LOG = LogFactory.getLog(BlockingCache.class);
    private static final HRAppCacheImpl ihrAppCache = (HRAppCacheImpl)HRAppCache.get("tlmg");
    private static final String PREFIX_CACHE_KEY = "TLMG_" + BlockingCache.class.getSimpleName() + "_";
    private final String name;

    public BlockingCache(String name) {
        this.name = name;
    }

    private String getKey(long curUserId) {
        return PREFIX_CACHE_KEY + this.name + curUserId ;
    }

    /**
     * Replaces any set stored earlier for the same name and user.
     */
    public void set(long curUserId, Set<Long> set) {
        String key = getKey(curUserId);
        LOG.warn("setBC get lock:{},thread:{}", key, Thread.currentThread().getName());
        ihrAppCache.put(getKey(curUserId), set);
    }

    public Set<Long> get(long curUserId) {
        Set<Long> set = (Set<Long>)ihrAppCache.get(getKey(curUserId), Set.class);
        // A missing entry yields an empty immutable set, so callers never get null.
        if (null == set) {
            return Collections.emptySet();
        }
        return set;
    }
}
