/*
 * Calls other HR platform modules and reads their entities on behalf of the talent module. It
 * makes remote calls for HR business units, employee attachments, policies, the rule engine and
 * view deletion, and queries person, education, organization, job and labor-relation data
 * directly. The three batch query methods share one flow: below 100000 IDs they run a single
 * query. Otherwise they split the IDs into at most batchCount partitions, run each partition on
 * the shared pool with the caller's request context copied in, wait for all of them and
 * concatenate the results. The policy, rule-engine and view calls catch and log failures and
 * return null or nothing instead of throwing.
 */
package kd.tdc.tlmg.bussiness.application.external;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * @Description: 外部扩展接口类
 */
public class ExternalApplicationService {
    private static final Log logger = LogFactory.getLog(ExternalApplicationService.class);
    /**
     * Sent as the only business type for every organization in getHrBuByBusinessType.
     */
    private static final long TALENT_BUSINESS_FIELD = 106010L;
    /**
     * 业务对象：员工
     */
    private static final long BUSINESS_FIELD = 1180L;


    private static final HRBaseServiceHelper HBSS_LABOR_REL_STATUS_HELPER = new HRBaseServiceHelper("hbss_laborrelstatus");
    private static final HRBaseServiceHelper HBSS_COLLEGE_HELPER = new HRBaseServiceHelper("hbss_college");
    private static final HRBaseServiceHelper HBJM_JOB_LEVEL_HELPER = new HRBaseServiceHelper("hbjm_joblevelhr");
    private static final HRBaseServiceHelper HBJM_JOB_GRADE_HELPER = new HRBaseServiceHelper("hbjm_jobgradehr");
    private static final HRBaseServiceHelper HRPI_PERNON_HELPER = new HRBaseServiceHelper("hrpi_pernontsprop");
    private static final HRBaseServiceHelper HRPI_EDU_HELPER = new HRBaseServiceHelper("hrpi_pereduexp");
    /**
     * These two filter instances are shared by every person and education query, including those
     * run on worker threads. They keep only rows whose iscurrentversion and datastatus both equal
     * "1".
     */
    private static final QFilter isCurrentVersionQFilter = new QFilter("iscurrentversion", "=", "1");
    private static final QFilter dataStatusQFilter = new QFilter("datastatus", "=", "1");

    /**
     * One pool is shared by all batch tasks of listAgeByPerson, listEduByPerson and
     * listBatchPropEmployeeAttach, so none of them run on the common ForkJoin pool.
     */
    private static final ExecutorService executorService =
            ThreadPools.newCachedExecutorService("TLMG_ExternalApplicationServiceExecutorService", 1000, 1000);
    //根据人员ID批量查询时 人员ID分批数量限值
    private static final int BATCH_PERSON_ID_SIZE = 100000;
    //根据员工ID批量查询时 员工ID分批数量限值
    private static final int BATCH_EMPLOYEE_ID_SIZE = 100000;

