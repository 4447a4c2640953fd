/*
 * Keeps one talent management record per employee, with an in/out status and a link to the
 * employee's primary employment relation, and runs batch creation and batch expiry of talent files
 * in the background. Both batch entry points reset a progress record in the application cache,
 * split the input into chunks of 10000 and submit each chunk to a fixed pool with the caller's
 * request context copied in. Each chunk takes a distributed lock, waiting up to 60 seconds, so
 * chunks of the same kind run one after another. Creation checks person, pid and certificate quota
 * before generating files, then updates records and releases quota for failures; expiry skips
 * employees with pending documents, expires files, marks records out and releases quota for
 * successes. Every chunk adds its counts and failure rows to the cached progress record, which
 * callers read back through getProgressInfo.
 */
package kd.tdc.tlmg.bussiness.application.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRAppCacheImpl;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.application.external.TDCSApplicationService;
import kd.tdc.tlmg.bussiness.domain.DomainFactory;
import kd.tdc.tlmg.bussiness.domain.file.enums.ExpireTalentFileErrorEnum;
import kd.tdc.tlmg.bussiness.domain.file.enums.InsertTalentFileErrorEnum;
import kd.tdc.tlmg.bussiness.domain.file.service.TalentFileDomainService;
import kd.tdc.tlmg.bussiness.domain.roster.entity.RosterProgressInfo;
import kd.tdc.tlmg.bussiness.domain.roster.service.TalentManageDomainService;

/**
 * Has no instance fields: collaborators, executors and the cache are static and shared by every
 * instance, and per-batch state lives only in the cache.
 */
public class TalentManageApplicationService {

    private final static Log LOG = LogFactory.getLog(TalentManageApplicationService.class);

    /**
     * Collaborators are looked up once, when the class loads, through the two factories and are
     * then shared by all callers.
     */
    private static final HRApplicationService hrApplicationService = ServiceFactory.getService(HRApplicationService.class);

    private static final TalentManageDomainService talentManageDomainService = DomainFactory.getService(TalentManageDomainService.class);

    private static final TDCSApplicationService tdcsApplicationService = ServiceFactory.getService(TDCSApplicationService.class);

    private static final TalentFileApplicationService talentFileApplicationService = ServiceFactory.getService(TalentFileApplicationService.class);

    private static final TalentFileDomainService talentFileDomainService = DomainFactory.getService(TalentFileDomainService.class);

    /**
     * Ten-thread pools. One task is submitted per chunk, but each task then waits on the lock for
     * its kind, so only one chunk per kind does work at a time while the others wait.
     */
    private static final ExecutorService BATCH_EXPIRE_EXECUTOR = ThreadPools.newExecutorService("ExpireTalentFileExecutorService", 10);

    private static final ExecutorService BATCH_NEW_EXECUTOR = ThreadPools.newExecutorService("NewTalentFileExecutorService", 10);

    /**
     * Chunk size for Lists.partition: a list of 25000 entries becomes chunks of 10000, 10000 and
     * 5000, each handled by its own task.
     */
    private static final int BATCH_EXPIRE_TALENTFILE_LENGTH = 10000;

    private static final int BATCH_CREATE_TALENTFILE_LENGTH = 10000;

    /**
     * One application cache holds the progress records for both batch kinds, under the key formats
     * below.
     */
    private static final HRAppCacheImpl ihrAppCache = (HRAppCacheImpl) HRAppCache.get("tlmg");

    /**
     * The %s is replaced by batchId, so each expiry batch has its own progress record that all of
     * its chunks update.
     */
    public static final String CACHE_EXPIRETALENTDETAIL_KEY = "cache_tlmg_batchopguide_progress_key_%s";

    /**
     * One lock name for every expiry chunk of every batch, so expiry chunks from different batches
     * also wait for each other.
     */
    public static final String CACHE_EXPIRETALENTDETAIL_LOCK = "cache_tlmg_batchopguide_batchExipre_lock";

    /**
     * Key format for creation progress, filled with batchId by resetControlParam and by the
     * creation setProgress.
     */
    public static final String CACHE_BATCHNEWFILE_KEY = "cache_tlmg_batchnewfile_progress_key_%s";

    /**
     * One lock name shared by every creation chunk of every batch.
     */
    public static final String CACHE_BATCHNEWFILE_LOCK = "cache_tlmg_batchopguide_batchnewfile_lock";


    /**
     * 根据pkid查询
     *
     * @param pkId
     * @return
     */
    public DynamicObject queryPkId(Object pkId) {
        return talentManageDomainService.queryPkId(pkId);
    }

    /**
     * 更新或新增人才地图信息
     *
     * @param employeeIds 人员信息
     */
    public void updateAndNewTalent(List<Long> employeeIds) {
        // Order matters: updateTalentManageList removes from employeeIds each employee whose
        // record it switches back to in, so addNewTalentManageList only sees the rest. The
        // caller's list is modified.
        updateTalentManageList(employeeIds, "1");
        addNewTalentManageList(employeeIds);
    }

    /**
     * 保存入库人员信息
     *
     * @param employeeIds 人员信息
     */
    public void addNewTalentManageList(List<Long> employeeIds) {
        // Returns early on empty input, so no query runs with an empty in-filter.
        if (CollectionUtils.isEmpty(employeeIds)) {
            return;
        }
        //若存在则跳过
        DynamicObject[] existTalents = talentManageDomainService.query("employee.id", new QFilter[]{new QFilter("employee.id", "in", employeeIds)});
        Set<Long> existEmpIds = Arrays.stream(existTalents).map(t -> t.getLong("employee.id")).collect(Collectors.toSet());
        employeeIds.removeIf(existEmpIds::contains);
        //获取人员、人员雇佣关系信息
        Map<Long, Map<String, Object>> manageInfoMap = getManageInfoMap(employeeIds);
        List<DynamicObject> newTalents = Lists.newArrayListWithExpectedSize(manageInfoMap.size());
        for (Map.Entry<Long, Map<String, Object>> entry : manageInfoMap.entrySet()) {
            Long employeeId = entry.getKey();
            Map<String, Object> infoMap = entry.getValue();
            DynamicObject dynamicObject = talentManageDomainService.generateEmptyDynamicObject();
            dynamicObject.set("employee", employeeId);
            dynamicObject.set("person", infoMap.get("person"));
            // New records start in status 1 (in).
            dynamicObject.set("managestatus", "1");
            dynamicObject.set("empposorgrel", infoMap.get("empposorgrel"));
            // The creator and modifier are the user of the current request context. On the batch
            // paths this is the context copied from the thread that submitted the batch.
            dynamicObject.set("creator", RequestContext.get().getCurrUserId());
            dynamicObject.set("createtime", new Date());
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", new Date());
            newTalents.add(dynamicObject);
        }
        // One save for all new records. The array is empty when every employee already had a
        // record.
        talentManageDomainService.save(newTalents.toArray(new DynamicObject[0]));
        LOG.info("TalentManageApplicationService##addNewTalentManageList successfully");
    }

