/*
 * Keeps talent file records and their position-relation attachment rows in step with employee
 * events: creating a file, part-time relations, transfers, terminations, batch expiry, job-grade
 * changes and admin-org or employee-group edits. Each event method reads existing files through
 * the two static repository helpers. It hands building and versioning to a TalentFileEntityService
 * created for that call, then returns that service's save result or writes rows back directly.
 * Bulk initialization runs producer tasks on a caller-supplied executor, and they fill this
 * instance's two bounded queues. A save task started on the same queues reports the outcome, and
 * both sides share per-threadId flags in the "tlmg" app cache.
 */
package kd.tdc.tlmg.bussiness.domain.file.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRAppCacheImpl;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.domain.file.entityservice.TalentFileEntityService;

/**
 * The queues are per instance while the repositories, logger and cache are static, so the
 * producers and the save task of one initialization run must go through the same instance.
 */
public class TalentFileDomainService {

    /**
     * Repository for the attachment rows that tie a talent file to an employee position relation
     * through its empposrel field.
     */
    private static final HRBaseServiceHelper talentFileAttRepository = new HRBaseServiceHelper("tlmg_talentfileatt");

    private static final HRBaseServiceHelper talentFileRepository = new HRBaseServiceHelper("tlmg_talentfile");

    private static final Log logger = LogFactory.getLog(TalentFileDomainService.class);

    /**
     * Holds at most 8000 built talent file rows; productTalentFile... methods put rows here and
     * geneTalentFileMultiThread passes the same queue to the save task.
     */
    private final BlockingQueue<DynamicObject> talentFileBlockingQueue = new ArrayBlockingQueue<>(8000);

    /**
     * Same capacity as the file queue, but for attachment rows built alongside each file.
     */
    private final BlockingQueue<DynamicObject> talentFileAttBlockingQueue = new ArrayBlockingQueue<>(8000);

    /**
     * Holds per-run string flags keyed by a name plus threadId, with values "0" or "1", that
     * producers and the save task use to signal each other.
     */
    private static final HRAppCacheImpl ihrAppCache = (HRAppCacheImpl) HRAppCache.get("tlmg");

    /**
     * Used only by batchGetAdminOrg2BuMap to map admin orgs to business units.
     */
    private final ExternalApplicationService externalService = ServiceFactory.getService(ExternalApplicationService.class);

    /**
     * Used only by reloadEmpExp to re-read a full position relation.
     */
    private final HRApplicationService hrService = ServiceFactory.getService(HRApplicationService.class);

    /**
     * 算法映射的Key
     */
    private static final String ALGO_KEY = TalentFileDomainService.class.getName();

    /**
     * 创建档案
     * @param expDy    兼职关系
     * @param empEnDy  员工信息
     * @param empJobDy 任职经历
     * @return 返回结果
     */
    public ApiResult createTalentFile(DynamicObject expDy, DynamicObject empEnDy, DynamicObject empJobDy, long buId) {
        // The entity service is built before the duplicate check, so it is constructed even when
        // the method returns early.
        TalentFileEntityService entityService = new TalentFileEntityService(expDy, empEnDy, empJobDy, buId);

        // 校验是否已经存在员工档案, 防止数据重复
        Long employeeId = expDy.getLong("employee_id");
        // Any file for the employee counts, whatever its org or datastatus; an employee whose
        // files were all invalidated still blocks creation here.
        boolean exists = talentFileRepository.isExists(new QFilter("employee", "=", employeeId));
        if (exists) {
            // A repeat push is answered with success rather than an error, so senders that retry
            // do not see a failure.
            return ApiResult.success(ResManager.loadKDString("此消息已经处理，请勿重复推送！", "TalentFileDomainService_3", "tdc-tlmg-business", new Object[0]));
        }
        // 生成当前版本 档案
        DynamicObject talentFile = talentFileRepository.generateEmptyDynamicObject();
        // The collection takes its type from the freshly generated object and is handed to the
        // entity service before the build calls, which work with it for the final save.
        DynamicObjectCollection talentFileColl = new DynamicObjectCollection(talentFile.getDynamicObjectType(),
            "tlmg_talentfile");
        entityService.setTalentFileColl(talentFileColl);
        // buildTalentFileDy must run first: the next call reads sourcevid from this object, so
        // reversing them would pass the empty object's value.
        entityService.buildTalentFileDy(talentFile);
        // 生成历史版本 档案
        entityService.copyTalentFileDy(talentFile, talentFile.getLong("sourcevid"));
        // 生成档案任职信息
        entityService.buildTalentFileAttDy(talentFile, expDy);
        // 保存、提交 档案保单
        return entityService.saveTalentFile();
    }

    /**
     * Counts with the entity name given here together with the caller's filters.
     */
    public int count(QFilter[] filters) {
        return talentFileRepository.count("tdcs_talentfile", filters);
    }

