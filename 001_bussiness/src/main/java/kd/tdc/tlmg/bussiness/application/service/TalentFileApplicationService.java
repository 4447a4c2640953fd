/*
 * Application service for talent files. Most public methods pass a single query or update to the
 * domain service or the HR service. batchGeneTalentFile drives bulk creation of files for a set of
 * employees. It uses the caller's thread id as a namespace in a shared app cache:
 * resetControlParam seeds the flags and id sets, and monitorInit polls those flags on a separate
 * pool. Meanwhile geneTalentFile runs on executorService and works in batches of 10,000: it drops
 * employees who already have a file, loads their employment, job and position data, resolves each
 * admin org to a BU and hands the rest to the domain service. Skipped employees come back grouped
 * by reason. The other methods read file lists in two parallel id-ordered scans, build display
 * rows for a person's history and apply job-level changes taken from a change record.
 */
package kd.tdc.tlmg.bussiness.application.service;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRAppCacheImpl;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.domain.DomainFactory;
import kd.tdc.tlmg.bussiness.domain.file.enums.InsertTalentFileErrorEnum;
import kd.tdc.tlmg.bussiness.domain.file.service.TalentFileDomainService;

/**
 * 人才档案应用服务
 */
public class TalentFileApplicationService {

    private static final Log LOG = LogFactory.getLog(TalentFileApplicationService.class);
    /**
     * Key in the maps returned by batchGeneTalentFile and geneTalentFile for the set of employee
     * ids whose files were generated; ERROR_INFO keys the map from error-type number to employee
     * id set.
     */
    private static final String SUCCESS_EMPID_SET = "successEmpIdSet";
    private static final String ERROR_INFO = "errorInfo";
    /**
     * Upper bound on ids per IN filter and on rows per page in the paged scans; 25,000 employees
     * give three batches of 10,000, 10,000 and 5,000.
     */
    private static final int BATCH_EMP_LENGTH = 10_000;
    /**
     * Fixed pool of 10 threads, used here only to run the employment-info and position-history
     * queries of one batch side by side.
     */
    private static final ThreadPool  pool = ThreadPools.newFixedThreadPool("InitTalentFileThreadPool", 10, "tlmg");
    /**
     * Runs the generation task, the BU lookups of 3,000 admin orgs each and the head and tail
     * scans, and is passed to geneTalentFileMultiThread for the insert work.
     */
    private static final ExecutorService executorService = ThreadPools.newCachedExecutorService("InitTalentFileExecutorService", 10, 10);
    /**
     * Separate pool for the polling monitor, so its loop never occupies a thread of
     * executorService.
     */
    private static final ExecutorService monitorExecutorService = ThreadPools.newCachedExecutorService("TalentFileMonitorExecutorService", 10, 10);
    /**
     * Shared cache for the per-run control flags and id sets; every key used here is suffixed with
     * the id of the thread that called batchGeneTalentFile, which keeps runs started from
     * different threads apart.
     */
    private static final HRAppCacheImpl ihrAppCache = (HRAppCacheImpl) HRAppCache.get("tlmg");
    /**
     * HR data gateway used for employment, job-level, position-history, prior-work, project,
     * training and change-record queries.
     */
    private static final HRApplicationService hrApplicationService = ServiceFactory.getService(HRApplicationService.class);

    /**
     * Domain service that performs the file reads, counts, updates and inserts behind most methods
     * here.
     */
    private static final TalentFileDomainService talentFileDomainService =
            DomainFactory.getService(TalentFileDomainService.class);


    private static final int BATCH_LIST_EMP = 10000;

    /**
     * This method and the next two forward their arguments unchanged to the domain service and
     * return its ApiResult.
     */
    public  ApiResult updateForTransfer(DynamicObject expDy, DynamicObject empEnDy, DynamicObject empJobDy, long buId, DynamicObject oldExpDy, long oldBuId) {
        return  talentFileDomainService.updateForTransfer(expDy, empEnDy, empJobDy, buId, oldExpDy, oldBuId);
    }

    public ApiResult updateForPartTimeType(DynamicObject expDy, DynamicObject empEnDy, DynamicObject empJobDy, long buId) {
        return talentFileDomainService.updateForPartTimeType(expDy, empEnDy, empJobDy, buId);
    }

    public  ApiResult updateEmpTermination(DynamicObject expDy, DynamicObject empEnDy, DynamicObject empJobDy, long buId) {
        return talentFileDomainService.updateEmpTermination(expDy, empEnDy, empJobDy, buId);
    }

    public  ApiResult terminateFile(Object oldEmployeeId, DynamicObject empEnDy) {
       return talentFileDomainService.terminateFile(oldEmployeeId, empEnDy);
    }

    public  DynamicObject[] loadDynamicObjectArray(QFilter[] qFilters) {
        return talentFileDomainService.loadDynamicObjectArray(qFilters);
    }

    public DynamicObject queryOriginalOneById(String selectProperties,long talentFileId) {
        return talentFileDomainService.queryOriginalOneById(selectProperties, talentFileId);
    }

    /**
     * Returns every row matching the id with datastatus '1', with only datastatus,
     * affiliateadminorg and empgroup loaded; unlike the two-argument overload it does not filter
     * on iscurrentversion.
     */
    public DynamicObject[] queryFilter(Long talentFileId) {
        QFilter qFilterId = new QFilter("id", "=",talentFileId);
        QFilter qFilterStatus = new QFilter("datastatus", "=", "1");
        QFilter[] qFilters = new QFilter[]{qFilterId, qFilterStatus};
        return talentFileDomainService.query("datastatus,affiliateadminorg,empgroup", qFilters);
    }

    /**
     * Filters on id and iscurrentversion '1' and returns element 0, so the id must have a current
     * version; an empty result makes the index throw ArrayIndexOutOfBoundsException.
     */
    public DynamicObject queryFilter(String selectProperties, Long talentFileId) {
        QFilter qFilterId = new QFilter("id", "=",talentFileId);
        QFilter qFilterIsCurrentVersion = new QFilter("iscurrentversion", "=", "1");
        QFilter[] qFilters = new QFilter[]{qFilterId, qFilterIsCurrentVersion};
        return talentFileDomainService.query(selectProperties, qFilters)[0];
    }