    /**
     * 获取用工关系时调用组织关系
     *
     * @param orgId     组织id  必填
     * @param personId  人员id  必填
     * @param perGroupId  人事事务组（员工) 必填
     * @return 返回
     */
    public Map<String,Object> getHRBUFromManageEmpStrategy(Long orgId, Long personId, Long perGroupId){
        //根据管控策略获取hr业务单元，默认用员工人员业务对象，人员为必填
        Map<String,Object> map = (Map)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService",
                "getHrbuFromManageEmpStrategy", new Object[] { orgId,personId,BUSINESS_FIELD,perGroupId });
        // The remote map is logged and returned unchanged. The business object argument is always
        // the fixed BUSINESS_FIELD, whatever the caller passes.
        logger.info("IHRCSStrategyService-->getHrbuFromManageEmpStrategy" +
                                    " input orgId:{},personId:{},perGroupId:{},output map:{}",
                                    orgId,personId,perGroupId,map);
        return map;
    }

    /**
     * 多业务组织同时查询业务单元
     *
     * @param orgIdList   组织id  必填
     * @return 返回
     */
    public List<Map<String, Long>> getHrBuByBusinessType( List<Long> orgIdList){
        List<Map<String, Long>> resultList = new ArrayList<>();
        // Null or empty input returns an empty list without calling the remote service.
        if (CollectionUtils.isEmpty(orgIdList)){
            return resultList;
        }
        long startTime = System.currentTimeMillis();
        //业务单元业务类型
        Map<Long, Set<Long>> orgId2BusinessType = new HashMap<>();
        Set<Long>  businessFieldSet = new HashSet<>();
        businessFieldSet.add(TALENT_BUSINESS_FIELD);
        // Every organization maps to the same set instance holding only TALENT_BUSINESS_FIELD, so
        // all organizations are queried for that one business type.
        orgIdList.forEach(orgId -> orgId2BusinessType.put(orgId,businessFieldSet));
        Long businessObjectId = 1010L;
        // The remote result replaces the empty list, so the caller receives exactly what the
        // service returns.
        resultList = (List<Map<String, Long>> ) HRMServiceHelper.invokeHRMPService("hrcs","IHRCSStrategyService",
                                                "getHrBuByBusinessType",new Object[] {orgId2BusinessType,businessObjectId});
        logger.info("IHRCSStrategyService-->getHrBuByBusinessType " +
                            "input orgId2BusinessType:{},businessObjectId:{},orgIdList:{},output list:{}",
                            orgId2BusinessType,businessObjectId,orgIdList,resultList);
        logger.info("IHRCSStrategyService-->getHrBuByBusinessType cost time:{}",System.currentTimeMillis() - startTime);
        return resultList;
    }

    /**
     * 根据人员ID查询年龄
     *
     * @param personIds   人员ID  必填
     * @param selectProps 返回的字段  必填
     * @param batchCount 分批数量  必填
     * @return 返回
     */
    public DynamicObjectCollection listAgeByPerson(Set<Long> personIds, String selectProps,int batchCount ){
        long startTime = System.currentTimeMillis();
        int personIdSize = personIds.size();
        // The threshold is strict: 99999 IDs take one query, while 100000 or more take the
        // parallel path. batchCount is only read on the parallel path.
        if (personIdSize < BATCH_PERSON_ID_SIZE){
            QFilter[] qFilters = new QFilter[]{
                    new QFilter("person", "in", personIds),
                    isCurrentVersionQFilter,
                    dataStatusQFilter
            };
            DynamicObjectCollection dynamicObjectCollection = HRPI_PERNON_HELPER.queryOriginalCollection(selectProps, qFilters);
            logger.warn("listAgeByPerson return result size {} ,cost time :{}",dynamicObjectCollection.size(),System.currentTimeMillis() - startTime);
            return dynamicObjectCollection;
        }
        long newArrayStartTime = System.currentTimeMillis();
        List<Long> perIdList = Lists.newArrayList(personIds);
        logger.warn("newArrayStartTime cost time :{}",System.currentTimeMillis() - newArrayStartTime);
        // Adding one keeps the number of partitions at or below batchCount. For example, 250000
        // IDs with batchCount 10 gives a size of 25001, so partition yields nine lists of 25001
        // and one of 24991. Without the +1, 100001 IDs would give a size of 10000 and an eleventh
        // list holding one ID. batchCount must be positive, because zero throws
        // ArithmeticException.
        int batchPersonIdSize = (personIdSize/batchCount) + 1;
        //根据人员ID分批
        List<List<Long>> batchPersonIdList = Lists.partition(perIdList, batchPersonIdSize);
        List<CompletableFuture<DynamicObjectCollection>> completableFutureList = new ArrayList<>(batchPersonIdList.size());
        logger.warn("listAgeByPerson batchPersonIdList.size():{},", batchPersonIdList.size());
        //主线程数据传递到异步线程
        RequestContext requestContext = RequestContext.getOrCreate();
        batchPersonIdList.forEach(personIdList ->{
            CompletableFuture<DynamicObjectCollection> completableFuture = CompletableFuture.supplyAsync(() -> {
                //拷贝主线程数据到异步线程
                RequestContext.copyAndSet(requestContext);
                QFilter[] batchFilters = new QFilter[]{
                        new QFilter("person", "in", personIdList),
                        isCurrentVersionQFilter,
                        dataStatusQFilter
                };
                long startTimeBatch = System.currentTimeMillis();
                DynamicObjectCollection batchResult = HRPI_PERNON_HELPER.queryOriginalCollection(selectProps, batchFilters);
                logger.warn("listAgeByPerson batch get cost time :{},personIdList.size:{},thread:{},result.size:{}",System.currentTimeMillis() - startTimeBatch,personIdList.size(),Thread.currentThread().getName(),batchResult.size());
                return batchResult;
            }, executorService);
            completableFutureList.add(completableFuture);
        });
        // join waits on the futures in submission order. If any batch throws, join raises
        // CompletionException here and no partial result is returned.
        List<DynamicObjectCollection> batchResults = completableFutureList.stream().map(CompletableFuture::join).collect(Collectors.toList());
        DynamicObjectCollection result = new DynamicObjectCollection();
        // Rows are appended batch by batch, so the output order follows the partition order, which
        // comes from the set's iteration order.
        batchResults.forEach(result::addAll);
        logger.warn("listAgeByPerson return result size {} ,cost time :{},",result.size(),System.currentTimeMillis() - startTime);
        return result;
    }

    /**
     * 查询学历
     *
     * @param personIds   人员ID  必填
     * @param selectProps 返回的字段  必填
     * @param qFilter 过滤条件
     * @param batchCount 分批数量  必填
     * @return 返回
     */
    public DynamicObjectCollection listEduByPerson(Set<Long> personIds, String selectProps,QFilter qFilter,int batchCount ){
        long startTime = System.currentTimeMillis();
        int personIdSize = personIds.size();
        // Uses the same threshold and batching as listAgeByPerson. The one difference is that the
        // caller's qFilter is added to the two standard filters on both paths.
        if (personIdSize < BATCH_PERSON_ID_SIZE){
            QFilter[] qFilters = new QFilter[]{
                    new QFilter("person", "in", personIds),
                    isCurrentVersionQFilter,
                    dataStatusQFilter,
                    qFilter
            };
            DynamicObjectCollection dynamicObjectCollection = HRPI_EDU_HELPER.queryOriginalCollection(selectProps, qFilters);
            logger.warn("listEduByPerson return result size {} ,cost time :{}",dynamicObjectCollection.size(),System.currentTimeMillis() - startTime);
            return dynamicObjectCollection;
        }
        List<Long> perIdList = Lists.newArrayList(personIds);
        // Same divide-and-add-one formula as listAgeByPerson, with the same requirement that
        // batchCount be positive.
        int batchPersonIdSize = (personIdSize/batchCount) + 1;
        //根据人员ID分批
        List<List<Long>> batchPersonIdList = Lists.partition(perIdList, batchPersonIdSize);
        List<CompletableFuture<DynamicObjectCollection>> completableFutureList = new ArrayList<>(batchPersonIdList.size());
        logger.warn("listEduByPerson batchPersonIdList.size():{},", batchPersonIdList.size());
        //主线程数据传递到异步线程
        RequestContext requestContext = RequestContext.getOrCreate();
        batchPersonIdList.forEach(personIdList ->{
            CompletableFuture<DynamicObjectCollection> completableFuture = CompletableFuture.supplyAsync(() -> {
                //拷贝主线程数据到异步线程
                RequestContext.copyAndSet(requestContext);
                long startTimeBatch = System.currentTimeMillis();
                QFilter[] batchFilters = new QFilter[]{
                        new QFilter("person", "in", personIdList),
                        isCurrentVersionQFilter,
                        dataStatusQFilter,
                        qFilter
                };
                DynamicObjectCollection batchResult = HRPI_EDU_HELPER.queryOriginalCollection(selectProps, batchFilters);
                logger.warn("listEduByPerson batch get cost time :{},personIdList.size:{},thread:{}.result.size:{}",System.currentTimeMillis() - startTimeBatch,personIdList.size(),Thread.currentThread().getName(),batchResult.size());
                return batchResult;
            }, executorService);
            completableFutureList.add(completableFuture);
        });
        List<DynamicObjectCollection> batchResults = completableFutureList.stream().map(CompletableFuture::join).collect(Collectors.toList());
        DynamicObjectCollection result = new DynamicObjectCollection();
        batchResults.forEach(result::addAll);
        logger.warn("listEduByPerson return result size {} ,cost time :{},",result.size(),System.currentTimeMillis() - startTime);
        return result;
    }

    /**
     * 批量获取员工附属信息
     *
     * @param employeeIds   员工ID  必填
     * @param selectProps 返回的字段  必填
     * @param attachEntityName 附属信息实体
     * @param batchCount 分批数量  必填
     * @return 返回
     */
    public List<Map<String, Object>> listBatchPropEmployeeAttach(List<Long> employeeIds, String selectProps,String attachEntityName,int batchCount ){
        long startTime = System.currentTimeMillis();
        int empIdSize = employeeIds.size();
        // Below the threshold, the whole ID list goes to one remote call. Above it, the caller's
        // list is partitioned directly, with no copy into a new list.
        if (empIdSize < BATCH_PERSON_ID_SIZE){
            List<Map<String, Object>> result = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIEmployeeService", "listBatchPropEmployeeAttachs",
                    new Object[] { employeeIds,selectProps,attachEntityName });
            logger.warn("listBatchPropEmployeeAttach return result size {} ,cost time :{},",result.size(),System.currentTimeMillis() - startTime);
            return result;
        }
        // 200000 employee IDs with batchCount 4 gives a size of 50001: three lists of 50001 and
        // one of 49997.
        int batchEmpIdSize = (empIdSize/batchCount) + 1;
        //根据员工ID分批
        List<List<Long>> batchEmpIdList = Lists.partition(employeeIds, batchEmpIdSize);
        List<CompletableFuture<List<Map<String, Object>>>> completableFutureList = new ArrayList<>(batchEmpIdList.size());
        //主线程数据传递到异步线程
        RequestContext requestContext = RequestContext.getOrCreate();
        batchEmpIdList.forEach(empIdList ->{
            CompletableFuture<List<Map<String, Object>>> completableFuture = CompletableFuture.supplyAsync(() -> {
                //拷贝主线程数据到异步线程
                RequestContext.copyAndSet(requestContext);
                long startTimeBatch = System.currentTimeMillis();
                // Each batch calls the same remote method with its own slice of IDs and the shared
                // selectProps and attachEntityName.
                List<Map<String, Object>> result = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi",
                        "IHRPIEmployeeService", "listBatchPropEmployeeAttachs",
                        new Object[] { empIdList,selectProps,attachEntityName });
                logger.warn("listBatchPropEmployeeAttach batch return result size {} ,cost time :{},thread:{}",
                        result.size(),System.currentTimeMillis() - startTimeBatch,Thread.currentThread().getName());
                return result;
            }, executorService);
            completableFutureList.add(completableFuture);
        });
        // A failed batch surfaces as CompletionException here. Otherwise, all batch lists are
        // merged into a new list in batch order.
        List<List<Map<String, Object>>> batchResults = completableFutureList.stream().map(CompletableFuture::join).collect(Collectors.toList());
        List<Map<String, Object>> result = new ArrayList<>(10);
        batchResults.forEach(result::addAll);
        logger.warn("listBatchPropPersonAttach return result size {} ,cost time :{},",result.size(),System.currentTimeMillis() - startTime);
        return result;
    }

    /**
     * 根据策略编码查策略
     */
    public DynamicObject queryPortraitPolicy(String number){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("brm_policy_edit");
        QFilter numberFilter = new QFilter("number", "=", number);
        // Only the id field is selected, so the returned object carries no other policy data.
        return serviceHelper.queryOne("id" , new QFilter[]{numberFilter});
    }

    /**
     * 根据策略编码和规则编码查规则
     */
    public DynamicObjectCollection queryPolicyRule(List<String> policyNumbers, List<String> ruleNumbers) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("brm_policy_edit");
        QFilter numberFilter = new QFilter("number", "in", policyNumbers);
        QFilter ruleNumberFilter = new QFilter("entryrulelist.rulenumber", "in", ruleNumbers);

        // Both filters apply together: policy number must be in policyNumbers, and rule entry
        // number must be in ruleNumbers.
        return serviceHelper.queryOriginalCollection("id,name,number,entryrulelist.id," +
                "entryrulelist.rulename,entryrulelist.rulenumber," +
                "entryrulelist.filtercondition," +
                "entryrulelist.filterresult",
            new QFilter[]{numberFilter, ruleNumberFilter});
    }

    /**
     * 新增策略
     */
    public Map<String,Object> addPolicy(Map<String, Object> policyParamsMap) {
        logger.info("ExternalApplicationService.addPolicy(): the params is {}", SerializationUtils.toJsonString(policyParamsMap));
        // Stays null when the remote call throws. The exception is logged by message only and not
        // rethrown, so callers must treat null as failure.
        Map<String,Object> result = null;
        try {
            result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm", "IBRMPolicyService", "addPolicy", new Object[]{policyParamsMap});
            logger.info("ExternalApplicationService.addPolicy(): request is success, result is: {}", SerializationUtils.toJsonString(result));
        }catch(Exception exp) {
            logger.error("ExternalApplicationService.addPolicy(): request is fail, error msg is: {}", exp.getMessage());
        }
        return result;
    }

    /**
     * 修改策略
     */
    public Map<String,Object> modifyPolicy(Map<String, Object> policyParamsMap) {
        logger.info("ExternalApplicationService.modifyPolicy(): the params is {}", SerializationUtils.toJsonString(policyParamsMap));
        // Same contract as addPolicy: null on any exception.
        Map<String,Object> result = null;
        try {
            result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm", "IBRMPolicyService", "modifyPolicy", new Object[]{policyParamsMap});
            logger.info("ExternalApplicationService.modifyPolicy(): request is success, result is: {}", SerializationUtils.toJsonString(result));
        }catch(Exception exp) {
            logger.error("ExternalApplicationService.modifyPolicy(): request is fail, error msg is: {}", exp.getMessage());
        }
        return result;
    }

    /**
     * 批量按照数字化策略编码修改策略及关联的规则
     */
    public Map<String, Object> batchModifyPolicy(List<Map<String, Object>> policyParamsMapList) {
        logger.info("ExternalApplicationService.batchModifyPolicy(): the params is {}", SerializationUtils.toJsonString(policyParamsMapList));
        // Same contract as addPolicy: the whole list is sent in one call, and any exception yields
        // null.
        Map<String,Object> result = null;
        try {
            result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm", "IBRMPolicyService", "batchModifyPolicy", new Object[]{policyParamsMapList});
            logger.info("ExternalApplicationService.batchModifyPolicy(): request is success, result is: {}", SerializationUtils.toJsonString(result));
        }catch(Exception exp) {
            logger.error("ExternalApplicationService.batchModifyPolicy(): request is fail, error msg is: {}", exp.getMessage());
        }
        return result;
    }

    /**
     * 调用策略规则引擎接口
     */
    public Map<String,Object> callRuleEngine(Map<String, Object> requestMap) {
        logger.info("ExternalApplicationService.callRuleEngine(): the params is {}", SerializationUtils.toJsonString(requestMap));
        // Same contract as addPolicy: any exception yields null, so callers cannot tell a failure
        // from a null response.
        Map<String,Object> responseMap = null;
        try {
            responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});
            logger.info("ExternalApplicationService.callRuleEngine(): request is success, result is: {}", SerializationUtils.toJsonString(responseMap));
        }catch(Exception exp) {
            logger.error("ExternalApplicationService.callRuleEngine(): request is fail, error msg is: {}", exp.getMessage());
        }
        return responseMap;
    }

    /**
     * 获取任职经历
     */
    public DynamicObject getEmpentrel(Long employeeId) {
        // Expects the remote service to return a map whose "id" is a Long. A null map throws
        // NullPointerException on the next line.
        Map<String, Object> empentrelInfo = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
            "hrpi", "IHRPIEmployeeService", "getEmpentrel", new Object[] { employeeId });
        Long empentrelId = (Long) empentrelInfo.get("id");
        HRBaseServiceHelper hrpiEmpentrel = new HRBaseServiceHelper("hrpi_empentrel");
        // The id from the remote call is used to load the full hrpi_empentrel record.
        return  hrpiEmpentrel.loadSingle(empentrelId);
    }

    /**
     * 根据组织ID，获取组织信息（通用的）
     */
    public DynamicObject getBosOrg(Long bosOrgId, String fields){
        HRBaseServiceHelper bosOrg = new HRBaseServiceHelper("bos_org");
        // Null or 0 skips the query and returns a freshly generated, empty bos_org object.
        if (bosOrgId == null || bosOrgId == 0L) {
            return bosOrg.generateEmptyDynamicObject();
        }
        // fields selects which properties the queried organization carries.
        return bosOrg.queryOne(fields, bosOrgId);
    }

    public void deleteView(String sceneNumber, String strSchemeId) {
        logger.info("ExternalApplicationService.deleteView(): sceneNumber is {}, schemeId is {}", sceneNumber, strSchemeId);
        // Failures are logged with message and stack trace, then swallowed. The caller gets no
        // signal whether the view was deleted.
        try {
            HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "deleteViewSaveOne", new Object[]{sceneNumber, strSchemeId});
            logger.info("ExternalApplicationService.deleteView(): request is success");
        }catch(Exception exp) {
            logger.error("ExternalApplicationService.deleteView(): request is fail, error msg is: {}", exp.getMessage());
            logger.error(exp);
        }
    }

    public void deleteScheme(String schemeNumber) {
        logger.info("ExternalApplicationService.deleteScheme(): schemeNumber is {}", schemeNumber);
        // Same swallow-and-log handling as deleteView.
        try {
            HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "deleteViewBeforeClose", new Object[]{schemeNumber});
            logger.info("ExternalApplicationService.deleteScheme(): request is success");
        }catch(Exception exp) {
            logger.error("ExternalApplicationService.deleteScheme(): request is fail, error msg is: {}", exp.getMessage());
            logger.error(exp);
        }
    }

    public void batchDeleteScheme(List<String> schemeNumbers) {
        logger.info("ExternalApplicationService.batchDeleteScheme(): schemeNumbers is {}", SerializationUtils.toJsonString(schemeNumbers));
        // The whole list is sent in one remote call, with the same swallow-and-log handling as
        // deleteView.
        try {
            HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "deleteViewByIds", new Object[]{schemeNumbers});
            logger.info("ExternalApplicationService.batchDeleteScheme(): request is success");
        }catch(Exception exp) {
            logger.error("ExternalApplicationService.batchDeleteScheme(): request is fail, error msg is: {}", exp.getMessage());
            logger.error(exp);
        }
    }

    public HRMServiceResult getOpenPortraitSettingShowParameter(Map<String, Object> customParamMap) {
        logger.info("ExternalApplicationService.getOpenPortraitSettingShowParameter(): params is {}", SerializationUtils.toJsonString(customParamMap));
        HRMServiceResult result = null;
        // Returns the service's HRMServiceResult, or null when the call throws.
        try {
            result = (HRMServiceResult) HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "configTalentPortrait", new Object[]{customParamMap});
            logger.info("ExternalApplicationService.batchDeleteScheme(): request is success, result is {}", SerializationUtils.toJsonString(result));
        }catch(Exception exp){
            logger.error("ExternalApplicationService.getOpenPortraitSettingShowParameter(): request is fail, error msg is: {}", exp.getMessage());
            logger.error(exp);
        }
        return result;
    }

    public List<Long> queryJobLevelIds(QFilter[] filters) {
        // Only id is selected, and the IDs keep the order in which the query returns them.
        DynamicObject[] dynamicObjects = HBJM_JOB_LEVEL_HELPER.query("id", filters);
        return Arrays.stream(dynamicObjects).map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    public DynamicObject queryCollege(String selectProperties, Object pk) {
        // pk is passed straight through as the primary key of the college record.
        return HBSS_COLLEGE_HELPER.queryOne(selectProperties, pk);
    }

    public List<Long> queryJobGradeIds(QFilter[] filters) {
        // Same pattern as queryJobLevelIds, on the job grade entity.
        DynamicObject[] dynamicObjects = HBJM_JOB_GRADE_HELPER.query("id", filters);
        return Arrays.stream(dynamicObjects).map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    public List<Long> queryLaborRelStatus() {
        // All three filters are fixed (labrelstatusprd.id equal to 1010L, enable "1", status "C"),
        // so every call returns the same set of IDs.
        DynamicObject[] dynamicObjects = HBSS_LABOR_REL_STATUS_HELPER.query("id",
                new QFilter[]{new QFilter("labrelstatusprd.id", "=", 1010L), new QFilter("enable", "=", "1"), new QFilter("status", "=", "C")});
        return Arrays.stream(dynamicObjects).map(o -> o.getLong("id")).collect(Collectors.toList());
    }
}