    /**
     * 调岗
     *
     * @param expDy    兼职关系
     * @param empEnDy  员工信息
     * @param empJobDy 任职信息
     * @param buId     兼职关系中组织对应的业务单元id
     * @param oldExpDy 原兼职关系
     * @param oldBuId  历史任职中业务单元id
     */
    public ApiResult updateForTransfer(DynamicObject expDy, DynamicObject empEnDy, DynamicObject empJobDy, long buId,
                              DynamicObject oldExpDy, long oldBuId) {
        // 同一个业务单元内调岗
        if (buId == oldBuId) {
            // Within one business unit no termination is needed; the new relation simply goes
            // through the part-time path.
            return updateForPartTimeType(expDy, empEnDy, empJobDy, buId);
        }
        // 原业务单元按雇佣关系变化处理
        updateEmpTermination(oldExpDy, empEnDy, empJobDy, oldBuId);
        // 在新业务单元按兼职关系处理
        return updateForPartTimeType(expDy, empEnDy, empJobDy, buId);
    }

    /**
     *  兼职关系
     * @param expDy    兼职关系
     * @param empEnDy  员工信息
     * @param empJobDy 任职经历
     * @param buId     组织对应的业务单元id
     * @return 返回结果
     */
    public ApiResult updateForPartTimeType(DynamicObject expDy, DynamicObject empEnDy, DynamicObject empJobDy, long buId) {
        // 校验是否已经存在员工档案兼职经历记录, 防止数据重复
        boolean exists = talentFileAttRepository.isExists(new QFilter("empposrel", "=", expDy.getLong("id")));
        // Idempotence key is the relation id: an attachment already pointing at this relation
        // means the message was handled.
        if (exists) {
            return ApiResult.success(ResManager.loadKDString("此消息已经处理，请勿重复推送！", "TalentFileDomainService_3", "tdc-tlmg-business", new Object[0]));
        }

        // 查询本业务单元已经存在的档案信息
        DynamicObject[] talentFileArr = talentFileRepository.query(
            "id,name,number,bsed,bsled,bred,brled,org,empgroup,laborreltype,laborrelstatus,affiliateadminorg,"
                + "empposrel,iscurrentversion,boid,sourcevid,datastatus,modifier,modifytime,employee,person,joblevel,job,"
                + "jobgrade,createtime,creator,isprimary,company,adminorg,position,stdposition,apositiontype",
            new QFilter[]{new QFilter("employee", "=", empEnDy.getLong("employee.id")),
                new QFilter("org", "=", buId)});

        // The query returns files of every status for the employee in this unit; only active ones
        // (datastatus "1") are versioned.
        DynamicObject[] talentFiles = Arrays.stream(talentFileArr).filter(talentFile ->
            "1".equals(talentFile.getString("datastatus"))).toArray(DynamicObject[]::new);

        logger.info("talentFileIds:{}", Arrays.stream(talentFiles).map(value -> value.getLong("id"))
            .collect(Collectors.toList()));

        // Built after the early return, and with the target unit, so its work is scoped to buId.
        TalentFileEntityService entityService = new TalentFileEntityService(expDy, empEnDy, empJobDy,
            buId);
        // 本业务单元无档案信息，直接生成
        if (HRArrayUtils.isEmpty(talentFiles)) {
            // No active file in this unit means a fresh file is built for it, even if the employee
            // has files in other units.
            entityService.handleOtherBuPartTime();
        } else {
            // 当前版本档案
            DynamicObject currTalentFile = Arrays.stream(talentFiles).filter(talentFile ->
                "1".equals(talentFile.getString("iscurrentversion"))).findFirst().orElse(talentFiles[0]);
            // 兼职 转为 主职 || 兼职变化，则档案版本变化
            boolean isChange = ("1".equals(expDy.getString("isprimary")))
                || !"1".equals(currTalentFile.getDynamicObject("empposrel").get("isprimary"));
            // isChange is true when the new relation is primary or the current file's relation is
            // not. Example: new isprimary "0" and stored "1" gives false, so the file keeps its
            // primary-based content. The current file falls back to the first active file when
            // none is flagged current.
            entityService.setChange(isChange);
            DynamicObjectCollection talentFileColl = new DynamicObjectCollection(currTalentFile.getDynamicObjectType(),
                "tlmg_talentfile");
            entityService.setTalentFileColl(talentFileColl);
            // true here and false in updateEmpTermination select different handling inside the
            // entity service.
            entityService.handleSameBuPartTime(talentFiles, true);
        }
        // 保存、提交 档案保单
        return entityService.saveTalentFile();
    }
    