    /**
     * True when at least one row for the employee has datastatus and iscurrentversion both '1'; a
     * null or empty result counts as no file. changeEmpjobrel uses it to skip employees without
     * such a file.
     */
    public boolean isExistEnableFile(Long employeeId) {
        final QFilter qFilterId = new QFilter("employee", "=",employeeId);
        final QFilter qFilterStatus = new QFilter("datastatus", "=", "1");
        final QFilter isCurrentVersionStatus = new QFilter("iscurrentversion", "=", "1");
        QFilter[] qFilters = new QFilter[]{qFilterId, qFilterStatus, isCurrentVersionStatus};
        DynamicObject[] dynamicObjects = talentFileDomainService.queryOriginalArray("id", qFilters);
        return dynamicObjects != null && dynamicObjects.length != 0;
    }

    //监控插入任务是否完成或异常
    private CompletableFuture<String> monitorInit() {
        // Captured on the caller's thread before the async hop, so the monitor polls the same keys
        // that resetControlParam seeded and that geneTalentFile writes through the threadId it is
        // given.
        final long threadId = Thread.currentThread().getId();
        // Polls the cache with no sleep and no timeout, so the future completes only when one of
        // the two flags becomes '1'. It yields '1' on the exception path and '0' on the finish
        // path; batchGeneTalentFile only waits on it and ignores the value.
        return CompletableFuture.supplyAsync(() -> {
            do {
                // The exception flag is checked first, so if both flags are '1' the run is treated
                // as failed.
                if ("1".equals(ihrAppCache.get("tlmg_talentfile_is_insert_exception" + threadId, String.class))) {
                    //插入异常退出
                    String productFinishFlag = ihrAppCache.get("tlmg_talentfile_is_product_finish" + threadId, String.class);
                    String insertFinishFlag = ihrAppCache.get("tlmg_talentfile_is_insert_finish" + threadId, String.class);
                    String insertExceptionFlag = ihrAppCache.get("tlmg_talentfile_is_insert_exception" + threadId, String.class);
                    Long insertTime = ihrAppCache.get("tlmg_talentfile_insert_time" + threadId, Long.class);
                    String insertExceptionReason = ihrAppCache.get("tlmg_talentfile_is_insert_exception_reason" + threadId, String.class);
                    LOG.error("init talentfile monitor insert exception,productFinishFlag:{},insertFinishFlag:{},insertExceptionFlag:{},insertTime:{},insertExceptionReason:{}",
                            productFinishFlag, insertFinishFlag, insertExceptionFlag, insertTime, insertExceptionReason);
                    return "1";
                }
                // Nothing in this class sets the finish flag; other code must write it under the
                // same thread-id suffix for the monitor to end on the success path.
                if ("1".equals(ihrAppCache.get("tlmg_talentfile_is_insert_finish" + threadId, String.class))) {
                    LOG.info("init talentfile monitor insert finish");
                    return "0";
                }
            } while (true);
        }, monitorExecutorService);
    }

    //管控参数初始化
    private void resetControlParam() {
        // Must run before monitorInit, because a flag left at '1' by an earlier run on the same
        // thread id would end the new monitor at once. It also creates the dealt-id list and the
        // success-id set that geneTalentFile later reads and calls addAll and size on.
        Long threadId = Thread.currentThread().getId();
        ihrAppCache.put("tlmg_talentfile_insert_time" + threadId, 0L);
        ihrAppCache.put("tlmg_talentfile_is_insert_finish" + threadId, "0");
        ihrAppCache.put("tlmg_talentfile_is_product_finish" + threadId, "0");
        ihrAppCache.put("tlmg_talentfile_is_insert_exception" + threadId, "0");
        ihrAppCache.put("tlmg_talentfile_success_gene_talentfile_empid_set" + threadId, new HashSet<Long>(16));
        ihrAppCache.put("tlmg_talentfile_dealt_empid_set" + threadId, new ArrayList<Long>(10));
    }

    /**
     * 人员BU归属为0人员ID集合
     *
     * @param expDyMap 任职经历信息集合 key:人员id
     * @param buIdMap  人员BU信息集合 key:人员id，key值:任职记录bu id 集合
     * @return 人员BU归属为0人员ID集合
     */
    private Set<Long> collectBuIsZeroEmpIdSet(Map<Long, List<DynamicObject>> expDyMap, Map<Long, Map<Long, List<Long>>> buIdMap) {
        Set<Long> empIdSet = new HashSet<>(16);
        expDyMap.forEach((employeeId, expRows) -> {
            // buIdMap is keyed by person, not employee, so the person of the employee's first row
            // is used; getExpMap never yields an empty row list, so get(0) always has a row. An
            // employee is kept only when BU 0 is the sole entry: orgs 10 and 11 both unresolved
            // give {0:[10,11]} and the employee is kept, but if 11 maps to BU 5 the map is
            // {0:[10],5:[11]} and it is not.
            Map<Long, List<Long>> orgIdsByBu = buIdMap.get(expRows.get(0).get("person"));
            if (orgIdsByBu != null && orgIdsByBu.size() == 1 && orgIdsByBu.containsKey(0L)) {
                empIdSet.add(employeeId);
            }
        });
        return empIdSet;
    }

    /**
     * 员工任职信息为空人员ID集合
     *
     * @param allEmpId     所有人员集合
     * @param empInfoId    员工任职信息集合
     * @return 员工任职信息为空人员ID集合
     */
    private Set<Long> collectEmpInfoIsNullEmpIdSet(Set<Long> allEmpId, Set<Long> empInfoId) {
        // Ids in allEmpId that have no entry in empInfoId, built on a copy so neither input set is
        // changed.
        Set<Long> set = new HashSet<>(allEmpId);
        set.removeAll(empInfoId);
        return set;
    }