    /**
     * 更新人才地图人员数据状态 IN/OUT
     *
     * @param employeeIds 更新人员EmployeeIds
     * @param status      1入库 2出库
     */
    public void updateTalentManageList(List<Long> employeeIds, String status) {
        // Returns early on empty input.
        if (CollectionUtils.isEmpty(employeeIds)) {
            return;
        }
        //已是目标状态的跳过
        QFilter idFilter = new QFilter("employee.id", "in", employeeIds);
        QFilter statusFilter = new QFilter("managestatus", "!=", status);
        // Only records not already in the target status are loaded, so a second call with the same
        // status finds nothing and returns.
        DynamicObject[] updateTalents = talentManageDomainService.loadDynamicObjectArray(new QFilter[]{idFilter, statusFilter});
        if (updateTalents == null || updateTalents.length == 0) {
            return;
        }
        //入库重新获取人员雇佣关系信息
        Map<Long, Map<String, Object>> manageInfoMap = Maps.newHashMap();
        // Only a switch to in (1) refreshes the employment relation. A switch to out (2) keeps the
        // stored relation and skips the lookup.
        if (StringUtils.equals("1", status)) {
            manageInfoMap = getManageInfoMap(Arrays.stream(updateTalents).map(o -> o.getLong("employee.id")).collect(Collectors.toList()));

        }
        LOG.info("TalentManageApplicationService##updateTalentManageList updateTalents:{}", Arrays.stream(updateTalents).map(t -> t.getLong("id")).collect(Collectors.toList()).toString());
        for (DynamicObject updateTalent : updateTalents) {
            long empId = updateTalent.getLong("employee.id");
            if (StringUtils.equals("1", status)) {
                // An employee found only through the employee-list fallback has no empposorgrel
                // key, so the relation is overwritten with null. An employee missing from the map
                // keeps its old relation.
                Map<String, Object> infoMap = manageInfoMap.get(empId);
                if (infoMap != null) {
                    updateTalent.set("empposorgrel", infoMap.get("empposorgrel"));
                }
            }
            updateTalent.set("managestatus", status);
            updateTalent.set("modifier", RequestContext.get().getCurrUserId());
            updateTalent.set("modifytime", new Date());
            // Takes the handled employee out of the caller's list so the follow-up
            // addNewTalentManageList does not create a second record. The Long in the list is
            // unboxed for the comparison.
            employeeIds.removeIf(id -> id == updateTalent.getLong("employee.id"));
        }
        // Writes only the loaded records, which are the ones whose status actually changed.
        talentManageDomainService.update(updateTalents);
        LOG.info("TalentManageApplicationService##updateTalentManageList successfully");

    }

    /**
     * 更新人员雇佣关系
     *
     * @param employeeIds
     */
    public void updateTalentManageEmpPos(List<Long> employeeIds) {
        // Returns early on empty input.
        if (CollectionUtils.isEmpty(employeeIds)) {
            return;
        }
        // Unlike updateTalentManageList, every existing record for these employees is refreshed,
        // whatever its status.
        Map<Long, Map<String, Object>> manageInfoMap = getManageInfoMap(employeeIds);
        QFilter idFilter = new QFilter("employee.id", "in", employeeIds);
        DynamicObject[] updateTalents = talentManageDomainService.loadDynamicObjectArray(new QFilter[]{idFilter});
        if (updateTalents == null || updateTalents.length == 0) {
            return;
        }
        LOG.info("TalentManageApplicationService##updateTalentManageEmpPos updateTalents:{}", Arrays.stream(updateTalents).map(t -> t.getLong("id")).collect(Collectors.toList()).toString());
        for (DynamicObject updateTalent : updateTalents) {
            long empId = updateTalent.getLong("employee.id");
            // A null infoMap leaves the old relation in place. An entry from the employee-list
            // fallback sets it to null, because it has no empposorgrel key.
            Map<String, Object> infoMap = manageInfoMap.get(empId);
            if (infoMap != null) {
                updateTalent.set("empposorgrel", infoMap.get("empposorgrel"));
            }
            updateTalent.set("modifier", RequestContext.get().getCurrUserId());
            updateTalent.set("modifytime", new Date());
        }
        talentManageDomainService.update(updateTalents);
        LOG.info("TalentManageApplicationService##updateTalentManageEmpPos successfully");
    }

    /**
     * 获取人员、人员雇佣关系信息
     *
     * @param employeeIds
     * @return
     */
    private Map<Long, Map<String, Object>> getManageInfoMap(List<Long> employeeIds) {
        // Builds a map from employee id to employee, person and empposorgrel using the primary,
        // current-version relation rows with status 1. Employees without such a row are then
        // filled from the employee list with only employee and person.
        Map<Long, Map<String, Object>> manageInfoMap = Maps.newHashMapWithExpectedSize(employeeIds.size());
        // Rows are sorted by employee and then by start date descending, so the first row per
        // employee is its latest-starting relation.
        DynamicObject[] empPosOrgRels = hrApplicationService.empPosOrgRelQueryByFilter(
                "employee,person,id",
                new QFilter[]{
                        new QFilter("isprimary", "=", "1"),
                        new QFilter("employee", "in", employeeIds),
                        new QFilter("businessstatus", "=", "1"),
                        new QFilter("datastatus", "=", "1"),
                        new QFilter("iscurrentversion", "=", "1")
                },
                "employee,startdate desc"
        );

        for (DynamicObject empPosOrgRel : empPosOrgRels) {
            Map<String, Object> infoMap = Maps.newHashMapWithExpectedSize(3);
            final long empId = empPosOrgRel.getLong("employee.id");
            infoMap.put("employee", empId);
            infoMap.put("person", empPosOrgRel.getLong("person.id"));
            infoMap.put("empposorgrel", empPosOrgRel.getLong("id"));
            // putIfAbsent keeps the first row seen per employee. With the sort above, that is the
            // relation with the latest start date, and older rows for the same employee are
            // ignored.
            manageInfoMap.putIfAbsent(empId, infoMap);
        }
        // The copy leaves the caller's list untouched and keeps only the employees that had no
        // relation row.
        List<Long> copyEmpIds = new ArrayList<>(employeeIds);
        copyEmpIds.removeAll(manageInfoMap.keySet());
        if (!CollectionUtils.isEmpty(copyEmpIds)) {
            List<Map<String, Object>> listEmployees = hrApplicationService.listEmployees(copyEmpIds);
            for (Map<String, Object> empMap : listEmployees) {
                Map<String, Object> infoMap = Maps.newHashMapWithExpectedSize(2);
                // The fallback entries hold two keys. The employee id is read from "id" and cast
                // to Long.
                Long empId = (Long) empMap.get("id");
                infoMap.put("employee", empId);
                infoMap.put("person", empMap.get("person"));
                manageInfoMap.putIfAbsent(empId, infoMap);
            }
        }
        LOG.info("TalentManageApplicationService##getManageInfoMap:{}", manageInfoMap);
        return manageInfoMap;
    }