    /**
     * 相同业务单元兼职的雇佣关系变化
     * @param expDy    兼职关系
     * @param empEnDy  员工信息
     * @param empJobDy 任职信息
     * @param buId     兼职关系中组织对应的业务单元id
     * @return 返回结果
     */
    public ApiResult updateEmpTermination(DynamicObject expDy, DynamicObject empEnDy, DynamicObject empJobDy, long buId) {
        // Covers both a relation still in service and one that ended; the relation's
        // businessstatus decides which path runs below.
        TalentFileEntityService entityService = new TalentFileEntityService(expDy, empEnDy, empJobDy, buId);
        // Unlike updateForPartTimeType, inactive files are filtered in the query itself.
        DynamicObject[] talentFiles = talentFileRepository.query("id,name,number,bsed,bsled,bred,brled,org,"
                + "empgroup,laborreltype,laborrelstatus,affiliateadminorg,empposrel,iscurrentversion,boid,sourcevid,"
                + "datastatus,modifier,modifytime,employee,person,joblevel,job,jobgrade,createtime,creator,isprimary,"
                + "company,adminorg,position,stdposition,apositiontype",
            new QFilter[]{new QFilter("employee", "=", expDy.getLong("employee.id")),
                new QFilter("datastatus", "=", "1"),
                new QFilter("org", "=", buId)});

        // 没有档案
        if (HRArrayUtils.isEmpty(talentFiles)) {
            // Nothing active in the unit is reported as success, so the transfer path can call
            // this for a unit with no file.
            return ApiResult.success(ResManager.loadKDString("没有要处理的数据", "TalentFileDomainService_0",
                "tdc-tlmg-mservice", new Object[0]));
        }
        logger.info("talentFileIds:{}", Arrays.stream(talentFiles).map(value -> value.getLong("id"))
                .collect(Collectors.toList()));

        // Rows to save accumulate here; on the no-other-relation path the invalidated files are
        // added to it directly.
        DynamicObjectCollection talentFileColl = new DynamicObjectCollection(talentFiles[0].getDynamicObjectType(),
                "tlmg_talentfile");
        entityService.setTalentFileColl(talentFileColl);

        // 本业务单元当前版本档案及其兼职信息
        DynamicObject currTalentFile = Arrays.stream(talentFiles).filter(talentFile ->
            "1".equals(talentFile.getString("iscurrentversion"))).findFirst().orElse(talentFiles[0]);
        // The relation the current file was built from; it decides whether the file stays live.
        DynamicObject empExpDy = currTalentFile.getDynamicObject("empposrel");
        logger.info("currTalentFile-id:{}-empExpD-id:{}-businessstatus:{},expDy-businessstatus:{}",
            currTalentFile.getPkValue(), empExpDy.getLong("id"), empExpDy.getString("businessstatus"),
            expDy.getString("businessstatus"));
        // If the event's relation is the file's own relation, the incoming copy is used so its
        // fresh businessstatus is tested; otherwise the stored relation decides.
        empExpDy = ((expDy.getLong("id")) == empExpDy.getLong("id")) ? expDy : empExpDy;

        // 雇佣关系还处于在职状态
        if ("1".equals(empExpDy.getString("businessstatus"))) {
            // Still in service: the file is re-versioned from the same relation and saved, and no
            // replacement is sought.
            entityService.setExpDy(empExpDy);
            entityService.handleSameBuPartTime(talentFiles, false);
            return entityService.saveTalentFile();
        }

        // 非在职状态
        // 找其他 在职的 兼职
        DynamicObject[] talentFileAtts = talentFileAttRepository.query("id,talentfile.org.id,boid,empposrel,"
                + "empposrel.id,empposrel.businessstatus,empposrel.job,empposrel.depemp,empposrel.cmpemp,"
                + "empposrel.adminorg,empposrel.isprimary,empposrel.startdate,empposrel.apositiontype",
            new QFilter[]{new QFilter("boid", "=", currTalentFile.getLong("boid")),
                new QFilter("empposrel", "!=", empExpDy.getLong("id"))});

        // Keys in-service other relations of this file by admin org id; on a clash the later
        // startdate wins. Example: two relations in org 7 starting in January and March keep the
        // March one.
        Map<Long, DynamicObject> adminOrgEmpMap = Arrays.stream(talentFileAtts)
                .filter(talentFileAtt -> "1".equals(talentFileAtt.get("empposrel.businessstatus")))
                .collect(Collectors.toMap(talentFileAtt -> talentFileAtt.getLong("empposrel.adminorg.id"),
                        talentFileAtt -> talentFileAtt.getDynamicObject("empposrel"),
                        (v1, v2) -> v1.getDate("startdate")
                                .after(v2.getDate("startdate")) ? v1 : v2));
      
        // The orgs may lie in other business units, so they are mapped to units before choosing.
        Set<Long> adminOrgIds = adminOrgEmpMap.keySet();
        // An org the external service does not return maps to null and never equals buId below.
        Map<Long, Long> orgBuIdMapping = batchGetAdminOrg2BuMap(Arrays.stream(adminOrgIds.toArray(new Long[0])).collect(Collectors.toList()));
        // 找到在本业务单元除自己外，其他在职的任职经历，且任职开始时间离现在最近
        final AtomicReference<DynamicObject> otherEffectiveExp = new AtomicReference<>(null);
        // Among relations whose org maps to this unit, the latest startdate wins; the
        // AtomicReference lets the lambda replace its choice. Objects.equals compares the Long
        // value with the boxed buId, so ids match by value.
        adminOrgEmpMap.forEach((orgId, candidateExp) -> {
            if (Objects.equals(orgBuIdMapping.get(orgId), buId)) {
                if (otherEffectiveExp.get() == null) {
                    // The chosen relation is re-queried so the entity service gets more fields
                    // than the attachment query loaded.
                    otherEffectiveExp.set(reloadEmpExp(candidateExp));
                } else if (otherEffectiveExp.get().getDate("startdate").before(candidateExp.getDate("startdate"))) {
                    otherEffectiveExp.set(reloadEmpExp(candidateExp));
                }
            }
        });
        logger.info("other-effective-emp:{}", otherEffectiveExp.get());
        // 如果没有其它在职的兼职，所有档案都作废
        if (Objects.isNull(otherEffectiveExp.get())) {
            // With no other in-service relation in the unit every active file is invalidated and
            // queued for the save below.
            Arrays.stream(talentFiles).forEach(talentFile -> {
                entityService.invalidFile(talentFile);
                talentFileColl.add(talentFile);
            });
        } else {
            //找到了本业务单元的其他兼职，并生成版本
            entityService.setExpDy(otherEffectiveExp.get());
            // Another live relation takes over: the files are re-versioned from it instead of
            // being closed.
            entityService.handleSameBuPartTime(talentFiles, false);
        }
        // 保存、提交 档案保单
        return entityService.saveTalentFile();
    }

