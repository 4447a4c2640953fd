/*
 * Keeps per-user sets of person ids in six named caches and looks up ages for large person-id
 * sets. Each setter stores a set under a user id in one cache, and the matching getter reads from
 * that same cache with the same id. The age lookup splits the ids into batches, runs one query per
 * batch on a shared thread pool, waits for all of them and merges the per-batch maps. Batch counts
 * are kept in the "tlmg" application cache, and the person-info count falls back to a default when
 * none has been stored.
 */
package kd.tdc.tlmg.formplugin.web.workbench;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRAppCacheImpl;

public class WorkBenchBlockingCachePool {

    private static final Log LOG = LogFactory.getLog(WorkBenchBlockingCachePool.class);

    /**
     * 管理范围所有的人员Id
     */
    protected static final BlockingCache ALL_EMP_IDS_BC = new BlockingCache("ALL_EMP_IDS_BC");

    /**
     * 在岗人员范围内的人员Id
     */
    protected static final BlockingCache EMP_IDS_BC = new BlockingCache("EMP_IDS_BC");

    /**
     * 在岗人员关联的人员Id
     */
    protected static final BlockingCache PER_IDS_BC = new BlockingCache("PER_IDS_BC");

    /**
     * 管理范围所有的人员(在岗管理者)Id
     */
    protected static final BlockingCache ALL_MANAGE_EMP_IDS_BC = new BlockingCache("ALL_MANAGE_EMP_IDS_BC");

    /**
     * 在岗管理者范围内的人员Id
     */
    protected static final BlockingCache MANAGE_EMP_IDS_BC = new BlockingCache("MANAGE_EMP_IDS_BC");

    /**
     * 在岗管理者关联的人员Id
     */
    protected static final BlockingCache MANAGE_PER_IDS_BC = new BlockingCache("MANAGE_PER_IDS_BC");

    /**
     * Shared by every call to listPersonAgeInfoByAlgoBatch; each batch of person ids becomes one
     * task on this pool rather than on the common fork-join pool.
     */
    private static final ExecutorService executorService = ThreadPools.newCachedExecutorService("WorkBenchBlockingCachePoolExecutorService", 100, 1000);

    /**
     * Upper bound of ids per query batch: 250,000 ids split into 100,000, 100,000 and 50,000,
     * giving three queries that run in parallel.
     */
    private static final int BATCH_LIST_AGE_SIZE = 100000;

    /**
     * Writes to the "tlmg" app cache under the same key that getPersonInfoBatchCount reads, so the
     * value lives in that cache and not in this class.
     */
    public static void setPersonInfoBatchCount(int count) {
        HRAppCacheImpl ihrAppCache = (HRAppCacheImpl) HRAppCache.get("tlmg");
        ihrAppCache.put("tlmg_person_info_batch_count", count);
    }

    public static int getPersonInfoBatchCount() {
        HRAppCacheImpl ihrAppCache = (HRAppCacheImpl) HRAppCache.get("tlmg");
        Integer batchCount = ihrAppCache.get("tlmg_person_info_batch_count", Integer.class);
        LOG.info("getPersonInfoBatchCount :{}", batchCount);
        // A missing entry, meaning nothing was stored under the key yet, yields 2.
        return batchCount == null ? 2 : batchCount;
    }

    /**
     * Uses its own key, separate from the person-info batch count.
     */
    public static void setEmpIdBatchCount(int count) {
        HRAppCacheImpl ihrAppCache = (HRAppCacheImpl) HRAppCache.get("tlmg");
        ihrAppCache.put("tlmg_empId_Batch_count", count);
    }

    /**
     * Replaces any set stored for this user id; allEmpIds must not be null because its size is
     * logged after storing.
     */
    public static void setAllEmpIds(long curUserId, Set<Long> allEmpIds) {
        LOG.warn("start setAllEmpIds,curUserId:{}", curUserId);
        ALL_EMP_IDS_BC.set(curUserId, allEmpIds);
        LOG.warn("end setAllEmpIds,size:{}", allEmpIds.size());
    }

    /**
     * Reads from the same cache setAllEmpIds writes, so the user id must match the one used there.
     */
    public static Set<Long> getAllEmpIds(long curUserId) {
        LOG.warn("start getAllEmpIds,curUserId:{}", curUserId);
        return ALL_EMP_IDS_BC.get(curUserId);
    }

    public static void setEmpIds(long curUserId, Set<Long> empIds) {
        LOG.warn("start setEmpIds,curUserId:{}", curUserId);
        EMP_IDS_BC.set(curUserId, empIds);
        LOG.warn("end setEmpIds,size:{}", empIds.size());
    }

    public static Set<Long> getEmpIds(long curUserId) {
        LOG.warn("start getEmpIds,curUserId:{}", curUserId);
        return EMP_IDS_BC.get(curUserId);
    }

    public static void setPerIds(long curUserId, Set<Long> perIds) {
        LOG.warn("start setPerIds,curUserId:{}", curUserId);
        PER_IDS_BC.set(curUserId, perIds);
        LOG.warn("end setPerIds,size:{}", perIds.size());
    }