    /**
     * 查询在途数据
     *
     * @param employeeIds
     * @return
     */
    public Set<Long> getInUnderWayData(Set<Long> employeeIds) {
        // Collects every employee referenced by any of seven pending-document queries. The set
        // keeps each employee once even when several documents point at them.
        Set<Long> inUnderWaySet = new HashSet<>(16);
        //判断任免呈批表
        DynamicObject[] dismissDys = tdcsApplicationService.getDismissBillInAppointByEmployee(employeeIds);
        Set<Long> dismissIds = Arrays.stream(dismissDys).map(o -> HRDyObjectPropUtil.getId(o.getDynamicObject("employee"))).collect(Collectors.toSet());
        inUnderWaySet.addAll(dismissIds);
        //判断未按时任职
        DynamicObject[] nonLeaveDys = tdcsApplicationService.queryNonLeaveDataByEmployee(employeeIds);
        Set<Long> nonLeaveIds = Arrays.stream(nonLeaveDys).map(o -> HRDyObjectPropUtil.getId(o.getDynamicObject("employee"))).collect(Collectors.toSet());
        inUnderWaySet.addAll(nonLeaveIds);
        //判断免职/辞去
        DynamicObject[] expedDys = tdcsApplicationService.queryExpedDataByEmployee(employeeIds);
        // For this document the employee is reached through tenure, not directly.
        Set<Long> expedIds = Arrays.stream(expedDys).map(o -> HRDyObjectPropUtil.getId(o.getDynamicObject("tenure.employee"))).collect(Collectors.toSet());
        inUnderWaySet.addAll(expedIds);
        // The remaining four queries follow the same pattern. Appeal records reach the employee
        // through cerapply, and review objects reach it through talentfile.
        DynamicObject[] cerApplyDys = tdcsApplicationService.getCerApplyByEmployee(employeeIds);
        Set<Long> cerApplyIds = Arrays.stream(cerApplyDys).map(o -> HRDyObjectPropUtil.getId(o.getDynamicObject("employee"))).collect(Collectors.toSet());
        inUnderWaySet.addAll(cerApplyIds);
        DynamicObject[] appealDealDys = tdcsApplicationService.getAppealDealByEmployee(employeeIds);
        Set<Long> appealDealIds = Arrays.stream(appealDealDys).map(o -> HRDyObjectPropUtil.getId(o.getDynamicObject("cerapply.employee"))).collect(Collectors.toSet());
        inUnderWaySet.addAll(appealDealIds);
        DynamicObject[] empApplyDys = tdcsApplicationService.getEmpApplyByEmployee(employeeIds);
        Set<Long> empApplyIds = Arrays.stream(empApplyDys).map(o -> HRDyObjectPropUtil.getId(o.getDynamicObject("employee"))).collect(Collectors.toSet());
        inUnderWaySet.addAll(empApplyIds);
        DynamicObject[] reviewObjectDys = tdcsApplicationService.getReviewObjectByEmployee(employeeIds);
        Set<Long> reviewObjectIds = Arrays.stream(reviewObjectDys).map(o -> HRDyObjectPropUtil.getId(o.getDynamicObject("talentfile.employee"))).collect(Collectors.toSet());
        inUnderWaySet.addAll(reviewObjectIds);
        return inUnderWaySet;
    }