    /**
     * Reads the relation by id with the wider field list needed to rebuild a file version; the
     * result is whatever the HR service returns for that filter.
     */
    private DynamicObject reloadEmpExp(DynamicObject candidateExp) {
        return hrService.empPosOrgRelQueryOneByQFilter("id,adminorg,company,position,stdposition,isprimary,employee,depemp,"
                        + "cmpemp,person,job,businessstatus,startdate,apositiontype",
                new QFilter[]{new QFilter("id", "=", candidateExp.getLong("id"))});
    }

    /**
     * 离职 员工档案下线处理
     */
    public ApiResult terminateFile(Object oldEmployeeId, DynamicObject empEnDy) {
        logger.info("oldEmployeeId:{}", oldEmployeeId);
        // All files of the employee are loaded, active or not.
        DynamicObject[] fileDys = talentFileRepository.query(
            "id,datastatus,modifier,modifytime,bsled,brled,laborreltype,laborrelstatus",
            new QFilter[]{new QFilter("employee", "=", oldEmployeeId)});
        // Only a lack of any active file short-circuits; a single active file lets the whole set
        // through.
        boolean hasActiveFile = Arrays.stream(fileDys).anyMatch(item -> "1".equals(item.getString("datastatus")));
        if (!hasActiveFile) {
            return ApiResult.success(ResManager.loadKDString("没有此员工相关档案信息或者此员工已经失效所有档案，请勿重复推送！", "TalentFileDomainService_1", "tdc-tlmg-mservice", new Object[0]));
        }
        TalentFileEntityService entityService = new TalentFileEntityService();
        // Employee info is set before invalidation; expireFile skips this step.
        entityService.setEmpEnDy(empEnDy);
        // Every loaded file is invalidated, including ones already inactive.
        Arrays.stream(fileDys).forEach(entityService::invalidFile);

        // Written straight through the repository, not through the entity service's save.
        talentFileRepository.updateDatas(fileDys);
        return ApiResult.success(ResManager.loadKDString("处理成功", "TalentFileDomainService_2", "tdc-tlmg-mservice", new Object[0]));

    }

    /**
     * 批量失效
     * 批量查询员工档案
     * 批量修改员工档案数据
     *
     * @param employeeIdSet 员工id集合
     * @return Set<Long> 失效档案对应的员工id
     */
    public Set<Long> expireFile(Set<Long> employeeIdSet) {
        // Only active files are loaded, so inactive ones are not touched again.
        DynamicObject[] fileDys = talentFileRepository.query(
            "id,datastatus,modifier,modifytime,bsled,brled,employee",
            new QFilter[]{new QFilter("employee", "in", employeeIdSet), new QFilter("datastatus", "=", "1")});

        // The result lists only employees that had an active file. Example: input {1,2,3} with
        // active files for 1 and 3 returns {1,3}.
        Set<Long> expiredEmployeeIds = Arrays.stream(fileDys).map(o -> o.getLong("employee.id")).collect(Collectors.toSet());
        // 批量失效所有人才档案
        TalentFileEntityService entityService = new TalentFileEntityService();

        Arrays.stream(fileDys).forEach(entityService::invalidFile);

        talentFileRepository.updateDatas(fileDys);
        return expiredEmployeeIds;
    }