    /**
     * 员工任职经历为空人员ID集合
     *
     * @param allEmpId          所有人员集合
     * @param empposorgrelInfoId 员工任职信息集合
     * @return 员工任职经历为空人员ID集合
     */
    private Set<Long> collectEmpposorgrelIsNullEmpIdSet(Set<Long> allEmpId, Set<Long> empposorgrelInfoId) {
        // Same set difference applied to position-history keys; for example {1,2,3} minus {2}
        // gives {1,3}.
        Set<Long> set = new HashSet<>(allEmpId);
        set.removeAll(empposorgrelInfoId);
        return set;
    }

    /**
     * 更新人才档案数据
     *
     * @param talentFileId 人才档案ID
     * @param adminOrgId 任职经历行政组织ID
     * @param empGroupId  员工组ID
     */
    @SuppressWarnings("AlibabaUndefineMagicConstant")
    public void update(long talentFileId, long adminOrgId, long empGroupId) {
       talentFileDomainService.update(talentFileId, adminOrgId, empGroupId);
    }

    /**
     * 获取员工任职信息
     *
     * @param employeeIdSet 员工ID集合
     * @return Key：员工ID；Value：任职信息
     */
    public Map<Long, Map<String, Object>> getEmployeeMap(Set<Long> employeeIdSet) {
        // Keys each returned record by its 'employee' value, parsed from its string form. Records
        // without that value are dropped, and for duplicate employees the first record is kept. A
        // null or empty reply gives an empty map.
        List<Map<String, Object>> mapList = hrApplicationService.listEmpEntRel(employeeIdSet);
        if (mapList == null || mapList.isEmpty()) {
            return new HashMap<>();
        }
        return mapList.stream().filter(value -> value.get("employee") != null)
                .collect(Collectors.toMap(value -> Long.parseLong(value.get("employee").toString()), value -> value, (v1, v2) -> v1));
    }

    /**
     * 获取人员任职信息
     *
     * @param idSet 人员ID集合
     * @return 人员任职信息
     */
    private  Map<Long, DynamicObject> getEmpJobDyMap(Set<Long> idSet) {
        final Map<Long, DynamicObject> map = new HashMap<>(16);
        // Queries in chunks of 10,000 ids so each IN filter stays bounded. An empty id set gives
        // no chunks, so resultList stays empty and the empty map is returned.
        List<List<Long>> idBatches = Lists.partition(new ArrayList<>(idSet), BATCH_EMP_LENGTH);
        List<DynamicObject[]> resultList = new ArrayList<>();
        idBatches.forEach(batchList ->{
                    DynamicObject[] dynamicObjects = hrApplicationService.empJobLevelQueryByFilter("id,employee.id,joblevel,job,jobgrade",
                            new QFilter[]{new QFilter("employee", "in", batchList),
                                    new QFilter("datastatus", "=", "1"),
                                    new QFilter("businessstatus", "=", "1"),
                                    new QFilter("iscurrentversion", "=", "1")});
                    resultList.add(dynamicObjects);
                });
        if (CollectionUtils.isEmpty(resultList)) {
            return map;
        }
        List<DynamicObject> dynamicObjectList = new ArrayList<>();
        resultList.forEach(dynamicObjects -> dynamicObjectList.addAll(Arrays.asList(dynamicObjects)));
        // One job row per employee id; if an employee matches several current rows, only the first
        // returned is kept.
        return dynamicObjectList.stream()
                .collect(Collectors.toMap(value -> value.getLong("employee.id"), value -> value, (v1, v2) -> v1));
    }

    /**
     * 获取任职经历信息
     *
     * @param idSet 人员id集合
     * @return 任职经历信息
     */
    private Map<Long, List<DynamicObject>> getExpMap(Set<Long> idSet) {
        final Map<Long, List<DynamicObject>> map = new HashMap<>(16);
        List<List<Long>> idBatches = Lists.partition(new ArrayList<>(idSet), BATCH_EMP_LENGTH);
        List<DynamicObject> resultList = new ArrayList<>();
        idBatches.forEach(batchList -> {
                    // Loads current position-history rows with the fields later read by getBuIdMap
                    // and the domain service, including person and adminorg.
                    DynamicObject[] dynamicObjects = hrApplicationService.empPosOrgRelQueryOriginByFilter("id,adminorg,isprimary,employee,depemp,cmpemp,"
                                    + "person,person.name,person.number,startdate,company,position,stdposition,job,apositiontype",
                            new QFilter[]{new QFilter("employee", "in", batchList), new QFilter("businessstatus", "=", "1"),
                                    new QFilter("datastatus", "=", "1"),
                                    new QFilter("iscurrentversion", "=", "1")
                            }, null);
                    resultList.addAll(Arrays.asList(dynamicObjects));
                });
        if (CollectionUtils.isEmpty(resultList)) {
            return map;
        }
        // Unlike getEmpJobDyMap this keeps every row, grouped into a list per employee. Employees
        // without rows get no key, which collectEmpposorgrelIsNullEmpIdSet relies on.
        return resultList.stream().collect(Collectors.groupingBy(value -> value.getLong("employee")));
    }