    /**
     * 根据过滤条件查询人员信息
     *
     * @param propertyValueMap
     * @return
     */
    public List<Map<String, Object>> getEmployeeByFilter(LinkedHashMap<IDataEntityProperty, Object> propertyValueMap) {
        // Each row becomes a map holding its employee and person columns. The list keeps the
        // DataSet's row order.
        DataSet dataSet = talentManageDomainService.queryEmployeeByFilter(propertyValueMap);
        List<Map<String, Object>> employeeInfoList = Lists.newArrayListWithExpectedSize(10);
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            Long employeeId = row.getLong("employee");
            Long personId = row.getLong("person");
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
            map.put("employee", employeeId);
            map.put("person", personId);
            employeeInfoList.add(map);
        }
        // The DataSet is closed once it has been fully read.
        dataSet.close();
        return employeeInfoList;
    }


    /**
     * 批量生成人才档案
     *
     * @param validList
     * @param batchId
     */
    public void batchNewTalentFile(List<Map<String, Object>> validList, String batchId) {
        // Creation entry point. It returns once the tasks are submitted, and results appear only
        // in the cached progress record and the logs.
        LOG.info("TalentManageApplicationService##batchNewTalentFile talent file totalIdSet.size:{}", validList.size());
        // Chunks of at most 10000 rows. Each chunk runs batchNew on its own task.
        List<List<Map<String, Object>>> partitionEmpIdList = Lists.partition(validList, BATCH_CREATE_TALENTFILE_LENGTH);
        // Captured on the calling thread so each task can install it with copyAndSet before
        // batchNew runs, because later steps read the current user from the request context.
        RequestContext rc = RequestContext.get();
        // Progress is reset before any task starts, with total set to the full list size. The
        // record reaches status 2 only when successes plus failures from all chunks add up to that
        // total.
        resetControlParam(validList.size(), batchId, CACHE_BATCHNEWFILE_KEY);
        // The futures are not kept. batchNew catches its own exceptions and records them as
        // failures.
        partitionEmpIdList.forEach(idList -> CompletableFuture.runAsync(() -> {
            RequestContext.copyAndSet(rc);
            batchNew(idList, batchId);
        }, BATCH_NEW_EXECUTOR));
    }

    /**
     * 批量到期
     *
     * @param validIds
     * @param batchId
     */
    public void batchExpireTalentFile(List<Map<String, Object>> validIds, String batchId) {
        // Expiry entry point. It works like batchNewTalentFile but uses the expiry cache key, pool
        // and batchExpire.
        LOG.info("batchExpireTalentFile exipre_talent file totalIdSet.size:{}", validIds.size());
        List<List<Map<String, Object>>> partitionEmpIdList = Lists.partition(validIds, BATCH_EXPIRE_TALENTFILE_LENGTH);
        RequestContext rc = RequestContext.get();
        // Resets the expiry record with the full size as total. batchExpire's setProgress compares
        // finish plus fail with this total.
        resetControlParam(validIds.size(), batchId, CACHE_EXPIRETALENTDETAIL_KEY);
        partitionEmpIdList.forEach(idList -> CompletableFuture.runAsync(() -> {
            RequestContext.copyAndSet(rc);
            batchExpire(idList, batchId);
        }, BATCH_EXPIRE_EXECUTOR));
    }

    /**
     * Overwrites any earlier record under the formatted key with a fresh one holding total, start
     * date and status 0. cacheKey must contain one %s for batchId.
     */
    public void resetControlParam(int size, String batchId, String cacheKey) {
        RosterProgressInfo progress = new RosterProgressInfo();
        progress.setTotal(size);
        progress.setStartDate(new Date());
        progress.setStatus(0);
        String key = String.format(cacheKey, batchId);
        ihrAppCache.put(key, progress);
    }

    /**
     * 批量生成人才档案
     *
     * @param validList
     * @param batchId
     */
    public void batchNew(List<Map<String, Object>> validList, String batchId) {
        //上锁，保证只串行处理
        DLock lock = DLock.create(CACHE_BATCHNEWFILE_LOCK);
        LOG.info("TalentManageApplicationService##batchNew employeeIdSet.size:{};batchId:{}", validList.size(), batchId);
        LOG.info("batchNew start time:{},thread name:{}", System.currentTimeMillis(), Thread.currentThread().getName());
        // Ids are read from the "id" entry of each row, and duplicates collapse in the set. The
        // rows themselves are kept so failure details can show number and name.
        Set<Long> employeeIdSet = validList.stream().map(o -> (Long) o.get("id")).collect(Collectors.toSet());
        boolean locked = false;
        try {
            // Waits up to 60000 ms for the lock shared by all creation chunks. On timeout the
            // whole chunk is reported as DLOCK_OCCUPY.
            locked = lock.tryLock(60000);
            if (locked) {
                LOG.info("TalentManageApplicationService##batchNew get lock by thread{},batch:{}", Thread.currentThread().getName(), batchId);
                try {
                    // 过滤无personid或pid的记录
                    employeeIdSet = filterPersonIdPid(employeeIdSet, batchId, validList);
                    LOG.info("filterPersonIdPid:employeeIdSet.size():{}", employeeIdSet.size());
                    // "0"：无pid的员工id，"1"：已获取到的pid
                    Map<String, List<Long>> pidByEmployeeMap = getPidByEmployeeMap(employeeIdSet);

                    LOG.info("pidByEmployeeMap.size():{},pidByEmployeeMap:{}", pidByEmployeeMap.size(), pidByEmployeeMap);
                    // These employees are reported as PID_NOTEXIST but stay in employeeIdSet for
                    // now. They have no pid, so the reassignment from pidList further down drops
                    // them.
                    if (pidByEmployeeMap.get("0") != null && !pidByEmployeeMap.get("0").isEmpty()) {
                        LOG.info("pidByEmployeeMap.get(HRBaseConstants.STR_ZERO)!=null ,{}", pidByEmployeeMap.get("0"));
                        Map<String, Set<Long>> notExistPidEmpIdSet = new HashMap<>(3);
                        notExistPidEmpIdSet.put(InsertTalentFileErrorEnum.PID_NOTEXIST.getNumber(), new HashSet<>(pidByEmployeeMap.get("0")));
                        dealExceptionBatch(new HashSet<>(), notExistPidEmpIdSet, batchId, validList);
                    }
                    // pidList is the list stored under key "1". The removeAll and the quota cut
                    // below shrink it in place.
                    List<Long> pidList = pidByEmployeeMap.get("1");
                    LOG.info("pidList.size:{},{}", pidList.size(), pidList);
                    //校验额度
                    final Map<Long, Long> empIdPIdMap = getEmpIdPIdMap(employeeIdSet);
                    LOG.info("pIdEmpIdMap:{}", empIdPIdMap.size());
                    // Checks pidList against the certificate for the shown code and the talent
                    // file entity. EXCEPTID in the answer lists the pids outside its scope.
                    Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId("250E313JJAPH", "tlmg_talentfile", pidList);
                    LOG.info("certRstMap:{}", certRstMap);
                    // 资质校验
                    List<Long> exceptPIdList = (List<Long>) certRstMap.get("EXCEPTID");
                    // Worked out before pidList shrinks, so it covers every out-of-scope employee.
                    // It is empty when EXCEPTID is null.
                    Set<Long> exceptEmpIdSet = getEmpIdByPId(empIdPIdMap, exceptPIdList);
                    if (!CollectionUtils.isEmpty(exceptPIdList)) {
                        LOG.info("exceptPIdList.size():{},exceptPIdList:{}", exceptPIdList.size(), exceptPIdList);
                        //不在资质范围内的移除
                        pidList.removeAll(exceptPIdList);
                    }
                    // Remaining quota, as total minus used.
                    int certCount = getCertCount();
                    int pidSize = pidList.size();
                    // Example: 12 pids with 10 left in quota keeps the first 10. The last 2 are
                    // reported as CERT_FORBIDDEN straight away, and their employees never reach
                    // generation.
                    if (pidSize > certCount) {
                        LOG.info("check cert enough, pid:{},certCount:{}", pidList, certCount);
                        //超过资质额度的需失败处理
                        List<Long> newPidList = pidList.subList(0, certCount);
                        List<Long> forbiddenPidList = pidList.subList(certCount, pidSize);

                        // From here on, only the first certCount pids go on to reserve quota.
                        pidList = newPidList;
                        Set<Long> forbiddenEmpIdSet = getEmpIdByPId(empIdPIdMap, forbiddenPidList);
                        Map<String, Set<Long>> errForbiddenEmpIdSet = new HashMap<>(3);
                        errForbiddenEmpIdSet.put(InsertTalentFileErrorEnum.CERT_FORBIDDEN.getNumber(), forbiddenEmpIdSet);
                        dealExceptionBatch(new HashSet<>(), errForbiddenEmpIdSet, batchId, validList);
                    }
                    String state = "";
                    Map<String, Object> verifyCert = new HashMap<>();
                    // Quota is reserved only when some pid is left. Without a call, state does not
                    // match FALSE, so only out-of-scope pids can lead into the error branch below.
                    if (!pidList.isEmpty()) {
                        verifyCert = TDCSCertCommonHelper.updateUsedCertCount("250E313JJAPH", "tlmg_talentfile", pidList);
                        LOG.info("TalentManageApplicationService##batchNew updateUsedCertCount verifyCert:{}", SerializationUtils.toJsonString(verifyCert));
                        state = (String) verifyCert.get("STATE");
                    }
                    // Now holds only employees whose pid passed both the scope check and the quota
                    // cut, and so had quota reserved.
                    employeeIdSet = getEmpIdByPId(empIdPIdMap, pidList);
                    // Out-of-scope employees are reported here, after the reservation, together
                    // with any failure the reservation returned. Each reason goes under its own
                    // error code.
                    if (state.equals("FALSE") || !CollectionUtils.isEmpty(exceptPIdList)) {
                        Map<String, Set<Long>> errEmpIdSetMapIdSet = new HashMap<>(3);
                        if (!CollectionUtils.isEmpty(exceptPIdList)) {
                            //不在资质范围内
                            errEmpIdSetMapIdSet.put(InsertTalentFileErrorEnum.CERT_NOTEXCEPT.getNumber(), exceptEmpIdSet);
                        }
                        if (state.equals("FALSE")) {
                            Map<String, Object> data = (Map<String, Object>) verifyCert.get("DATA");
                            // Only a FORBIDDEN infoType reports the current employeeIdSet as over
                            // quota. Other FALSE answers add no failure entry here.
                            if (StringUtils.equals("FORBIDDEN", (String) data.get("infoType"))) {
                                //额度超过上限
                                errEmpIdSetMapIdSet.put(InsertTalentFileErrorEnum.CERT_FORBIDDEN.getNumber(), employeeIdSet);
                            }
                        }
                        dealExceptionBatch(new HashSet<>(), errEmpIdSetMapIdSet, batchId, validList);
                        // Stops only when nobody is left. Otherwise generation continues with
                        // employeeIdSet.
                        if (employeeIdSet.isEmpty()) {
                            return;
                        }
                    }
                    LOG.info("TalentManageApplicationService##batchNew updateUsedCertCount successfully");
                } catch (Exception exp) {
                    //额度使用异常，无法生成档案等信息
                    dealException(employeeIdSet, batchId, validList, InsertTalentFileErrorEnum.SYSTEM_ERROR);
                    LOG.error("TalentManageApplicationService##batchNew updateUsedCertCount cert_forbidden.", exp);
                    return;
                }
                Set<Long> failIdSet = new HashSet<>(16);
                // Generates files and updates records for employeeIdSet. failIdSet is filled with
                // the employees that failed, and their quota is released inside updateTalent.
                Map<String, Object> resultMap = updateTalent(failIdSet, employeeIdSet);
                //设置进度
                setProgress(batchId, resultMap, validList);
                LOG.info("TalentManageApplicationService##batchNew setProgress successfully");
                LOG.info("batchNew end time:{},thread name:{}", System.currentTimeMillis(), Thread.currentThread().getName());
            } else {
                // Lock timeout: every employee of the chunk is counted as failed, so the batch can
                // still reach its total.
                dealException(employeeIdSet, batchId, validList, InsertTalentFileErrorEnum.DLOCK_OCCUPY);
                LOG.error("TalentManageApplicationService##batchNew lock is occupied,batch:{}", batchId);
            }
        } catch (Exception e) {
            // Catches failures outside the inner try, such as in updateTalent's quota release or
            // in setProgress, and reports the chunk as SYSTEM_ERROR.
            dealException(employeeIdSet, batchId, validList, InsertTalentFileErrorEnum.SYSTEM_ERROR);
            LOG.error("TalentManageApplicationService##batchNew talent file error:", e);
        } finally {
            // Unlocks only when the lock was acquired, so a timed-out chunk never releases another
            // holder's lock.
            if (locked) {
                lock.unlock();
            }
        }

    }

    /**
     * Filters in three stages, each reported as PID_NOTEXIST and removed from the given set, which
     * is changed in place: employees missing from the employee list, employees with no person, and
     * employees whose person has no pid.
     */
    private Set<Long> filterPersonIdPid(Set<Long> employeeIdSet, String batchId, List<Map<String, Object>> validList) {
        LOG.info("filterPersonIdPid -> employeeIdSet.size:{}", employeeIdSet.size());
        List<Map<String, Object>> listEmployees = hrApplicationService.listEmployees(new ArrayList<>(employeeIdSet));

        // When the lookup finds nothing, every id fails and an empty set is returned. batchNew
        // then carries on with nothing to generate.
        if (listEmployees == null || listEmployees.isEmpty()) {
            LOG.info("filterPersonIdPid -> listEmployees is null ");
            Map<String, Set<Long>> notExistPersonIdEmpIdErrMap = new HashMap<>(3);
            notExistPersonIdEmpIdErrMap.put(InsertTalentFileErrorEnum.PID_NOTEXIST.getNumber(), employeeIdSet);
            dealExceptionBatch(new HashSet<>(), notExistPersonIdEmpIdErrMap, batchId, validList);
            return new HashSet<>();
        }

        // A missing person is stored as 0L. For a duplicate employee id the first row wins.
        Map<Long, Long> empIdPersonIdMap = listEmployees.stream().collect(Collectors.toMap(dy -> (Long) dy.get("id"),
                dy -> dy.get("person") == null ? 0L : (Long) dy.get("person"), (v1, v2) -> v1));
        LOG.info("filterPersonIdPid -> listEmployees.size:{}", listEmployees.size());
        // 数据库中存在的员工id列表
        Set<Long> employeeIdListFormDB = empIdPersonIdMap.keySet();
        // Example: 5 ids requested and 4 found gives 5 > 4, so the 1 missing id is reported and
        // removed.
        if (employeeIdSet.size() > employeeIdListFormDB.size()) {
            LOG.info("filterPersonIdPid -> employeeIdSet.size()>employeeIdListFormDB.size(),employeeIdSet.size():{},employeeIdListFormDB.size():{}", employeeIdSet.size(), employeeIdListFormDB.size());
            Map<String, Set<Long>> notExistPersonIdEmpIdErrMap = new HashMap<>(3);
            List<Long> errEmployeeIdList = new ArrayList<>(employeeIdSet);
            errEmployeeIdList.removeAll(employeeIdListFormDB);
            LOG.info("filterPersonIdPid -> errEmployeeIdList.size():{},errEmployeeIdList:{}", errEmployeeIdList.size(), errEmployeeIdList);
            notExistPersonIdEmpIdErrMap.put(InsertTalentFileErrorEnum.PID_NOTEXIST.getNumber(), new HashSet<>(errEmployeeIdList));
            dealExceptionBatch(new HashSet<>(), notExistPersonIdEmpIdErrMap, batchId, validList);
            employeeIdSet.removeAll(errEmployeeIdList);
        }

        // A null person and a 0 person are treated the same.
        Set<Long> personIdIsNullEmpIds = listEmployees.stream().filter(info -> (info.get("person") == null || 0L == (Long) info.get("person"))).map(map -> (Long) map.get("id")).collect(Collectors.toSet());
        Set<Long> personIdIsNotNullEmpIds = listEmployees.stream().filter(info -> (info.get("person") != null
                && 0L != (Long) info.get("person"))).map(map -> (Long) map.get("id")).collect(Collectors.toSet());
        LOG.info("filterPersonIdPid -> personIdIsNotNullEmpIds.size:{}", personIdIsNotNullEmpIds.size());
        if (!personIdIsNullEmpIds.isEmpty()) {
            LOG.info("filterPersonIdPid -> personIdIsNullEmpIds.size:{}", personIdIsNullEmpIds.size());
            Map<String, Set<Long>> notExistPersonIdEmpIdErrMap = new HashMap<>(3);
            notExistPersonIdEmpIdErrMap.put(InsertTalentFileErrorEnum.PID_NOTEXIST.getNumber(), personIdIsNullEmpIds);
            dealExceptionBatch(new HashSet<>(), notExistPersonIdEmpIdErrMap, batchId, validList);
            employeeIdSet.removeAll(personIdIsNullEmpIds);
        }
        // Collects the person of every employee that has one. Two employees sharing a person add
        // it twice.
        List<Long> personIdList = new ArrayList<>(personIdIsNotNullEmpIds.size());
        empIdPersonIdMap.forEach((empId, personId) -> {
            if (personIdIsNotNullEmpIds.contains(empId)) {
                personIdList.add(personId);
            }
        });
        LOG.info("filterPersonIdPid -> personIdList.size:{}", personIdList.size());

        List<Long> pidIsNullPersonIdList = new ArrayList<>(16);
        //获取 person 对应的pid
        Map<Long, Long> personIdPidMap = TDCSCertCommonHelper.convertPidByIds(personIdList);
        personIdList.forEach(personId -> {
            // A missing key, a null value and 0 all count as no pid.
            if (!personIdPidMap.containsKey(personId) || personIdPidMap.get(personId) == null || 0L == personIdPidMap.get(personId)) {
                pidIsNullPersonIdList.add(personId);
            }
        });
        // Every person has a pid, so nothing more is removed.
        if (pidIsNullPersonIdList.isEmpty()) {
            LOG.info("filterPersonIdPid -> pidIsNullPersonIdList is null");
            return employeeIdSet;
        }
        Set<Long> pidIsNullEmpIdList = new HashSet<>(16);
        // Maps persons without a pid back to employees. Every employee sharing such a person
        // fails.
        empIdPersonIdMap.forEach((empId, personId) -> {
            if (pidIsNullPersonIdList.contains(personId)) {
                pidIsNullEmpIdList.add(empId);
            }
        });
        if (!pidIsNullEmpIdList.isEmpty()) {
            LOG.info("filterPersonIdPid -> pidIsNullEmpIdList.size:{},pidIsNullEmpIdList:{}", pidIsNullEmpIdList.size(), pidIsNullEmpIdList);
            Map<String, Set<Long>> notExistPIdEmpIdErrMap = new HashMap<>(3);
            notExistPIdEmpIdErrMap.put(InsertTalentFileErrorEnum.PID_NOTEXIST.getNumber(), pidIsNullEmpIdList);
            dealExceptionBatch(new HashSet<>(), notExistPIdEmpIdErrMap, batchId, validList);
            employeeIdSet.removeAll(pidIsNullEmpIdList);
        }
        LOG.info("filterPersonIdPid -> employeeIdSet.size:{}", employeeIdSet.size());
        return employeeIdSet;
    }

    /**
     * Example: totalCount "100" and usedCount "97" give 3. Both values arrive as strings and are
     * parsed, so a non-numeric value throws, and batchNew's inner catch records that as
     * SYSTEM_ERROR.
     */
    public int getCertCount() {
        Map<String, Object> verifyCert = TDCSCertCommonHelper.verifyCert("250E313JJAPH", "tlmg_talentfile");
        int totalCount = Integer.parseInt((String) verifyCert.get("totalCount"));
        int usedCount = Integer.parseInt((String) verifyCert.get("usedCount"));
        return totalCount - usedCount;
    }

    /**
     * Reverse lookup by scanning: each employee whose pid is in pIdList is kept. A null map or
     * list gives an empty set.
     */
    private Set<Long> getEmpIdByPId(Map<Long, Long> empIdPidMap, List<Long> pIdList) {
        if (empIdPidMap == null || pIdList == null) {
            return new HashSet<>();
        }
        Set<Long> empIdSet = new HashSet<>(16);
        empIdPidMap.forEach((empId, pId) -> {
            if (pIdList.contains(pId)) {
                empIdSet.add(empId);
            }
        });
        return empIdSet;
    }

    /**
     * Generation and the record update share one required transaction. An exception marks it for
     * rollback and is logged, not rethrown. resultMap stays the empty map only when
     * batchGeneTalentFile itself failed.
     */
    public Map<String, Object> updateTalent(Set<Long> failIdSet, Set<Long> employeeIdSet) {
        Map<String, Object> resultMap = new HashMap<>(16);
        TXHandle txhandle = TX.required();
        try {

            resultMap = talentFileApplicationService.batchGeneTalentFile(employeeIdSet);
            LOG.info("TalentManageApplicationService##batchNew batchGeneTalentFile successfully,resultMap:{}", resultMap);
            Set<Long> successEmpIdSet = (Set<Long>) resultMap.get("successEmpIdSet");
            Map<String, Set<Long>> errorInfo = (Map<String, Set<Long>>) resultMap.get("errorInfo");

            // Every employee under any error code goes into the caller's failIdSet.
            for (Map.Entry<String, Set<Long>> setEntry : errorInfo.entrySet()) {
                failIdSet.addAll(setEntry.getValue());
            }
            //更新人才地图信息
            updateAndNewTalent(new ArrayList<>(successEmpIdSet));
            LOG.info("TalentManageApplicationService##updateTalent updateAndNewTalent successfully");
        } catch (Exception e) {
            LOG.error("TalentManageApplicationService##updateTalent updateAndNewTalent exeception", e);
            txhandle.markRollback();
        } finally {
            txhandle.close();
        }
        //失败人员释放资质额度,根据失败员工获取对应的pid
        List<Long> pidByEmployee = getPidByEmployee(failIdSet);
        if (!CollectionUtils.isEmpty(pidByEmployee)) {
            TDCSCertCommonHelper.releaseCertByPid("250E313JJAPH", "tlmg_talentfile", pidByEmployee);
            LOG.info("TalentManageApplicationService##batchNew releaseCertByPersonId successfully");
        }
        return resultMap;
    }

    /**
     * Reports every given employee under one error code and no successes, then updates the
     * creation progress.
     */
    private void dealException(Set<Long> employeeIdSet, String batchId, List<Map<String, Object>> validList, InsertTalentFileErrorEnum errorEnum) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
        resultMap.put("successEmpIdSet", Sets.newHashSet());
        Map<String, Set<Long>> errorInfo = Maps.newHashMapWithExpectedSize(employeeIdSet.size());
        errorInfo.put(errorEnum.getNumber(), employeeIdSet);
        resultMap.put("errorInfo", errorInfo);
        //设置进度
        setProgress(batchId, resultMap, validList);
    }

    /**
     * Like dealException, but with several error codes and a caller-supplied success set. Every
     * caller here passes an empty success set.
     */
    private void dealExceptionBatch(Set<Long> successIdSet, Map<String, Set<Long>> errDetailMap, String batchId, List<Map<String, Object>> validList) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
        resultMap.put("successEmpIdSet", successIdSet);
        resultMap.put("errorInfo", errDetailMap);
        setProgress(batchId, resultMap, validList);
    }

    /**
     * 批量失效
     *
     * @param employeeList
     * @param batchId
     */
    public void batchExpire(List<Map<String, Object>> employeeList, String batchId) {
        // Expiry for one chunk. It runs under the expiry lock, and progress is recorded only when
        // batchId is not empty.
        LOG.info("batchExipre exipre_talent file batchIdSet.size:{}", employeeList.size());
        DLock lock = DLock.create(CACHE_EXPIRETALENTDETAIL_LOCK);
        boolean locked = false;
        try {
            // Waits up to 60000 ms. On timeout the chunk is only logged, and no progress entry is
            // written for it.
            locked = lock.tryLock(60000);
            if (locked) {
                LOG.info("batchExpireTalentFile exipre_talent getlock ");
                // 创建存储失败明细的容器
                Map<String, List<Map<String, Object>>> failDetails = Maps.newHashMapWithExpectedSize(16);
                // failDetails is filled with UNDER_WAY and NO_EFFECT rows, and the returned set
                // holds the employees whose files were expired.
                Set<Long> successIds = expireFiles(employeeList, failDetails);
                // Releases quota for the successful employees before progress is written.
                releaseCertWithEmployee(successIds);
                //待失效人员都执行完毕后，释放员工资质额度、记录进度
                if (HRStringUtils.isNotEmpty(batchId)) {
                    setProgress(employeeList.size(), successIds.size(), batchId, failDetails);
                    LOG.info("batchExipre exipre_talent setProgress batchTotal.size:{},suceessSize.size:{},batchId:{}", employeeList.size(), successIds.size(), batchId);
                }
            } else {
                LOG.error("batchExpireTalentFile exipre_talent tryLock fail,batchId{}", batchId);
            }
        } catch (Exception exception) {
            LOG.error("batchExpireTalentFile exipre_talent exception", exception);
            if (HRStringUtils.isNotEmpty(batchId)) {
                // On an exception the whole chunk counts as failed, with no detail rows.
                setProgress(employeeList.size(), 0, batchId, Maps.newHashMap());
            }
        } finally {
            if (locked) {
                lock.unlock();
            }
        }
    }

    /**
     * 批量到期成功的员工释放额度
     *
     * @param successIds 成功的员工ID
     */
    private void releaseCertWithEmployee(Set<Long> successIds) {
        // Releases quota by person id, taken from the employee list for each successful employee.
        List<Map<String, Object>> listEmployees = hrApplicationService.listEmployees(new ArrayList<>(successIds));
        List<Long> listPersons = listEmployees.stream().map(o -> (Long) o.get("person")).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(listPersons)) {
            TDCSCertCommonHelper.releaseCertByPersonId("250E313JJAPH", "tlmg_talentfile", listPersons);
        }
        LOG.info("batchExipre exipre_talent releaseCertWithEmployee success listPersons.size:{}", listPersons.size());
    }


    private Set<Long> expireFiles(List<Map<String, Object>> employeeList, Map<String, List<Map<String, Object>>> failDetails) {
        // 过滤掉在途数据
        Set<Long> employeeIdSet = employeeList.stream().map(o -> (Long) o.get("id")).collect(Collectors.toSet());
        Set<Long> underWayFilterSet = getInUnderWayData(employeeIdSet);
        addFailDetail(underWayFilterSet, employeeList, failDetails, ExpireTalentFileErrorEnum.UNDER_WAY.getNumber());
        LOG.info("batchExipre exipre_talent file underWayFilterSet.size:{}", underWayFilterSet.size());
        employeeIdSet.removeAll(underWayFilterSet);
        LOG.info("batchExipre exipre_talent file filterUnderWaySet.size:{}", employeeIdSet.size());
        // 待失效人才档案失效处理
        Set<Long> successIds = expireTalentAndManage(employeeIdSet);
        //过滤待失效员工信息容器剔除掉过滤成功的
        employeeIdSet.removeAll(successIds);
        // What remains after removing successes was neither pending nor expired, and is recorded
        // as NO_EFFECT. Example: 10 employees, 2 pending and 6 expired give 2 NO_EFFECT, and
        // setProgress counts 10 - 6 = 4 failures.
        addFailDetail(employeeIdSet, employeeList, failDetails, ExpireTalentFileErrorEnum.NO_EFFECT.getNumber());
        LOG.info("batchExipre exipre_talent file noeffectSet.size:{}", employeeIdSet.size());
        return successIds;
    }

    /**
     * 添加失败明细
     *
     * @param failSet      失败员工id
     * @param employeeList 批量员工列表
     * @param failDetails
     */
    private void addFailDetail(Set<Long> failSet, List<Map<String, Object>> employeeList, Map<String, List<Map<String, Object>>> failDetails, String number) {
        // Empty input adds nothing.
        if (CollectionUtils.isEmpty(failSet)) {
            return;
        }
        // 从批量中获取员工参数保留失败的
        employeeList = employeeList.stream().filter(employee -> failSet.contains((Long) employee.get("id"))).collect(Collectors.toList());
        // put replaces any list already stored under the same code. Codes other than the two
        // handled here are ignored.
        if (number.equals(ExpireTalentFileErrorEnum.UNDER_WAY.getNumber())) {
            failDetails.put(ExpireTalentFileErrorEnum.UNDER_WAY.getNumber(), employeeList);
        } else if (number.equals(ExpireTalentFileErrorEnum.NO_EFFECT.getNumber())) {
            failDetails.put(ExpireTalentFileErrorEnum.NO_EFFECT.getNumber(), employeeList);
        }
    }

    /**
     * File expiry and the status change to out (2) share one required transaction. On an exception
     * it is marked for rollback and an empty set is returned, so no quota is released and the
     * whole set counts as failed.
     */
    public Set<Long> expireTalentAndManage(Set<Long> employeeIdSet) {
        Set<Long> successIds = new HashSet<>(16);
        final TXHandle txhandle = TX.required();
        try {
            successIds = talentFileDomainService.expireFile(employeeIdSet);
            LOG.info("expireTalentAndManage exipre_talent file successIds.size:{}", successIds.size());
            updateTalentManageList(new ArrayList<>(successIds), "2");
            LOG.info("expireTalentAndManage exipre_talent updateTalentManageList success");
        } catch (Exception exc) {
            LOG.error("expireTalentAndManage exipre_talent updateTalentManageList error", exc);
            txhandle.markRollback();
            return new HashSet<>(16);
        } finally {
            txhandle.close();
        }
        return successIds;
    }

    /**
     * 设置失效进度
     *
     * @param batchTotal
     */
    private void setProgress(int batchTotal, int successSize, String batchId,
                             Map<String, List<Map<String, Object>>> failDetails) {
        // Reads the expiry record and adds this chunk to it. Example: total 25000, cached finish
        // 9000 and fail 1000, and a chunk of 5000 with 4800 successes give finish 13800 and fail
        // 1200. 15000 is not 25000, so status is 1.
        RosterProgressInfo rosterProgressInfo = getProgressInfo(batchId, "1");
        int total = rosterProgressInfo.getTotal();
        //这里需要重新取当前缓存中的完成数和失败数
        int finishCache = rosterProgressInfo.getFinish();
        int totalFinish = finishCache + successSize;
        //失败数
        int failCount = rosterProgressInfo.getFail();
        //本次失败数
        int batchFailCount = batchTotal - successSize;
        //当批失败数
        failCount += batchFailCount;

        //设置总信息
        rosterProgressInfo.setFinish(totalFinish);
        rosterProgressInfo.setFail(failCount);

        //设置批量信息
        Map<String, List<Map<String, Object>>> failDetailMap = rosterProgressInfo.getFailDetail() == null ? Maps.newHashMap() : rosterProgressInfo.getFailDetailMap();
        for (Map.Entry<String, List<Map<String, Object>>> setEntry : failDetails.entrySet()) {
            failDetailMap.computeIfAbsent(setEntry.getKey(), key -> Lists.newArrayList()).addAll(setEntry.getValue());
        }
        rosterProgressInfo.setFailDetailMap(failDetailMap);

        //重新计算执行状态
        int realTotalFinish = rosterProgressInfo.getFinish() + rosterProgressInfo.getFail();
        // Status 2 once finish plus fail reaches total, otherwise 1.
        rosterProgressInfo.setStatus(realTotalFinish == total ? 2 : 1);

        //写进缓存
        final String key = String.format(CACHE_EXPIRETALENTDETAIL_KEY, batchId);
        ihrAppCache.put(key, rosterProgressInfo);

    }

    /**
     * 设置进度
     *
     * @param batchId      批次
     * @param resultMap    成功/失败结果Map
     * @param validList
     */
    private synchronized void setProgress(String batchId, Map<String, Object> resultMap, List<Map<String, Object>> validList) {
        // Synchronized on this instance, because the creation paths can call it several times per
        // chunk and each call reads, changes and rewrites the same cached record.
        RosterProgressInfo rosterProgressInfo = getProgressInfo(batchId, "0");
        Set<Long> successEmpIdSet = (Set<Long>) resultMap.get("successEmpIdSet");
        Map<String, Set<Long>> errorInfoMap = (Map<String, Set<Long>>) resultMap.get("errorInfo");

        // Example: cached success 4 plus 3 new gives 7. Failures start from the cached count, and
        // each error set adds its size.
        AtomicInteger successCount = new AtomicInteger(rosterProgressInfo.getSuccess() + successEmpIdSet.size());
        AtomicInteger failCount = new AtomicInteger(rosterProgressInfo.getFail());
        //增加失败明细
        Map<String, List<Map<String, Object>>> failDetailMap = rosterProgressInfo.getFailDetailMap() == null ? Maps.<String, List<Map<String, Object>>>newHashMap() : rosterProgressInfo.getFailDetailMap();
        errorInfoMap.forEach((errNum, errEmpIdSet) -> {
            // 从批量中获取员工参数保留失败的
            List<Map<String, Object>> list = transfer(errEmpIdSet, validList);
            failCount.addAndGet(errEmpIdSet.size());
            if (failDetailMap.get(errNum) != null) {
                failDetailMap.get(errNum).addAll(list);
            } else {
                failDetailMap.put(errNum, list);
            }
        });
        //增加成功明细
        if (rosterProgressInfo.getSuccessDetail() != null) {
            // Earlier success ids are merged into the incoming set, which is changed in place.
            successEmpIdSet.addAll(rosterProgressInfo.getSuccessDetail());
        }
        rosterProgressInfo.setSuccessDetail(successEmpIdSet);
        rosterProgressInfo.setFail(failCount.get());
        rosterProgressInfo.setSuccess(successCount.get());
        // Here finish mirrors the success count only. The expiry setProgress counts it
        // differently.
        rosterProgressInfo.setFinish(successCount.get());
        rosterProgressInfo.setFailDetailMap(failDetailMap);
        // Example: total 3, one call with 1 success gives status 1. A later call with 2 failures
        // gives 1 + 2 = 3, and status becomes 2.
        if (rosterProgressInfo.getFail() + successCount.get() == rosterProgressInfo.getTotal()) {
            rosterProgressInfo.setStatus(2);
        } else {
            rosterProgressInfo.setStatus(1);
        }
        LOG.info("rosterProgressInfo.setStatus fail:{},success:{},total:{}", rosterProgressInfo.getFail(), successCount, rosterProgressInfo.getTotal());

        //写进缓存
        final String key = String.format(CACHE_BATCHNEWFILE_KEY, batchId);
        ihrAppCache.put(key, rosterProgressInfo);
    }

    /**
     * Turns failed ids into rows with id, number and name taken from the batch rows. Ids not found
     * there get blank strings.
     */
    private List<Map<String, Object>> transfer(Set<Long> errEmpIdSet, List<Map<String, Object>> validList) {
        List<Map<String, Object>> list = new ArrayList<>(errEmpIdSet.size());

        // Indexed by the "id" entry, with the first row kept for a duplicate id.
        Map<Object, Map<String, Object>> validById = validList.stream().collect(Collectors.toMap(map -> map.get("id"), map -> map, (v1, v2) -> v1));
        errEmpIdSet.forEach(empId -> {
            Map<String, Object> map = new HashMap<>(3);
            map.put("id", empId);
            map.put("number", validById.get(empId) == null ? "" : validById.get(empId).get("number"));
            map.put("name", validById.get(empId) == null ? "" : validById.get(empId).get("name"));
            list.add(map);
        });
        return list;
    }

    /**
     * opName "0" selects the creation record, and any other value selects expiry. A missing record
     * gives a new empty object, so callers never get null.
     */
    public RosterProgressInfo getProgressInfo(String batchId, String opName) {
        String cacheKey;
        if (StringUtils.equals(opName, "0")) {
            cacheKey = CACHE_BATCHNEWFILE_KEY;
        } else {
            cacheKey = CACHE_EXPIRETALENTDETAIL_KEY;
        }
        // 查詢进度
        final String key = String.format(cacheKey, batchId);
        RosterProgressInfo rosterProgressInfo = ihrAppCache.get(key, RosterProgressInfo.class);
        if (rosterProgressInfo == null) {
            rosterProgressInfo = new RosterProgressInfo();
        }
        return rosterProgressInfo;
    }


    /**
     * Goes through each person in employee-list order. A person with a pid puts it under key "1".
     * A person without one puts the first employee mapped to that person under key "0".
     */
    private Map<String, List<Long>> getPidByEmployeeMap(Set<Long> validIds) {
        LOG.info("getPidByEmployeeMap,validIds:{}", validIds.size());
        String successKey = "1";
        String notExistKey = "0";
        List<Map<String, Object>> listEmployees = hrApplicationService.listEmployees(new ArrayList<>(validIds));
        // Persons mapped to several employees keep only the first employee.
        Map<Long, Long> personIdEmpIdMap = listEmployees.stream().collect(Collectors.toMap(dy -> (Long) dy.get("person"), dy -> (Long) dy.get("id"), (v1, v2) -> v1));
        LOG.info("getPidByEmployeeMap,personIdEmpIdMap:{}", personIdEmpIdMap.size());
        List<Long> personIds = listEmployees.stream().map(info -> (Long) info.get("person")).collect(Collectors.toList());
        LOG.info("getPidByEmployeeMap,personIds:{}", personIds.size());

        Map<Long, Long> personIdPidMap = TDCSCertCommonHelper.convertPidByIds(personIds);
        LOG.info("getPidByEmployeeMap,personIdPidMap:{}", personIdPidMap.size());

        List<Long> pid = new ArrayList<>(personIds.size());
        List<Long> notExistPidEmpId = new ArrayList<>(personIds.size());
        Map<String, List<Long>> map = new HashMap<>();
        personIds.forEach(personId -> {
            if (personIdPidMap.get(personId) == null) {
                notExistPidEmpId.add(personIdEmpIdMap.get(personId));
            } else {
                pid.add(personIdPidMap.get(personId));
            }
        });
        map.put(successKey, pid);
        LOG.info("getPidByEmployeeMap->pid.size():{}", pid.size());
        map.put(notExistKey, notExistPidEmpId);
        LOG.info("getPidByEmployeeMap->notExistPidEmpId.size():{}", notExistPidEmpId.size());
        return map;
    }

    /**
     * Gives one pid per employee row in list order, with 0L when a person has no pid.
     */
    private List<Long> getPidByEmployee(Set<Long> validIds) {
        List<Map<String, Object>> listEmployees = hrApplicationService.listEmployees(new ArrayList<>(validIds));
        List<Long> personIds = listEmployees.stream().map(info -> (Long) info.get("person")).collect(Collectors.toList());

        Map<Long, Long> personIdPidMap = TDCSCertCommonHelper.convertPidByIds(personIds);

        List<Long> pid = new ArrayList<>(personIds.size());
        personIds.forEach(personId -> {
            pid.add(personIdPidMap.get(personId) == null ? 0L : personIdPidMap.get(personId));
        });
        return pid;
    }


    /**
     * Builds a map from pid to employee id. Every person without a pid lands on the single null
     * key, where a later one replaces an earlier one.
     */
    private Map<Long, Long> getPIdEmpIdMap(Set<Long> empIdSet) {
        List<Map<String, Object>> listEmployees = hrApplicationService.listEmployees(new ArrayList<>(empIdSet));
        Map<Long, Long> personIdEmpIdMap = listEmployees.stream()
                .collect(Collectors.toMap(employee -> (Long) employee.get("person"), employee -> (Long) employee.get("id"), (v1, v2) -> v1));

        Map<Long, Long> personIdPidMap = TDCSCertCommonHelper.convertPidByIds(new ArrayList<>(personIdEmpIdMap.keySet()));

        Map<Long, Long> pIdEmpIdMap = new HashMap<>(personIdEmpIdMap.size());
        if (!CollectionUtils.isEmpty(personIdEmpIdMap) && personIdEmpIdMap.size() > 0) {
            personIdEmpIdMap.forEach((personId, empId) -> {
                pIdEmpIdMap.put(personIdPidMap.get(personId), empId);
            });
        }
        return pIdEmpIdMap;
    }

    /**
     * Maps every requested employee to its pid, with null when the employee, its person or the pid
     * is missing. Empty input returns an empty map without any lookup.
     */
    private Map<Long, Long> getEmpIdPIdMap(Set<Long> empIdSet) {
        if (empIdSet == null || empIdSet.isEmpty()) {
            return new HashMap<>();
        }
        LOG.info("getEmpIdPIdMap->empIdSet.size():{}", empIdSet.size());
        List<Map<String, Object>> listEmployees = hrApplicationService.listEmployees(new ArrayList<>(empIdSet));
        Map<Long, Long> empIdPersonIdMap = listEmployees.stream()
                .collect(Collectors.toMap(employee -> (Long) employee.get("id"), employee -> (Long) employee.get("person"), (v1, v2) -> v1));
        LOG.info("getEmpIdPIdMap->empIdPersonIdMap.size():{}", empIdPersonIdMap.size());
        List<Long> personList = listEmployees.stream().map(employee -> (Long) employee.get("person")).collect(Collectors.toList());
        LOG.info("getEmpIdPIdMap->personList.size():{}", personList.size());
        Map<Long, Long> personIdPidMap = TDCSCertCommonHelper.convertPidByIds(personList);
        LOG.info("getEmpIdPIdMap->personIdPidMap.size():{}", personIdPidMap.size());
        Map<Long, Long> empIdPIdMap = new HashMap<>(empIdSet.size());
        // Goes through the requested set rather than the lookup result, so every requested id
        // becomes a key.
        empIdSet.forEach(empId -> empIdPIdMap.put(empId, personIdPidMap.get(empIdPersonIdMap.get(empId))));
        LOG.info("getEmpIdPIdMap->empIdPIdMap.size():{}", empIdPIdMap.size());
        return empIdPIdMap;
    }

    /**
     * 查询人才管理导入名单
     *
     * @param selectProperties
     * @param filters
     * @return
     */
    public DynamicObject[] queryImportEmployee(String selectProperties, QFilter[] filters) {
        // Passes properties and filters straight through to the domain service.
        return talentManageDomainService.queryImportEmployee(selectProperties, filters);
    }

    /**
     * 删除人才管理导入名单
     *
     * @param filters
     */
    public void deleteImportEmployeeByFilter(QFilter[] filters) {
        // Passes the filters straight through to the domain service's delete.
        talentManageDomainService.deleteImportEmployeeByFilter(filters);
    }

}