    public void geneTalentFileMultiThread(Map<Long,Map<String, Object>> employeeInfoMap,
                                                 Map<Long, DynamicObject> empJobDyMap,
                                                 Map<Long, List<DynamicObject>> expDyMap,
                                                 Map<Long, Map<Long,List<Long>>> buIdMap,
                                                 ExecutorService executorService,
                                          long threadId){
        // Both flags are reset first so a "1" left by an earlier run with the same threadId does
        // not stop producers or mark an error.
        ihrAppCache.put("tlmg_talentfile_is_product_finish"+ threadId, "0");
        ihrAppCache.put("tlmg_talentfile_is_insert_exception"+ threadId, "0");
        long startTime = System.currentTimeMillis();
        TalentFileEntityService entityService = new TalentFileEntityService();
        logger.info("init talentfile insert data start...");
        // The save task starts before any producer task and gets the same two queues the producers
        // fill.
        Future<String> saveFuture = entityService.saveTalentFileFromBlockingQueue(RequestContext.get(), talentFileBlockingQueue, talentFileAttBlockingQueue, threadId);
        logger.info("init talentfile combine start...");
        List<CompletableFuture<Integer>> completableFutures = geneTalentDyMultiThread(expDyMap, employeeInfoMap, empJobDyMap,buIdMap,executorService, threadId);
        try{
            // Waits for every producer; each future was wrapped with exceptionally, so a failed
            // task yields 0 here instead of breaking the join.
            completableFutures.stream().map(CompletableFuture::join).collect(Collectors.toList());
            logger.info("init talentfile package data cost time :{}", System.currentTimeMillis() - startTime);
            // The finish flag turns "1" only after every producer future has completed.
            ihrAppCache.put("tlmg_talentfile_is_product_finish"+ threadId, "1");
            // Blocks until the save task ends; its result "1" means success.
            String saveReturn = saveFuture.get();
            if("1".equals(saveReturn)){
                logger.info("init talentfile insert data success and cost time :{}", System.currentTimeMillis() - startTime);
            }else {
                // Any other result raises the insert-exception flag for this threadId.
                ihrAppCache.put("tlmg_talentfile_is_insert_exception"+ threadId, "1");
                logger.info("init talentfile insert exception data failed and cost time :{}", System.currentTimeMillis() - startTime);
            }
        }catch (InterruptedException | ExecutionException e){
            // Reached on interruption or a failed save task; the thread's interrupt status is set
            // in both cases.
            Thread.currentThread().interrupt();
            logger.error(e);
        }
    }

    /**
     * 生成并处理人才档案的多线程方法（初始化用
     * @param expDyMap 兼职关系的map
     * @param employeeInfoMap 雇佣关系的map
     * @param empJobDyMap 任职经历的map
     * @param buIdMap 业务单元的map
     * @param executorService 线程池
     */
    private List<CompletableFuture<Integer>> geneTalentDyMultiThread(Map<Long, List<DynamicObject>> expDyMap,
                                                         Map<Long,Map<String, Object>> employeeInfoMap,
                                                         Map<Long, DynamicObject> empJobDyMap,
                                                         Map<Long, Map<Long,List<Long>>> buIdMap,
                                                         ExecutorService executorService, long threadId){


        logger.info("init talentfile package talentfile start...");
        List<CompletableFuture<Integer>> completableFutureList = new ArrayList<>();
        // Captured on the calling thread and copied into each worker, because pool threads do not
        // carry the caller's context.
        RequestContext rc = RequestContext.get();
        AtomicInteger expCount = new AtomicInteger();
        logger.info("init talentfile package talentfile expDyMap count :{}" , expDyMap.size());
        // Sums relations over all employees to size one batch id request.
        expDyMap.forEach((empId, expDyList) -> expCount.addAndGet(expDyList.size()));
        long getPkIdStartTime = System.currentTimeMillis();
        // Each task pops two ids, so this count can run short. Example: employees with 1, 1 and 2
        // relations get 4 ids, while 3 tasks need 6, so the last task generates its own pair.
        long[] idArr = createPkId(expCount.get());
        logger.info("init talentfile package talentfile batch get pkId cost time :{}", System.currentTimeMillis() - getPkIdStartTime);
        // 预先准备要用的业务主键id,sourceVid
        List<Long> idList = new ArrayList<>(idArr.length);
        Arrays.stream(idArr).forEach(idList::add);
        Stack<Long> pkIds = new Stack<>();
        pkIds.addAll(idList);
        logger.info("init talentfile package talentfile pkIds count :{}", pkIds.size());

        List<Long> empIds = new ArrayList<>(expDyMap.keySet());
        for(int i = 0;i < empIds.size();i++ ){
            Long empId = empIds.get(i);
            // Checked only when a task is about to be submitted; tasks already queued on the
            // executor keep running.
            if("1".equals(ihrAppCache.get("tlmg_talentfile_is_insert_exception"+ threadId, String.class))){
                logger.error("init talentfil stop when insert data exception");
                break;
            }
            // Runs on the caller's executor.
            CompletableFuture<Integer> completableFuture = CompletableFuture.supplyAsync(() -> {
                 // 设置请求上下文
                RequestContext.copyAndSet(rc);
                long boId;
                long sourceVId;
                // Every task takes two ids from the shared stack, one as boid and one as
                // sourcevid. This happens even on the multi-relation path, which does not use
                // them. Once fewer than two remain, a fresh pair is generated, so a task never
                // pops from an empty stack: the check and the pops hold the stack's lock.
                synchronized (pkIds) {
                    if(pkIds.isEmpty() || pkIds.size() < 2){
                        long[] newPkIds = createPkId(2);
                        boId = newPkIds[0];
                        sourceVId = newPkIds[1];
                    }else {
                        boId = pkIds.pop();
                        sourceVId = pkIds.pop();
                    }
                }
                List<DynamicObject> expDyList = expDyMap.get(empId);
                // 单任职
                if(expDyList.size() == 1){
                    DynamicObject expDy = expDyList.get(0);
                    // buIdMap is keyed by person id, while employeeInfoMap and empJobDyMap below
                    // are keyed by employee id.
                    Map<Long,List<Long>> idMapping = buIdMap.get(expDy.getLong("person"));
                    AtomicReference<Long> buId = new AtomicReference<>(0L);
                    // Keeps whichever entry is iterated last, so with several units the pick
                    // depends on the map's iteration order. A person missing from buIdMap leaves
                    // idMapping null, and forEach then throws into the exceptionally handler.
                    idMapping.forEach((mappedBuId,adminOrgIds) ->{
                                buId.set(mappedBuId);
                            }
                    );
                    // An empty mapping or a mapped unit of 0 leaves buId at 0, and the employee is
                    // skipped.
                    if(buId.get() == 0){
                        logger.info("init talentfile buId == 0,person:{},idMapping:{}",expDy.getLong("person"),idMapping);
                        return 0;
                    }
                    productTalentFileAndTalentFileAttSingleExp(expDy,employeeInfoMap.get(expDy.getLong("employee")),empJobDyMap.get(expDy.getLong("employee")),buId.get(),boId,sourceVId);
                }else {
                    // The whole group is mapped by the first relation's person.
                    Map<Long,List<Long>> idMapping = buIdMap.get(expDyList.get(0).getLong("person"));
                    productTalentFileAndTalentFileAttMultiExp(expDyList,employeeInfoMap,empJobDyMap,idMapping);
                }
                return 0;
                        }
                    , executorService).exceptionally(ex -> {
                // Logs the employee, its relations and unit mapping, then returns 0 so one
                // employee's failure does not stop the others.
                logger.error("init talent file empId:{},expDy:{},buId:{},error message:{}", empId, expDyMap.get(empId), buIdMap.get(expDyMap.get(empId).get(0).getLong("person")), ex.getMessage(),ex);
                return 0;  // 发生异常时返回 0
            });
            completableFutureList.add(completableFuture);
            // i is the zero-based index of the employee just submitted.
            logger.info("init talent file deal exp count:{},completableFutureList size:{}",i,completableFutureList.size());
        }
        return completableFutureList;
    }