    /**
     * 构建人员-BU集合映射关系
     *
     * @param expDyMap 任职经历信息映射
     * @return Key：人员ID，Value：Key：BU-ID，Vaule：内部行政组织ID集合
     */
    private Map<Long, Map<Long, List<Long>>> getBuIdMap(Map<Long, List<DynamicObject>> expDyMap) {
        Map<Long, Map<Long, List<Long>>> buIdMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(expDyMap)) {
            return buIdMap;
        }
        // The first pass gathers every admin org across all rows, so the BU lookup runs once for
        // the whole batch rather than once per row.
        final Set<Long> adminOrgIdSet = new HashSet<>();
        expDyMap.forEach((id, dyList) -> {
            if (CollectionUtils.isEmpty(dyList)) {
                return;
            }
            dyList.forEach(dynamicObject -> adminOrgIdSet.add(dynamicObject.getLong("adminorg")));
        });
        final Map<Long, Long> adminOrgId2BuMap = getAdminOrg2BuMap(adminOrgIdSet);
        expDyMap.forEach((id, dyList) -> {
            if (CollectionUtils.isEmpty(dyList)) {
                return;
            }
            dyList.forEach(dy -> {
                if (HRObjectUtils.isEmpty(dy)) {
                    return;
                }
                final long adminOrgId = dy.getLong("adminorg");
                final long perId = dy.getLong("person");
                // An org missing from the lookup is filed under BU 0, including one whose batch
                // failed or timed out in getAdminOrg2BuMap.
                final long buId = (CollectionUtils.isEmpty(adminOrgId2BuMap)
                        || HRObjectUtils.isEmpty(adminOrgId2BuMap.get(adminOrgId)))
                        ? 0L : adminOrgId2BuMap.get(adminOrgId);
                // Groups by person, then by BU: person 7 with orgs 10 (BU 5), 11 (BU 5) and 12
                // (unresolved) ends as {5:[10,11], 0:[12]}. Rows of different employees that share
                // a person merge into one map.
                Map<Long, List<Long>> idMapping = buIdMap.get(perId);
                if (idMapping == null) {
                    idMapping = new HashMap<>(16);
                    idMapping.put(buId, Lists.newArrayList(adminOrgId));
                    buIdMap.put(perId, idMapping);
                    return;
                }
                List<Long> adminOrgIds = idMapping.get(buId);
                if (adminOrgIds == null) {
                    idMapping.put(buId, Lists.newArrayList(adminOrgId));
                    return;
                }
                adminOrgIds.add(adminOrgId);
            });
        });
        return buIdMap;
    }

    /**
     * 获取行政组织-BU映射
     *
     * @param orgIdSet 行政组织ID集合
     * @return 行政组织-BU映射
     */
    private Map<Long, Long> getAdminOrg2BuMap(Set<Long> orgIdSet) {
        Map<Long, Long> map = new HashMap<>(16);
        if (CollectionUtils.isEmpty(orgIdSet)) {
            return map;
        }
        List<CompletableFuture<Map<Long, Long>>> completableFutureList = new ArrayList<>();
        // Splits the org ids into batches of 3,000, and each batch is resolved asynchronously on
        // executorService.
        List<List<Long>> idBatches = Lists.partition(new ArrayList<>(orgIdSet), 3000);
        idBatches.forEach(batchList -> {
            final CompletableFuture<Map<Long, Long>> completableFuture = CompletableFuture.supplyAsync(
                    () -> batchGetAdminOrg2BuMap(batchList), executorService);
            completableFutureList.add(completableFuture);
        });
        List<Map<Long, Long>> resultList = completableFutureList.stream().map(completableFuture -> {
                    try {
                        // Waits up to one minute per future, one after another. A failed,
                        // interrupted or timed-out batch is logged and replaced by an empty map,
                        // so its orgs later fall to BU 0 instead of failing the run.
                        return completableFuture.get(1, TimeUnit.MINUTES);
                    } catch (ExecutionException | TimeoutException | InterruptedException e) {
                        LOG.info("getAdminOrg2BuMap-->TimeoutException:{}", e.getMessage());
                        return new HashMap<Long, Long>();
                    }
                }
        ).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(resultList)) {
            return map;
        }
        // The batches come from one set, so they hold disjoint org ids and merging them with
        // putAll drops no entry.
        resultList.forEach(map::putAll);
        LOG.info("getAdminOrg2BuMap-->map:{}", map);
        return map;
    }

    /**
     * 获取行政组织-BU映射
     *
     * @param orgIdList 行政组织ID集合
     * @return 行政组织-BU映射
     */
    private Map<Long, Long> batchGetAdminOrg2BuMap(final List<Long> orgIdList) {
        // Lookup for one batch, run on executorService by getAdminOrg2BuMap; any org absent from
        // its map is later filed under BU 0 by getBuIdMap.
        return talentFileDomainService.batchGetAdminOrg2BuMap(orgIdList);
    }

    public DynamicObject[] onlyQueryFieldsByFilter(String selectFields, QFilter[] qFilters) {
        return talentFileDomainService.onlyQueryFieldsByFilter(selectFields, qFilters);
    }

    public DynamicObject[] onlyQueryFieldsByFilterOrderById(String selectFields, QFilter[] qFilters) {
        // Queries the tlmg_talentfile entity directly through QueryServiceHelper, ordered by id
        // ascending.
        return QueryServiceHelper.query("tlmg_talentfile", selectFields, qFilters, "id").toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection onlyQueryFieldsByFilterOrderByIdPage(List<QFilter> qFilters, String selectProperties, int top) {
        // Returns at most top rows of tdcs_talentfile, ordered by id.
        return QueryServiceHelper.query("tdcs_talentfile", selectProperties, qFilters.toArray(new QFilter[0]), "id", top);
    }

    public int onlyQueryFieldsByFilterOrderByIdCount(List<QFilter> qFilters) {
        // Row count for the given filter list, taken through the domain service.
        return talentFileDomainService.count(qFilters.toArray(new QFilter[0]));
    }

    /**
     * 批量生成人才档案
     *
     * @param employeeIdSet 员工ID集合
     * @return 处理信息
     */
    public Map<String, Object> batchGeneTalentFile(Set<Long> employeeIdSet) {
        // Null or empty input returns empty success and error collections without touching the
        // cache or starting any task.
        final Map<String, Object> resultMap = new HashMap<>(2);
        if (employeeIdSet == null || employeeIdSet.isEmpty()) {
            resultMap.put(SUCCESS_EMPID_SET, new HashSet<>());
            resultMap.put(ERROR_INFO, new HashMap<>());
            return resultMap;
        }
        // The caller's thread id names this run's cache keys. It is passed into geneTalentFile
        // because that method runs on a pool thread with a different id.
        final long threadId = Thread.currentThread().getId();
        resetControlParam();   //进入任务先将标识及统计数字，全部初始化
        final CompletableFuture<String> monitor = monitorInit();  //先启动监控异步线程，并获取异步线程的CompletableFuture对象
        // The request context is captured here and copied into the pool thread, so the worker runs
        // with the caller's context.
        RequestContext rc = RequestContext.getOrCreate();
        final CompletableFuture<Map<String, Object>> initFuture = CompletableFuture.supplyAsync(
                () -> {
                    RequestContext.copyAndSet(rc);
                    try {
                        return geneTalentFile(employeeIdSet, threadId);
                    } catch (RuntimeException e) {
                        // Ends the monitor, which otherwise waits for a flag that no one sets.
                        ihrAppCache.put("tlmg_talentfile_is_insert_exception" + threadId, "1");
                        throw e;
                    }
                }, executorService);
        // Waits for the monitor first, then for the result. If the task throws, its exception flag
        // ends the monitor and initFuture.get raises ExecutionException, which lands in the catch.
        try {
            monitor.get();
            return initFuture.get();
        } catch (ExecutionException | InterruptedException e) {
            // On failure or interruption, every input employee is reported under SYSTEM_ERROR with
            // an empty success set, and the interrupt status is restored.
            initFuture.cancel(true);
            resultMap.put(SUCCESS_EMPID_SET, new HashSet<>());
            Map<String, Object> errorInfoMap = new HashMap<>(1);
            errorInfoMap.put(InsertTalentFileErrorEnum.SYSTEM_ERROR.getNumber(), employeeIdSet);
            resultMap.put(ERROR_INFO, errorInfoMap);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return resultMap;
        }
    }

    /**
     * 根据员工生成人才档案
     *
     * @param employeeIdSet 员工ID集合
     * @return 处理结果
     */
    public Map<String, Object> geneTalentFile(Set<Long> employeeIdSet, long threadId) {
        // The per-reason sets collect results across all batches and are returned together; only
        // the success set comes from the cache.
        Map<String, Object> resultMap = new HashMap<>(2);
        Map<String, Object> errorInfoMap = new HashMap<>(16);
        Set<Long> systemErrorEmpIdSet = new HashSet<>();
        long startTime = System.currentTimeMillis();
        int totalCount = employeeIdSet.size();
        LOG.info("geneTalentFile talent file employeeIdSet.size:{},threadId:{}", totalCount, threadId);
        Set<Long> existFileEmpIdSet = new HashSet<>(16);
        Set<Long> buIsZeroEmpIdSet = new HashSet<>(16);
        Set<Long> empInfoIsNullEmpIdSet = new HashSet<>(16);
        Set<Long> empposorgrelIsNullEmpIdSet = new HashSet<>(16);
        //分批获取所有数据
        List<List<Long>> partitionEmpIdList = Lists.partition(new ArrayList<>(employeeIdSet), BATCH_EMP_LENGTH);
        partitionEmpIdList.forEach(empIdList -> {
            // Records every id taken into a batch in the list that resetControlParam seeded. The
            // list is put back after addAll, so the change is stored whether or not get returns a
            // copy.
            List<Long> dealtEmpIdList = ihrAppCache.get("tlmg_talentfile_dealt_empid_set" + threadId, List.class);
            dealtEmpIdList.addAll(empIdList);
            ihrAppCache.put("tlmg_talentfile_dealt_empid_set" + threadId, dealtEmpIdList);
            Set<Long> partitionEmpIdSet = new HashSet<>(empIdList);
            //过滤存在人才档案的人员
            Set<Long> partitionEmpIdFilterSet = filterExistTalentFile(partitionEmpIdSet, existFileEmpIdSet);
            Map<Long, Map<String, Object>> employeeMap = getEmployeeMap(partitionEmpIdFilterSet);
            // Example: for batch {1,2,3}, where 1 has a file and only 2 has employment data,
            // existFileEmpIdSet gets 1 and empInfoIsNullEmpIdSet gets 3.
            empInfoIsNullEmpIdSet.addAll(collectEmpInfoIsNullEmpIdSet(partitionEmpIdSet, employeeMap.keySet()));
            //并行获取职员任职信息
            final Future<Map<Long, DynamicObject>> empJobDyMapFuture = pool.submit(() -> getEmpJobDyMap(employeeMap.keySet()));
            final Future<Map<Long, List<DynamicObject>>> expDyMapFuture = pool.submit(() -> getExpMap(employeeMap.keySet()));
            try {
                Map<Long, DynamicObject> empJobDyMap = empJobDyMapFuture.get();
                Map<Long, List<DynamicObject>> expDyMap = expDyMapFuture.get();
                // Needs the position rows, so it runs only after expDyMapFuture has completed.
                Map<Long, Map<Long, List<Long>>> buIdMap = getBuIdMap(expDyMap);
                LOG.info("geneTalentFile talent file empJobDyMap size:{}", empJobDyMap.size());
                LOG.info("geneTalentFile talent file expDyMap size:{}", expDyMap.size());
                LOG.info("geneTalentFile talent file buIdMap size:{}", buIdMap.size());
                LOG.info("geneTalentFile talent file buIdMap:{}", buIdMap);
                LOG.info("geneTalentFile talent file get data cost time :{}", (System.currentTimeMillis() - startTime));
                // Employees whose position rows all resolve to no BU are reported under
                // BU_IS_ZERO.
                buIsZeroEmpIdSet.addAll(collectBuIsZeroEmpIdSet(expDyMap, buIdMap));
                // Employees with employment data but no position rows are reported separately;
                // keys {2,4} with rows only for 2 give {4}.
                empposorgrelIsNullEmpIdSet.addAll(collectEmpposorgrelIsNullEmpIdSet(employeeMap.keySet(), expDyMap.keySet()));
                // This batch's maps, executorService and the run's threadId go to the domain
                // service, which performs the inserts for the batch.
                talentFileDomainService.geneTalentFileMultiThread(employeeMap, empJobDyMap, expDyMap, buIdMap, executorService, threadId);
            } catch (ExecutionException | InterruptedException e) {
                // A failed query marks only this batch's employees as system errors, stores the
                // reason and raises the exception flag that ends the monitor; later batches still
                // run.
                systemErrorEmpIdSet.addAll(employeeMap.keySet());
                ihrAppCache.put("tlmg_talentfile_is_insert_exception_reason" + threadId, e.getMessage());
                ihrAppCache.put("tlmg_talentfile_is_insert_exception" + threadId, "1");
                LOG.error("geneTalentFile talent error", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        //获取成功生成人才档案的人员
        Set<Long> successGeneEmpSet = ihrAppCache.get("tlmg_talentfile_success_gene_talentfile_empid_set" + threadId, Set.class);
        // The success set is the one resetControlParam seeded empty; its contents come from code
        // writing under the same thread-id key.
        LOG.info("geneTalentFile talent file total count :{},get data cost time :{}", successGeneEmpSet.size(), (System.currentTimeMillis() - startTime));
        resultMap.put(SUCCESS_EMPID_SET, successGeneEmpSet);
        errorInfoMap.put(InsertTalentFileErrorEnum.SYSTEM_ERROR.getNumber(), systemErrorEmpIdSet);
        errorInfoMap.put(InsertTalentFileErrorEnum.FILE_EXIST.getNumber(), existFileEmpIdSet);
        errorInfoMap.put(InsertTalentFileErrorEnum.BU_IS_ZERO.getNumber(), buIsZeroEmpIdSet);
        errorInfoMap.put(InsertTalentFileErrorEnum.EMPINFO_IS_NULL.getNumber(), empInfoIsNullEmpIdSet);
        errorInfoMap.put(InsertTalentFileErrorEnum.EMPPOSORGREL_IS_NULL.getNumber(), empposorgrelIsNullEmpIdSet);
        resultMap.put(ERROR_INFO, errorInfoMap);
        return resultMap;
    }

    /**
     * 过滤已存在人才档案的人员
     *
     * @param partitionEmpIdSet 当前批次处理的人员ID集合
     * @param existFileEmpIdSet 已存在人才档案的人员ID集合
     */
    private Set<Long> filterExistTalentFile(Set<Long> partitionEmpIdSet, Set<Long> existFileEmpIdSet) {
        // Changes both arguments: employees with a current file are added to existFileEmpIdSet and
        // removed from partitionEmpIdSet, which is then returned.
        final QFilter empFilter = new QFilter("employee", "in", partitionEmpIdSet);
        final QFilter qFilterStatus = new QFilter("datastatus", "=", "1");
        final QFilter isCurrentVersionStatus = new QFilter("iscurrentversion", "=", "1");
        QFilter[] qFilters = new QFilter[]{empFilter, qFilterStatus, isCurrentVersionStatus};
        //清除人才档案实体缓存
        DataEntityCacheManager manager = new DataEntityCacheManager("t_tdcs_talentfile");
        manager.removeByDt();
        DynamicObject[] dyArr = talentFileDomainService.query("employee", qFilters);
        LOG.info("filterExistTalentFile time:{},thread Name:{}", System.currentTimeMillis(), Thread.currentThread().getName());
        // With no match, the batch is returned unchanged.
        if (dyArr == null || dyArr.length == 0) {
            LOG.info("filterExistTalentFile,dyArr.len = 0");
            return partitionEmpIdSet;
        }
        LOG.info("filterExistTalentFile,dyArr.len = {}", dyArr.length);
        Arrays.stream(dyArr).forEach(dynamicObject -> {
            long employeeId = dynamicObject.getLong("employee_id");
            existFileEmpIdSet.add(employeeId);
            partitionEmpIdSet.remove(employeeId);
        });
        return partitionEmpIdSet;
    }

    /**
     *  获取所有档案信息 - person, position, apositiontype
     * @return key: employee value: 档案信息
     * @param qFilterList
     */
    public Map<Long, Map<String, Object>> listAllInfoFromTalentFile(List<QFilter> qFilterList){
        long startTime = System.currentTimeMillis();

        Map<Long, Map<String, Object>> result = new HashMap<>();

        // Half the matching row count plus one sets how much each of the two scans aims to cover:
        // count 25,000 gives finalCount 12,501, and 12,501/10,000+1 = 2 pages per scan.
        int count = countAllEmpIdFromTalentFile(qFilterList.toArray(new QFilter[0]));
        //拆分为两个任务分别取头尾部分的数据
        count=count/2+1;
        int finalCount = count;

        List<CompletableFuture<Map<Long, Map<String, Object>>>> completableFutureList = new ArrayList<>();

        String selectFields = "id,employee,person,position,apositiontype,datastatus";

        // Head scan: reads pages in ascending id order, starting from 0.
        CompletableFuture<Map<Long, Map<String, Object>>> completableFutureHead = CompletableFuture.supplyAsync(() -> {
            Map<Long, Map<String, Object>> headResult = new HashMap<>();
            int batch = finalCount / BATCH_EMP_LENGTH + 1;

            // AtomicReference is a holder the lambda can update; it keeps the id of the last row
            // read, so each page resumes from there.
            AtomicReference<Long> lastFid = new AtomicReference<>(0L);
            for (int i = 0; i < batch; i++) {
                // The bound is inclusive, so each page after the first starts again with the last
                // row of the previous page. The map keyed by employee absorbs the repeat, and such
                // a page adds at most 9,999 new rows.
                QFilter idQFilter = new QFilter("id", ">=", lastFid.get());
                List<QFilter> batchQFilter = new ArrayList<>();
                batchQFilter.add(idQFilter);
                batchQFilter.addAll(qFilterList);
                DataSet dataSet = talentFileDomainService.queryDataSet(selectFields, batchQFilter.toArray(new QFilter[0]), "id asc ", BATCH_EMP_LENGTH);
                for (Row row : dataSet) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("person", row.getLong("person"));
                    map.put("position", row.getLong("position"));
                    map.put("apositiontype", row.getString("apositiontype"));
                    map.put("datastatus", row.get("datastatus"));
                    // Keyed by employee, so a later row for the same employee overwrites an
                    // earlier one.
                    headResult.put(row.getLong("employee"), map);
                    lastFid.set(row.getLong("id"));
                }
                // Each DataSet is closed once its rows are read, before the next page is queried.
                dataSet.close();
            }
            return headResult;
        }, executorService);

        CompletableFuture<Map<Long, Map<String, Object>>> completableFutureTail = CompletableFuture.supplyAsync(() -> {
            int batch = finalCount / BATCH_EMP_LENGTH + 1;
            Map<Long, Map<String, Object>> tailResult = new HashMap<>();

            // Mirror of the head scan: starts at Long.MAX_VALUE and walks ids downward with an
            // inclusive upper bound.
            AtomicReference<Long> lastFid = new AtomicReference<>(Long.MAX_VALUE);
            for (int i = 0; i < batch; i++) {
                QFilter idQFilter = new QFilter("id", "<=", lastFid.get());
                List<QFilter> batchQFilter = new ArrayList<>();
                batchQFilter.add(idQFilter);
                batchQFilter.addAll(qFilterList);
                DataSet dataSet = talentFileDomainService.queryDataSet(selectFields, batchQFilter.toArray(new QFilter[0]), "id desc ", BATCH_EMP_LENGTH);
                for (Row row : dataSet) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("person", row.getLong("person"));
                    map.put("position", row.getLong("position"));
                    map.put("apositiontype", row.getString("apositiontype"));
                    map.put("datastatus", row.get("datastatus"));
                    tailResult.put(row.getLong("employee"), map);
                    lastFid.set(row.getLong("id"));
                }
                dataSet.close();
            }
            return tailResult;
        }, executorService);


        completableFutureList.add(completableFutureHead);
        completableFutureList.add(completableFutureTail);

        // join rethrows a scan failure as CompletionException. The head and tail ranges can
        // overlap around the middle; merging into one map keyed by employee folds the overlap, and
        // the Set also collapses the two maps if they are equal.
        Set<Map<Long, Map<String, Object>>> partResults = completableFutureList.stream().map(CompletableFuture::join).collect(Collectors.toSet());
        partResults.forEach(result::putAll);

        long costTime = System.currentTimeMillis() - startTime;
        LOG.info("listAllInfoFromTalentFile cost time :{},result map :{}", costTime,result.size());
        return result;
    }

    /**
     * Used by listAllInfoFromTalentFile to size its two scans.
     */
    private static int countAllEmpIdFromTalentFile(QFilter[]qFilters) {
        return talentFileDomainService.count(qFilters);
    }

    public List<Map<String, String>> getEmpPosOrgRelInfo(DynamicObject talentFile) {
        // Builds display rows of the person's current position history, newest start date first.
        // Every value is a string, with empty strings for missing dates or references.
        long personId  = talentFile.getLong("person");
        String dataStatus = talentFile.getString("datastatus");
        List<QFilter> qFilters = Lists.newArrayList();
        qFilters.add(new QFilter("person","=", personId));
        qFilters.add(new QFilter("iscurrentversion", "=", "1"));
        qFilters.add(new QFilter("datastatus", "=", "1"));
        // For a file whose datastatus is '2', only rows starting on or before its brled date are
        // kept.
        if (dataStatus.equals("2"))
            qFilters.add(new QFilter("startdate", "<=", talentFile.getDate("brled")));
        String selectFields = "startdate,enddate," +
                "company,adminorg,position,job,isprimary,postype,posstatus,workplace," +
                "startprobation,endprobation,variationtype";
        DynamicObject[] result = hrApplicationService.empPosOrgRelQueryByFilter(selectFields, qFilters.toArray(new QFilter[0]),"startdate desc");
        List<Map<String,String>> list = new ArrayList<>(result.length);
        for (DynamicObject dynamicObject : result){
            Map<String, String> map = new HashMap<>();
            // Dates are formatted as yyyy-MM-dd, and each referenced record contributes its name
            // field.
            map.put("empstartdate", dynamicObject.get("startdate") == null ? "":HRDateTimeUtils.format(dynamicObject.getDate("startdate"), "yyyy-MM-dd"));
            map.put("empenddate", dynamicObject.get("enddate")==null?"": HRDateTimeUtils.format(dynamicObject.getDate("enddate"), "yyyy-MM-dd"));
            DynamicObject company = (DynamicObject) dynamicObject.get("company");
            map.put("empcompany", company==null?"":company.getString("name") );
            DynamicObject adminOrg = (DynamicObject) dynamicObject.get("adminorg");
            map.put("empadminorg", adminOrg==null?"":adminOrg.getString("name"));
            DynamicObject position = (DynamicObject) dynamicObject.get("position");
            map.put("empposition", position==null?"":position.getString("name"));
            DynamicObject job = (DynamicObject) dynamicObject.get("job");
            map.put("empjob", job==null?"":job.getString("name"));
            DynamicObject workplace = (DynamicObject) dynamicObject.get("workplace");
            map.put("workplace", workplace==null?"":workplace.getString("name"));
            DynamicObject posType = (DynamicObject) dynamicObject.get("postype");
            map.put("postype", posType==null?"":posType.getString("name"));
            DynamicObject variationtype = (DynamicObject) dynamicObject.get("variationtype");
            map.put("variationtype", variationtype==null?"":variationtype.getString("name"));
            list.add(map);
        }
        return list;
    }

    /**
     * Returns the person's current prior-work rows, newest start first, with enddate and then
     * createtime breaking ties.
     */
    public DynamicObject[] getPreWorkInfo(long personId) {
        List<QFilter> qFilters = Lists.newArrayList();
        qFilters.add(new QFilter("person","=", personId));
        qFilters.add(new QFilter("iscurrentversion", "=", "1"));
        qFilters.add(new QFilter("datastatus", "=", "1"));
        String selectFields = "startdate,enddate," +
                "unitname,department,duty,trade,businesstypeid,companyscale,createtime";

        String orderby = "startdate desc,enddate desc,createtime desc";

        return hrApplicationService.preWorkInfoQueryByFilter(selectFields, qFilters.toArray(new QFilter[0]),orderby);
    }

    /**
     * Same filter and ordering as getPreWorkInfo, applied to project rows.
     */
    public DynamicObject[] getProjectInfo(long personId) {
        List<QFilter> qFilters = Lists.newArrayList();
        qFilters.add(new QFilter("person","=", personId));
        qFilters.add(new QFilter("iscurrentversion", "=", "1"));
        qFilters.add(new QFilter("datastatus", "=", "1"));
        String selectFields = "startdate,enddate," +
                "name,clientname,projecttype,role,duty,createtime";
        String orderby = "startdate desc,enddate desc,createtime desc";
        return hrApplicationService.projectInfoQueryByFilter(selectFields, qFilters.toArray(new QFilter[0]),orderby);
    }
    /**
     * Same filter and ordering as getPreWorkInfo, applied to training rows.
     */
    public DynamicObject[] getTrainInfo(long personId) {
        List<QFilter> qFilters = Lists.newArrayList();
        qFilters.add(new QFilter("person","=", personId));
        qFilters.add(new QFilter("iscurrentversion", "=", "1"));
        qFilters.add(new QFilter("datastatus", "=", "1"));
        String selectFields = "startdate,enddate," +
                "name,traintype,organizer,trainmode,trainlength,description,createtime";
        String orderby = "startdate desc,enddate desc,createtime desc";
        return hrApplicationService.trainInfoQueryByFilter(selectFields, qFilters.toArray(new QFilter[0]),orderby);

    }

    /**
     * Fills the message body from the change record first, so a failed record lookup returns its
     * failure before chgcategoryId is checked. After that, the method requires a category id,
     * skips employees without a current file and job rows that cannot be found, and only then
     * updates the file's job data.
     */
    public ApiResult changeEmpjobrel(Map<String, Object> messageBody) {
        Object chgCategoryIdOb;
        ApiResult returnData = buildMessageBody(messageBody);
        if (returnData != null)
            return returnData;
        chgCategoryIdOb = messageBody.get("chgcategoryId");
        LOG.info(MessageFormat.format("message-body-parameter-chgCategoryId:{0}", chgCategoryIdOb));
        if (Objects.isNull(chgCategoryIdOb)){
            return  ApiResult.fail(ResManager.loadKDString("变动类型ID为空。",
                    "TalentFileApplicationService_0", "tdc-tlmg-business", new Object[0]));

        }
        Object employee = messageBody.get("employee");
        // employee must have been set by buildMessageBody or by the caller; if it is absent,
        // String.valueOf yields "null" and parseLong throws NumberFormatException.
        long employeeId = Long.parseLong(String.valueOf(employee));
        Object empJob = messageBody.get("newEmpJobId");
        if (!isExistEnableFile(employeeId)) {
            return  ApiResult.success(ResManager.loadKDString("不处理不存在有效档案的人员。",
                    "TalentFileApplicationService_1", "tdc-tlmg-mservice", new Object[0]));
        }
        // The job row is read by the newEmpJobId that buildMessageBody took from the record's
        // chgmode '0' entry.
        DynamicObject empJobDy = hrApplicationService.empJobLevelQueryOne(
                "id,joblevel,job,jobgrade", new QFilter[]{
                        new QFilter("id", "=", empJob)});
        if (HRObjectUtils.isEmpty(empJobDy)){
            return ApiResult.success(ResManager.loadKDString("不处理不存在职级职等的人员。",
                    "TalentFileApplicationService_2", "tdc-tlmg-mservice", new Object[0]));
        }
        talentFileDomainService.updateEmpJob(employee, empJobDy);
        return  ApiResult.success(ResManager.loadKDString("人才档案职级职等调整处理成功。",
                "TalentFileApplicationService_3", "tdc-tlmg-mservice", new Object[0]));
    }

    /**
     * Forwards to the domain service without the file and job-row checks that changeEmpjobrel
     * performs.
     */
    public void updateEmpJob(Long employee, DynamicObject empJobDy) {
        talentFileDomainService.updateEmpJob(employee, empJobDy);
    }

    private ApiResult buildMessageBody(Map<String, Object> messageBody) {
        // recordId must be a Long in the body. The detail entries of the record are copied into
        // messageBody in place. The method returns null on success so the caller continues, or a
        // failure result when the reply is empty or not successful.
        Map<String, Object> returnData = hrApplicationService.getChgInfoDetailByRecordId((Long)messageBody.get("recordId"));
        if (!CollectionUtils.isEmpty(returnData) &&  ((Boolean)returnData.get("success"))) {
            Map<String, Object> data = (Map<String, Object> )returnData.get("data");
            LOG.info("tlmg-getChgInfoDetailByRecordId:{}", data);
            List<Map<String,Object>> perIdList = (List<Map<String,Object>>)data.get("data");
            // 遍历实体数据
            perIdList.forEach(perIdMap -> {
                String entityName = (String)perIdMap.get("entity");
                Object value = perIdMap.get("idafter");
                String chgmode = (String) perIdMap.get("chgmode");
                // Only three entity types are read, and any other entity is ignored. Employee and
                // depemp ids are copied only when non-null and non-zero, so a zero id never
                // replaces a value already in the body.
                switch (entityName) {
                    case "hrpi_employee":
                        if (!Objects.isNull(value) && ((Long) value) != 0L)
                            messageBody.put("employee", value);
                        break;
                    case "hrpi_depemp":
                        if (!Objects.isNull(value) && ((Long) value) != 0L)
                            messageBody.put("depemp", value);
                        break;
                    case "hrpi_empjobrel":
                        // For job rows, chgmode '0' supplies the new job id and '2' the old one;
                        // other modes copy nothing.
                        if (chgmode.equals("0"))
                            messageBody.put("newEmpJobId", value);
                        else if (chgmode.equals("2"))
                            messageBody.put("oldEmpJobId", value);
                        break;
                }
            });
            LOG.info("tlmg-changeEmpjobrel-messageBody:{}", messageBody);
        } else {
            LOG.error("getChgInfoDetailByRecordId-records-cannot-be-queried-by-recordId,errorMsg:{}", returnData == null ? null : returnData.get("errorMsg"));
            return ApiResult.fail(ResManager.loadKDString("查询人事事务变动记录信息失败。",
                    "TalentFileApplicationService_6", "tdc-tlmg-business", new Object[0]));
        }
        return null;
     }

}