    public static Set<Long> getPerIds(long curUserId) {
        LOG.warn("start getPerIds,curUserId:{}", curUserId);
        return PER_IDS_BC.get(curUserId);
    }

    /**
     * The manager caches follow the same set/get pairing as the on-duty caches above, each pair
     * bound to its own cache instance.
     */
    public static void setAllManageEmpIds(long curUserId, Set<Long> allManageEmpIds) {
        LOG.warn("start setAllManageEmpIds,curUserId:{}", curUserId);
        ALL_MANAGE_EMP_IDS_BC.set(curUserId, allManageEmpIds);
        LOG.warn("end setAllManageEmpIds.size:{}", allManageEmpIds.size());
    }

    public static Set<Long> getAllManageEmpIds(long curUserId) {
        LOG.warn("start getAllManageEmpIds,curUserId:{}", curUserId);
        return ALL_MANAGE_EMP_IDS_BC.get(curUserId);
    }

    public static void setManageEmpIds(long curUserId, Set<Long> manageEmpIds) {
        LOG.warn("start setManageEmpIds,curUserId:{}", curUserId);
        MANAGE_EMP_IDS_BC.set(curUserId, manageEmpIds);
        LOG.warn("end setManageEmpIds,size:{}", manageEmpIds.size());
    }

    public static Set<Long> getManageEmpIds(long curUserId) {
        LOG.warn("start getManageEmpIds,curUserId:{}", curUserId);
        return MANAGE_EMP_IDS_BC.get(curUserId);
    }

    public static void setManagePerIds(long curUserId, Set<Long> managePerIds) {
        LOG.warn("start setManagePerIds,curUserId:{}", curUserId);
        MANAGE_PER_IDS_BC.set(curUserId, managePerIds);
        LOG.warn("end setManagePerIds,size:{}", managePerIds.size());
    }

    public static Set<Long> getManagePerIds(long curUserId) {
        LOG.warn("start getManagePerIds,curUserId:{}", curUserId);
        return MANAGE_PER_IDS_BC.get(curUserId);
    }

    /**
     * Returns person id to age for the ids found by listPersonAgeInfoByAlgo; ids with no matching
     * row are absent from the map.
     */
    public static Map<Long, Integer> listPersonAgeInfoByAlgoBatch(Set<Long> personIds) {

        long startTime = System.currentTimeMillis();

        //人员分批
        List<List<Long>> partition = Lists.partition(new ArrayList<>(personIds), BATCH_LIST_AGE_SIZE);

        Map<Long, Integer> ageByPerson = new HashMap<>();

        List<CompletableFuture<Map<Long, Integer>>> completableFutureList = new ArrayList<>();

        //使用异步执行
        partition.forEach(partitionBatch -> {
            CompletableFuture<Map<Long, Integer>> completableFuture = CompletableFuture.supplyAsync(
                    () -> listPersonAgeInfoByAlgo(partitionBatch), executorService);
            completableFutureList.add(completableFuture);
        });

        // join waits on each future in submission order; if any batch query throws, join rethrows
        // it wrapped in a CompletionException and no partial map is returned.
        List<Map<Long, Integer>> batchResults = completableFutureList.stream().map(CompletableFuture::join).collect(Collectors.toList());

        //收集数据
        batchResults.forEach(ageByPerson::putAll);

        long costTime = System.currentTimeMillis() - startTime;
        LOG.info("listPersonAgeInfoByAlgoBatch cost time :{}", costTime);

        return ageByPerson;
    }

    /**
     * Maps person id to age from current-version rows with data status 1 in hrpi_pernontsprop. If
     * a person has several matching rows, the last one read wins; an age read as null is stored as
     * a null value.
     */
    public static Map<Long, Integer> listPersonAgeInfoByAlgo(List<Long> personIds) {

        long startTime = System.currentTimeMillis();

        QFilter isCurrentVersionQFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter dataStatusQFilter = new QFilter("datastatus", "=", "1");

        QFilter personQFilter = new QFilter("person", "in", personIds);
        QFilter[] qFilters = {isCurrentVersionQFilter, dataStatusQFilter, personQFilter};

        DataSet dataSet = QueryServiceHelper.queryDataSet(WorkBenchBlockingCachePool.class.getName(),
                "hrpi_pernontsprop", "id, person, age", qFilters, null);

        Map<Long, Integer> ageByPerson = new HashMap<>(16);
        LOG.info("listPersonAgeInfoByAlgo  queryDataSet cost time :{},person.size:{}",
                (System.currentTimeMillis() - startTime), personIds.size());
        // The DataSet is closed in finally so it is released even when reading a row throws.
        try {
            for (Row row : dataSet) {
                ageByPerson.put(row.getLong("person"), row.getInteger("age"));
            }
        } finally {
            dataSet.close();
        }

        // Measured from before the query, so this time includes both the query and the row loop.
        long costTime =  System.currentTimeMillis() - startTime;
        LOG.info("listPersonAgeInfoByAlgo cost time :{},person.size:{}", costTime, personIds.size());

        return ageByPerson;
    }

}