    /**
     * Asks the ORM for count new long ids registered under the talent file entity.
     */
    private long[] createPkId(int count){
            return ORM.create().genLongIds("tlmg_talentfile", count);
    }


    /**
     * 处理一个业务单元，单个兼职关系的情况
     * @param expDy 兼职关系
     * @param employeeInfoMap 雇佣关系
     * @param empJobDy 任职经历
     * @param buId 业务单元
     * @param boId bs编码
     * @param sourceVId 原始版本id
     */
    public void productTalentFileAndTalentFileAttSingleExp(DynamicObject expDy,Map<String, Object> employeeInfoMap,DynamicObject empJobDy,long buId,long boId,long sourceVId){
        // A new entity service per call, since the method runs concurrently on pool threads.
        TalentFileEntityService entityService = new TalentFileEntityService();
        // Loads the relation, employee info, job and unit into the service before any build call
        // uses them.
        entityService.setBuildNeedInit(expDy,employeeInfoMap,empJobDy,buId);
        // 生成当前版本 档案
        DynamicObject talentFileDy = talentFileRepository.generateEmptyDynamicObject();
        // 插入人才档案dy
        entityService.buildTalentFileDy2BlockingQueue(talentFileDy,talentFileBlockingQueue,boId,sourceVId);
        // 生成历史版本 档案
        entityService.copyTalentFileDyMultiThread(talentFileDy, talentFileDy.getLong("sourcevid"),talentFileBlockingQueue);
        // 生成档案任职信息dy
        entityService.buildTalentFileAttDy2BlockingQueue(talentFileDy,expDy,talentFileAttBlockingQueue);
    }

    /**
     * 处理一个业务单元，多个兼职关系的情况
     * @param expDyList 兼职列表
     * @param employeeInfoMap 雇佣关系的map,
     * @param empJobDyMap 任职经历map
     * @param idMapping key为buId，value为下属的兼职关系的adminOrgId
     */
    public void productTalentFileAndTalentFileAttMultiExp(List<DynamicObject> expDyList, Map<Long,Map<String, Object>> employeeInfoMap, Map<Long, DynamicObject> empJobDyMap, Map<Long,List<Long>> idMapping){
        logger.info("gene MultiExp :{}", expDyList);
        // One service serves every unit; setBuildNeedInit reloads its inputs per unit before each
        // build.
        TalentFileEntityService entityService = new TalentFileEntityService();
        List<DynamicObject> talentFiles = Lists.newArrayList();
        idMapping.forEach((buId, adminOrgIds) -> {
            // The return only skips this map entry; later units are still processed.
            if(buId == 0){
                logger.info("init talentfile buId == 0,idMapping:{}",idMapping);
                return;
            }
            // A relation belongs to the unit when its adminorg is in that unit's org list.
            List<DynamicObject> expList = expDyList.stream()
                    .filter(expDy -> adminOrgIds.contains(expDy.getLong("adminorg")))
                    .collect(Collectors.toList());
            // Primary relation first; otherwise the latest startdate. Example: two part-time
            // relations starting in May and August give the August one.
            DynamicObject expDy = expList.stream()
                    .filter(value -> HRStringUtils.equals(value.getString("isprimary"), "1"))
                    .findFirst().orElse(null);
            if(Objects.isNull(expDy)){
                expDy = expList.stream()
                        .max(Comparator.comparing(exp -> exp.getDate("startdate").getTime()))
                        .orElse(null);
            }
            if(!Objects.isNull(expDy)){
                entityService.setBuildNeedInit(expDy,employeeInfoMap.get(expDy.getLong("employee")),empJobDyMap.get(expDy.getLong("employee")),buId);
                DynamicObject talentFileDy = talentFileRepository.generateEmptyDynamicObject();
                // Ids are generated one at a time here, so the pair popped for this task in
                // geneTalentDyMultiThread goes unused.
                long boId = ORM.create().genLongId("tlmg_talentfile");
                long sourceVId =  ORM.create().genLongId("tlmg_talentfile");
                // 插入人才档案dy
                entityService.buildTalentFileDy2BlockingQueue(talentFileDy,talentFileBlockingQueue,boId,sourceVId);
                // 生成历史版本 档案
                entityService.copyTalentFileDyMultiThread(talentFileDy, talentFileDy.getLong("sourcevid"),talentFileBlockingQueue);
                // Only current-version files are collected for attachments; history copies get
                // none here.
                talentFiles.add(talentFileDy);
            }else {
                logger.info("init talentfile product talenfile multi exp but cannot generate talentfile:{}",expDyList);
            }
        });
        // Every relation is attached to every file built. Example: 2 relations and 2 units give 4
        // attachment rows.
        expDyList.forEach(expDy -> {
                    talentFiles.forEach(talentFile -> {
                        entityService.buildTalentFileAttDy2BlockingQueue(talentFile,expDy,talentFileAttBlockingQueue);
                    });
                }
        );
    }



    /** 调动 时：
     * 修改入参，处理当前版本的人才档案，与人才档案兼职信息
     * 新增历史版本的人才档案与人才档案兼职信息，以保留历史
     * @param talentFileId 员工档案的业务主键
     * @param adminOrgId 行政组织ID
     * @param empGroupId 员工组ID
     */
    public void update(long talentFileId, long adminOrgId, long empGroupId){
        // 获取新的业务主键id,作为 ‘要更新的数据’（要调动的员工档案）的 sourcevid
        long newHisTalentFileId = ORM.create().genLongId("tlmg_talentfile");

        // This copy becomes the new history row; the current row is loaded again separately below.
        DynamicObject oldTalentFileDO = talentFileRepository.loadSingle(talentFileId);
        DynamicObject newHisTalentFileDO =  talentFileRepository.generateEmptyDynamicObject();

        // 构造新的历史版本人才档案
        // 复制旧的人才档案数据到新的
        HRDynamicObjectUtils.copy(oldTalentFileDO, newHisTalentFileDO);
        // 修改新的历史数据中特殊字段，id、是否当前版本、创建时间、创建人、修改时间、修改人、行政组织、员工组、源版本id
        newHisTalentFileDO.set("id", newHisTalentFileId);
        // The new history row is non-current and has sourcevid 0.
        newHisTalentFileDO.set("iscurrentversion", "0"); // 0历史版本
        newHisTalentFileDO.set("createtime", new Date());
        newHisTalentFileDO.set("creator_id", RequestContext.get().getCurrUserId());
        newHisTalentFileDO.set("modifier_id", RequestContext.get().getCurrUserId());
        newHisTalentFileDO.set("modifytime", new Date());
        newHisTalentFileDO.set("affiliateadminorg_id", adminOrgId);
        newHisTalentFileDO.set("empgroup_id", empGroupId);
        newHisTalentFileDO.set("sourcevid", 0L);
        logger.info("newHisTalentFileDO:{}", newHisTalentFileDO.toString());


        // 修改当前版本的人才档案信息
        // 即 要传入的人才档案数据
        DynamicObject newTalentFileDO = talentFileRepository.loadSingle(talentFileId);
        // The current row keeps its id and gets the new org and group.
        newTalentFileDO.set("affiliateadminorg_id", adminOrgId);
        newTalentFileDO.set("empgroup_id", empGroupId);
        newTalentFileDO.set("id", talentFileId);
        // 保存旧的sourcevid
        long sourceVId = newTalentFileDO.getLong("sourcevid");
        // The current row now points at the new history row. Example: current C pointing at H1
        // ends pointing at new H2, a copy of C, while H1 is marked invalid.
        newTalentFileDO.set("sourcevid", newHisTalentFileId);
        newTalentFileDO.set("modifier_id", RequestContext.get().getCurrUserId());
        newTalentFileDO.set("modifytime", new Date());


        // 修改旧的历史版本信息中，数据状态-已失效、最后修改人-当前用户、最后修改时间、失效时间
        DynamicObject oldHisTalentFileDO = talentFileRepository.loadSingle(sourceVId);
        // Loaded through the current row's old sourcevid, the history row being replaced.
        long oldHisTalentFileId = oldHisTalentFileDO.getLong("id");
        // Marks the replaced history row invalid and ends its validity now through bsled.
        oldHisTalentFileDO.set("datastatus", "2"); // 2-已失效
        oldHisTalentFileDO.set("modifier_id", RequestContext.get().getCurrUserId());
        oldHisTalentFileDO.set("modifytime", new Date());
        oldHisTalentFileDO.set("bsled", new Date());


        // 构造新的历史版本的兼职信息
        QFilter qFilter = new QFilter("talentfile", "=", oldHisTalentFileId);
        QFilter[] qFilters = {qFilter};
        // Attachments of the replaced history row are copied onto the new one with fresh ids.
        DynamicObject[] oldHisAttDOs = talentFileAttRepository.loadDynamicObjectArray(qFilters);
        DynamicObjectCollection newHisAttColl = new DynamicObjectCollection();
        Arrays.stream(oldHisAttDOs).forEach(oldHisAttDO -> {
            DynamicObject newDOAtt = talentFileAttRepository.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(oldHisAttDO, newDOAtt);
            newDOAtt.set("id", ORM.create().genLongId("tlmg_talentfileatt"));
            // Linked to the in-memory history object, which is saved in the same transaction.
            newDOAtt.set("talentfile", newHisTalentFileDO);
            newHisAttColl.add(newDOAtt);
        });

        // All four writes share one transaction. On any exception the transaction is rolled back
        // and the exception goes on to the caller.
        TXHandle txhandle = TX.required();
        try{
            // 修改新的历史版本、当前版本、旧版本的人才档案、新的历史版本兼职经历信息
            talentFileRepository.updateDataOne(newTalentFileDO);
            talentFileRepository.updateDataOne(oldHisTalentFileDO);
            // Inserted with saveOne because it is a new row; the other two already exist and are
            // updated.
            talentFileRepository.saveOne(newHisTalentFileDO);
            talentFileAttRepository.save(newHisAttColl);
        }catch (Exception exc){
            logger.error(exc);
            txhandle.markRollback();
            throw exc;
        }finally {
            // Closed in finally so the transaction ends whether the writes succeed or fail.
            txhandle.close();
        }
    }
    public DynamicObject queryOriginalOneById(String selectProperties,long talentFileId){
        return talentFileRepository.queryOriginalOne(selectProperties, talentFileId);
    }
    public DynamicObject[] query(String selectProperties,QFilter[] qFilters){
        return talentFileRepository.query(selectProperties,qFilters);
    }
    public DynamicObject[] queryOriginalArray(String selectProperties,QFilter[] qFilters){
        return talentFileRepository.queryOriginalArray(selectProperties,qFilters);
    }
    /**
     * ALGO_KEY, the class name, is passed as the algo key for the returned DataSet.
     */
    public DataSet queryDataSet(String selectProperties,QFilter[] qFilters,String orderBys,int top){
        return talentFileRepository.queryDataSet(ALGO_KEY,selectProperties,qFilters,orderBys,top);
    }
    public DynamicObject[] loadDynamicObjectArray(QFilter[] qFilters){
        return talentFileRepository.loadDynamicObjectArray(qFilters);
    }
    /**
     * Builds a map from the external service's result maps, read by "adminOrgId" and "hrBuId"; if
     * an org appears twice the later entry wins, and an empty or missing result gives an empty
     * map.
     */
    public Map<Long, Long> batchGetAdminOrg2BuMap(List<Long> adminOrgIds) {
        Map<Long,Long> adminOrgBuMap = new HashMap<>();
        List<Map<String, Long>> hrBuByBusinessTypeList =  externalService.getHrBuByBusinessType(adminOrgIds);
        // 判空处理
        if (CollectionUtils.isEmpty(hrBuByBusinessTypeList)){
            return adminOrgBuMap;
        }
        hrBuByBusinessTypeList.forEach(resultMap -> {
            adminOrgBuMap.put(resultMap.get("adminOrgId"), resultMap.get("hrBuId"));
        });
        return adminOrgBuMap;
    }
    /**
     * Same call as queryOriginalArray, under another name.
     */
    public DynamicObject[] onlyQueryFieldsByFilter(String selectFields, QFilter[] qFilters){
        return talentFileRepository.queryOriginalArray(selectFields,qFilters);
    }

    /**
     * 员工职务事件后，更新档案中的职级及职等信息
     * @param employee 员工
     * @param empJobDy 任职信息
     */
    public void updateEmpJob(Object employee, DynamicObject empJobDy) {
        QFilter qFilterId = new QFilter("employee", "=", employee);
        QFilter qFilterStatus = new QFilter("datastatus", "=", "1");
        QFilter[] qFilters = {qFilterId, qFilterStatus};

        // Only active files are updated, across every org the employee has.
        DynamicObject[] fileDys = talentFileRepository.query(
                "id,datastatus,modifier,modifytime,joblevel,jobgrade,employee,org,job",
                qFilters);
        Arrays.stream(fileDys).forEach(talentFile -> {
            //modifier,modifytime
            talentFile.set("modifier", RequestContext.get().getCurrUserId());
            talentFile.set("modifytime", new Date());
            //joblevel,jobgrade
            talentFile.set("joblevel", empJobDy.get("joblevel"));
            talentFile.set("jobgrade", empJobDy.get("jobgrade"));
        });
        // All changed files are written back in one batch update.
        talentFileRepository.updateDatas(fileDys);
    }
}
