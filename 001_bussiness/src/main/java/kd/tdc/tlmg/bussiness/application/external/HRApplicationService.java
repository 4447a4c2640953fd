/*
 * Wraps read-only lookups of HR person, employee, position, organization and resignation data,
 * some run as local entity queries through HRBaseServiceHelper and others as remote calls through
 * HRMServiceHelper. Most methods are single pass-throughs whose raw results go back to the caller,
 * in some cases narrowed to the first row or replaced by an empty map or list when nothing comes
 * back. queryPerFiles, queryQuitFiles and queryStaffInfo run the same query in one call when the
 * input id set is small. Once the set reaches a size threshold, they split it into id batches, run
 * each batch on the shared executor under the caller's RequestContext, wait for every batch and
 * merge the results. Apart from stateless helpers and the logger, the static executor is the only
 * state the methods share.
 */
package kd.tdc.tlmg.bussiness.application.external;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.tdc.tdcs.common.util.CommonUtils;
import kd.tdc.tlmg.common.constants.TlmgCommonConstants;

/**
 * 人力应用服务类
 */
public class HRApplicationService {

    /**
     * 人员任职信息
     */
    private static final HRBaseServiceHelper HRPI_EMPENTREL_HELPER = new HRBaseServiceHelper("hrpi_empentrel");

    /**
     * 人员岗位信息
     */
    private static final HRBaseServiceHelper HRPI_EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * 人员职级信息
     */
    private static final HRBaseServiceHelper HRPI_EMPJOBREL_HELPER = new HRBaseServiceHelper("hrpi_empjobrel");

    /**
     * 人员管理
     */
    private static final HRBaseServiceHelper HRPI_EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /**
     * 工作经历
     */
    private static final HRBaseServiceHelper HRPI_PREWORKEXP_HELPER = new HRBaseServiceHelper("hrpi_preworkexp");

    /**
     * 项目经历
     */
    private static final HRBaseServiceHelper HRPI_EMPPROEXP_HELPER = new HRBaseServiceHelper("hrpi_empproexp");

    /**
     * 培训经历
     */
    private static final HRBaseServiceHelper HRPI_EMPTRAINFILE_HELPER = new HRBaseServiceHelper("hrpi_emptrainfile");


    /**
     * Shared by the parallel paths of queryPerFiles, queryStaffInfo and queryQuitFiles, so batches
     * from concurrent callers all compete for the same named pool.
     */
    private static final ExecutorService executorService = ThreadPools.newCachedExecutorService("TLMG_HRApplicationServiceExecutorService",1000,1000);


    /**
     * Used twice by queryStaffInfo: sets below this size go in a single remote call, and larger
     * sets are cut into lists of exactly this many ids, with any remainder in the last list.
     */
    private static final int  BATCH_DB_IN_SIZE = 10000;


    private static final int  BATCH_QUERY_SIZE = 100000;

    /**
     * 岗位信息
     */
    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("hbpm_positionhr");

    /**
     * 岗位类型
     */
    private static final HRBaseServiceHelper POSITION_TYPE_HELPER = new HRBaseServiceHelper("hbpm_positiontype");

    /**
     * 人员服务
     */
    private static final String IHRPI_PERSON_SERVICE = "IHRPIPersonService";
    /**
     * 员工服务
     */
    private static final String IHRPI_EMPLOYEE_SERVICE = "IHRPIEmployeeService";

    /**
     * 人员信息应用
     */
    private static final String HRPI = "hrpi";

    private static final String DEFAULT_COMPANY_AGE = "0.0";
    /**
     * 调用log
     */
    private static final Log logger = LogFactory.getLog(HRApplicationService.class);
    /**
     * 最大查询量 10w
     */
    private static final int MAX_EXECUTE_SIZE = 100000;

    /**
     * 根据过滤条件查员工职级信息
     *
     * @param selectProperties 选择的字段
     * @param filters        过滤条件
     * @return 员工职级信息
     */
    public DynamicObject[] empJobLevelQueryByFilter(String selectProperties, QFilter[] filters) {
        // Returns every job-level relation row that passes all given filters, with only the named
        // fields loaded.
        return HRPI_EMPJOBREL_HELPER.queryOriginalArray(selectProperties, filters);
    }

    /**
     * 只查询一条记录
     * 根据过滤条件查员工职级信息
     *
     * @param selectProperties 选择的字段
     * @param filters        过滤条件
     * @return 员工职级信息
     */
    public DynamicObject empJobLevelQueryOne(String selectProperties, QFilter[] filters) {
        // Yields a single row even if several match the filters, so callers who need a particular
        // one must narrow the filters themselves.
        return HRPI_EMPJOBREL_HELPER.queryOne(selectProperties, filters);
    }

    /**
     * 根据员工岗位id查询一条记录
     */
    public DynamicObject empPosOrgRelQueryOne(String selectProperties, long empPosOrgRelId) {
        // Looks the position relation up by its primary key rather than by filters.
        return HRPI_EMPPOSORGREL_HELPER.queryOne(selectProperties, empPosOrgRelId);
    }

    /*
     * 根据过滤条件查询一条人员岗位信息
     * @param selectProperties      查询字段
     * @param filters    查询范围
     */
    public DynamicObject empPosOrgRelQueryOneByQFilter(String selectProperties, QFilter[] filters) {
        return HRPI_EMPPOSORGREL_HELPER.queryOne(selectProperties, filters);
    }

    /*
     * 根据过滤条件查询人员任职信息
     * @param selectProperties      查询字段
     * @param filters    查询范围
     * @return DynamicObject        查询出来的单条员工任职信息
     */
    public DynamicObject empEntRelQueryOneByFilter(String selectProperties, QFilter[] filters) {
        return HRPI_EMPENTREL_HELPER.queryOne(selectProperties, filters);
    }

    /*
     * 根据过滤条件查询人事档案(员工)信息
     * @param selectProperties      查询字段
     * @param filters    查询范围
     * @return DynamicObjectCollection        查询出来的员工信息
     */
    public DynamicObjectCollection employeeQueryByFilter(String selectProperties, QFilter[] filters) {
        return HRPI_EMPLOYEE_HELPER.queryOriginalCollection(selectProperties, filters);
    }

    /**
     * 根据条件查询人员岗位记录
     */
    public DynamicObject[] empPosOrgRelQueryByFilter(String selectProperties, QFilter[] filters, String orderBy) {
        // Same table and arguments as empPosOrgRelQueryOriginByFilter, but it goes through the
        // helper's query method instead of queryOriginalArray.
        return HRPI_EMPPOSORGREL_HELPER.query(selectProperties, filters, orderBy);
    }

    /**
     * 根据条件查询人员岗位记录
     *
     * @param selectProperties      字段
     * @param filters               查询条件
     * @param orderBy               排序
     * @return                      人员岗位记录
     */
    public DynamicObject[] empPosOrgRelQueryOriginByFilter(String selectProperties, QFilter[] filters, String orderBy) {
        return HRPI_EMPPOSORGREL_HELPER.queryOriginalArray(selectProperties, filters, orderBy);
    }

    /**
     * 根据条件查询人员工作经历
     */
    public DynamicObject[] preWorkInfoQueryByFilter(String selectProperties, QFilter[] filters, String orderBy) {
        return HRPI_PREWORKEXP_HELPER.queryOriginalArray(selectProperties, filters, orderBy);
    }

    /**
     * 根据条件查询人员项目经历
     */
    public DynamicObject[] projectInfoQueryByFilter(String selectProperties, QFilter[] filters, String orderBy) {
        return HRPI_EMPPROEXP_HELPER.queryOriginalArray(selectProperties, filters, orderBy);
    }

    /**
     * 根据条件查询人员培训经历
     */
    public DynamicObject[] trainInfoQueryByFilter(String selectProperties, QFilter[] filters, String orderBy) {
        return HRPI_EMPTRAINFILE_HELPER.queryOriginalArray(selectProperties, filters, orderBy);
    }

    /**
     * 根据员工ID和职级ID查询职级信息
     *
     * @param employeeId 员工ID
     * @param jobLevelId 职级ID
     * @return 职级Map信息
     */
    public Map<String, Object> getJobInfoByEmpAndJobId(Long employeeId, Long jobLevelId) {
        // Asks the employee service for job-level attachments of the one employee, restricted by a
        // joblevel filter equal to the given id.
        logger.info("HRApplicationService-->getJobInfo-->employeeIds:{},jobId:{}", employeeId, jobLevelId);
        // 调用职级接口
        List<Map<String, Object>> jobInfoMapList = (List) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_EMPLOYEE_SERVICE, "listBatchEmployeeAttachs",
                new Object[]{Collections.singletonList(employeeId), new QFilter("joblevel", QCP.equals, jobLevelId), "hrpi_empjobrel"});
        // A null or empty reply becomes a new empty map, so callers never get null here; if
        // several rows match, only the first is returned.
        if (CollectionUtils.isEmpty(jobInfoMapList)) {
            return new HashMap<>();
        }
        return jobInfoMapList.get(0);
    }

    /**
     * 调用hr接口：根据人员ID，查询人员信息及关联信息
     */
    public List<Map<String, Object>> listPersonAttachs(long personId, String metaString) {
        // Forwards the metaString unchanged as the attachment entity name, and returns the
        // service's list as is, null included.
        logger.info("ExternalService-->listPersonAttachs->personId:{},metaString:{}", personId, metaString);
        // 调用人员信息接口
        List<Map<String, Object>> resultList = (List) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE,
                "listPersonAttachs", new Object[]{personId, metaString});
        logger.info("ExternalService-->listPersonAttachs->personId:{},metaString:{}", personId, metaString);
        return resultList;
    }

    /**
     * 根据变动记录id查询人事变动详情
     *
     * @param chgRecordId 人事变动记录id
     * @return Map<String, Object>      查询结果
     */
    public Map<String, Object> getChgInfoDetailByRecordId(Long chgRecordId) {
        // Uses invokeBizService on the "hr" cloud and "hpfs" app, unlike the other remote calls,
        // which go through invokeHRMPService.
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSPersonChgService",
                "getChgInfoDetailByRecordId", new Object[]{chgRecordId});
    }

    /**
     * 人员联系方式
     */
    public Map<String, Object> getPersonContact(long personId) {
        // Reuses listPersonAttachs with the fixed entity "hrpi_percontact" and keeps only the
        // first contact row.
        logger.info("HRApplicationService-->getPersonContact-->personId:{}", personId);
        // 调用人员信息接口
        List<Map<String, Object>> personContactMapList = (List) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE,
                "listPersonAttachs", new Object[]{personId, "hrpi_percontact"});
        // No contact rows gives an empty map instead of null.
        if (CollectionUtils.isEmpty(personContactMapList)) {
            return new HashMap<>();
        }
        return personContactMapList.get(0);
    }


    /**
     * 查询员工人事档案岗位异动
     *
     * @param personId 人员ID
     * @return 岗位异动信息
     */
    public List<Map<String, Object>> listEmpPosOrgRel(Long personId) {
        // The raw service reply is cast and returned as is; nothing here filters or sorts the
        // position changes.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, "listEmpposorgrels",
                new Object[]{personId});

    }

    /**
     * Returns at most one employee row matching all filters, with only the listed fields.
     */
    public DynamicObject employeeQueryOneByFilter(String selectProperties, QFilter[] filters) {
        return HRPI_EMPLOYEE_HELPER.queryOne(selectProperties, filters);
    }

    /**
     * 查询人员基础信息
     *
     * @param personId 人员ID
     * @return 人员基础信息
     */
    public Map<String, Object> getPersonBaseInfo(Long personId) {
        logger.info("HRApplicationService-->getPersonBaseInfo-->personId:{}", personId);
        // The service result is cast straight to a map and logged before it is returned, so a null
        // reply reaches the caller as null.
        Map<String, Object> personBaseInfoMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, "getPersonBaseInfo",
                new Object[]{personId});
        logger.info("HRApplicationService-->getPersonBaseInfo-->return personBaseInfoMap:{}", personBaseInfoMap);
        return personBaseInfoMap;
    }

    /**
     * Sends the whole id list in one remote call with no batching, so the caller controls how
     * large the request is.
     */
    public List<Map<String, Object>> listEmployees(List<Long> employeeIds) {
        List<Map<String, Object>> employees = (List) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_EMPLOYEE_SERVICE, "listEmployees",
                new Object[]{employeeIds});
        logger.info("HRApplicationService-->listEmployees-->param:{} ,return personBaseInfoMap:{}", employeeIds, employees);
        return employees;
    }

    /**
     * 查询人员户口信息
     *
     * @param personId 人员ID
     * @return 人员户口信息
     */
    public Map<String, Object> getPersonRegion(long personId) {
        // Same listPersonAttachs call as getPersonContact, but for the "hrpi_perregion" entity;
        // the full list is logged before it is reduced to its first element.
        logger.info("HRApplicationService-->getPersonRegion-->personId:{}", personId);
        // 调用户口
        List<Map<String, Object>> personRegionMapList = (List) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, "listPersonAttachs",
                new Object[]{personId, "hrpi_perregion"});

        logger.info("HRApplicationService-->getPersonRegion-->return personRegionMapList:{}", personRegionMapList);
        if (CollectionUtils.isEmpty(personRegionMapList)) {
            return new HashMap<>();
        }
        return personRegionMapList.get(0);
    }



    /**
     * 获取员工任职信息的状态
     *
     * @param employeeIds 员工ID集合
     * @return 任职信息状态map
     */
    public Map<Long, DynamicObject> getEmployeeStatus(List<Long> employeeIds) {
        // The reply is cast to a map keyed by employee id; nothing here checks that every
        // requested id is present.
        logger.info("HRApplicationService-->getEmployeeStatus-->employeeIds:{}", employeeIds);

        // 获取员工任职信息状态
        return (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_EMPLOYEE_SERVICE, "getEmployeeStatus",
                new Object[]{employeeIds});
    }

    /**
     * 查询人员任职信息
     *
     * @param employeeIdSet 员工ID集合
     * @return 任职信息集合
     */
    public List<Map<String, Object>> listEmpEntRel(Set<Long> employeeIdSet) {
        // The id set is copied into a list because the remote call takes a list, and a null filter
        // asks for every employment relation of these employees.
        logger.info("HRApplicationService-->listEmpEntRel-->employeeIdSet:{}", employeeIdSet);
        // 调用人员信息接口
        List<Map<String, Object>> empServeMapList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(HRPI,
                IHRPI_EMPLOYEE_SERVICE, "listBatchEmployeeAttachs",
                new Object[]{new ArrayList<>(employeeIdSet), null, "hrpi_empentrel"});
        logger.info("HRApplicationService-->listEmpEntRel-->return hrpi_empentrel:{}", empServeMapList);
        return empServeMapList;
    }


    /**
     * 根据岗位id查询管理类岗位
     */
    public DynamicObjectCollection queryManagePositionByIds(Set<Long> posIds) {

        // Returns only the id column, and keeps only positions whose position type has
        // ismanagetype set to "1", so the result is the management subset of the ids passed in.
        return POSITION_HELPER.queryOriginalCollection("id", new QFilter[]{
                new QFilter("id", "in", posIds), new QFilter("positiontype.ismanagetype", "=", "1")});
    }

    /***
     * 根据组织查询岗位信息
     * @param orgIds 组织id集合
     * @return 岗位信息
     */
    public List<Map<String, Object>> queryPositionByOrgIds(List<Long> orgIds) {
        logger.info("IPositionService#queryPositionByOrgIds#orgIds.size:{}",orgIds.size());
        long startTime = System.currentTimeMillis();
        // The position service wraps its rows in a map, and the list is read from the "data" key.
        Map<String,Object> serviceResult = (Map<String,Object>)HRMServiceHelper.invokeHRMPService("hbpm", "IPositionService", "queryPositionByOrgIds", new Object[]{orgIds});
        List<Map<String, Object>> result = (List<Map<String, Object>>)serviceResult.get("data");
        // A missing or empty "data" list is logged with size 0 and replaced by a new empty list,
        // so callers can iterate the result without a null check.
        if (CollectionUtils.isEmpty(result)) {
            logger.info("IPositionService#queryPositionByOrgIds#result.size :{},cost time {}",0,System.currentTimeMillis()-startTime);
            return new ArrayList<>();
        }
        logger.info("IPositionService#queryPositionByOrgIds#result.size :{},cost time {}",result.size(),System.currentTimeMillis()-startTime);
        return result;
    }

    /**
     * 人力云 查询在任人员
     * @param empIds 员工id集合
     * @param endDate 结束日期
     * @param startDate 开始日期
     * @param orgIds 组织id集合
     * @return 档案信息
     */
    public DynamicObjectCollection queryPerFiles(Set<Long> empIds, Date endDate,Date startDate,Set<Long> orgIds){
        long startTime = System.currentTimeMillis();
        // Queries the hspm_ermanfile entity, loading only the position name reached through
        // empposrel.
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hspm_ermanfile");

        // This size selects the path: below MAX_EXECUTE_SIZE (100,000) one query runs on the
        // calling thread, and at or above it the ids are split across the executor.
        int empIdSize = empIds.size();

        // Logs the processor count and Java version, which together with the per-batch timings
        // help explain parallel run times.
        logger.warn("core count:{},jdk version:{}",Runtime.getRuntime().availableProcessors(),System.getProperty("java.version"));
        // 小于10W  直接处理
        if(empIdSize<MAX_EXECUTE_SIZE){
            // Small sets go out as a single query with every filter built from the full id set.
            List<QFilter> qFilters = getQueryPerFiles(empIds,endDate,startDate,orgIds);
            DynamicObjectCollection files = fileHelper.queryOriginalCollection("empposrel.position.name",qFilters.toArray(new QFilter[0]));
            logger.warn("queryPerFiles cost time :{}###empIds.size:{};orgIds.size:{};files.size:{}",System.currentTimeMillis()-startTime,empIds.size(),orgIds.size(),files.size());
            return files;
        }

        // 不小于10w  多线程处理
        int batchQuerySize = empIdSize/ TlmgCommonConstants.MAX_CORE +1;
        // The batch size is the id count divided by MAX_CORE plus one, which makes the batch count
        // at most MAX_CORE. For example, 250,000 ids with MAX_CORE of 10 give a size of 25,001, so
        // partition returns 9 lists of 25,001 and one of 24,991.
        List<List<Long>> batchEmpIdList = Lists.partition(new ArrayList<>(empIds),batchQuerySize);

        logger.warn("queryPerFiles batchEmpIdList.size:{}",batchEmpIdList.size());
        // Futures are kept in submission order, so the merged collection lists the batch results
        // in the same order as the partitioned ids.
        List<CompletableFuture<DynamicObjectCollection>> completableFutureList = new ArrayList<>(batchEmpIdList.size());
        // Captured on the calling thread because pool threads have no context of their own for
        // this request.
        RequestContext requestContext = RequestContext.getOrCreate();
        batchEmpIdList.forEach(empIdList ->{
            CompletableFuture<DynamicObjectCollection> completableFuture = CompletableFuture.supplyAsync(() -> {
                // Installs a copy of the caller's context on the pool thread before querying, so
                // the batch runs under the same request context as a direct call would.
                RequestContext.copyAndSet(requestContext);
                // Each batch gets its own filter list built from its own ids; the dates and org
                // ids are the same for every batch.
                List<QFilter> batchFilters = getQueryPerFiles(new HashSet<>(empIdList),endDate,startDate,orgIds);
                long startTimeBatch = System.currentTimeMillis();
                DynamicObjectCollection batchFiles = fileHelper.queryOriginalCollection("empposrel.position.name",batchFilters.toArray(new QFilter[0]));
                logger.warn("queryPerFiles cost time :{}###empIds.size:{};orgIds.size:{};files.size:{},thread:{}", System.currentTimeMillis() - startTimeBatch, empIdList.size(), orgIds.size(), batchFiles.size(),Thread.currentThread().getName());
                return batchFiles;
            },executorService);
            completableFutureList.add(completableFuture);
        });

        // join blocks until each batch finishes in turn; if any batch throws, join rethrows it
        // wrapped in a CompletionException and no partial result is returned.
        List<DynamicObjectCollection> batchResults = completableFutureList.stream().map(CompletableFuture::join).collect(Collectors.toList());

        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        // Concatenates the batch collections; since the id batches don't overlap, rows are only
        // repeated when the query itself returns them.
        batchResults.forEach(dynamicObjectCollection::addAll);
        logger.warn("queryPerFiles cost time :{}###empIds.size:{};orgIds.size:{};files.size:{}",System.currentTimeMillis()-startTime,empIds.size(),orgIds.size(),dynamicObjectCollection.size());
        return dynamicObjectCollection;
    }

    /**
     * 构建在任人员档案查询条件
     * @param empIds 员工id集合
     * @param endDate 结束日期
     * @param startDate 开始日期
     * @param orgIds 组织id集合
     * @return 查询条件
     */
    private List<QFilter> getQueryPerFiles(Set<Long> empIds, Date endDate, Date startDate, Set<Long> orgIds) {
        // All filters are ANDed by the caller's query: employee in the given set, current version,
        // a fixed file type, position org in orgIds, and empposrel.apositiontype equal to "1".
        List<QFilter> qFilters = Lists.newArrayList();
        qFilters.add(new QFilter("employee", QCP.in, empIds));
        qFilters.add(new QFilter("iscurrentversion", QCP.equals, "1"));
        qFilters.add(new QFilter("filetype", QCP.equals, 1050L));
        qFilters.add(new QFilter( "empposrel.adminorg", QCP.in, orgIds));
        qFilters.add(new QFilter( "empposrel.apositiontype", QCP.equals, "1"));
        // Both date bounds apply to empentrel.enddate, so together they form an inclusive range
        // [start, end] over the dates after CommonUtils.truncateDate; a null date simply leaves
        // that side open.
        if (!Objects.isNull(endDate)) {
            Date truncateEndDate = CommonUtils.truncateDate(endDate);
            qFilters.add(new QFilter("empentrel.enddate", QCP.less_equals, truncateEndDate));
        }
        if (!Objects.isNull(startDate)) {
            Date truncateStartDate = CommonUtils.truncateDate(startDate);
            // With both dates null, only the fixed filters remain and no date restriction applies.
            qFilters.add(new QFilter("empentrel.enddate", QCP.large_equals, truncateStartDate));
        }
        return qFilters;
    }

    /**
     * 在任人员
     * @param posIds 岗位id集合
     * @return 岗位在任人员信息
     */
    public StaffResponse<Map<String,Map<String,Object>>> queryStaffInfo(Set<Long> posIds){

        // Unlike the employee queries, the threshold here is BATCH_DB_IN_SIZE (10,000), and every
        // call, batched or not, passes the current time as the query date.
        long startTime = System.currentTimeMillis();
        int posIdSize = posIds.size();
        logger.info("IHAOSStaffService#queryPositionStaffInfo#posIds.size:{}",posIdSize);
        // Below 10,000 ids the service's own StaffResponse is returned unchanged, including
        // whatever success flag it set.
        if(posIdSize<BATCH_DB_IN_SIZE){
            StaffResponse<Map<String,Map<String,Object>>> result= (StaffResponse<Map<String,Map<String,Object>>>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffService", "queryPositionStaffInfo", new Object[]{new Date(), Lists.newArrayList(posIds)});

            logger.warn("IHAOSStaffService#queryPositionStaffInfo#cost time {},#result:{}",System.currentTimeMillis()-startTime,result);
            return result;
        }

        // Fixed-size chunks: for example, 25,000 position ids give three lists of 10,000, 10,000
        // and 5,000, each sent as its own remote call.
        List<List<Long>> batchPosIdList = Lists.partition(new ArrayList<>(posIds),BATCH_DB_IN_SIZE);
        List<CompletableFuture<StaffResponse<Map<String,Map<String,Object>>>>> completableFutureList = new ArrayList<>(batchPosIdList.size());
        // Captured here and copied onto each pool thread so the remote calls run under the
        // caller's request context.
        RequestContext requestContext = RequestContext.getOrCreate();
        batchPosIdList.forEach(posIdList ->{
            CompletableFuture<StaffResponse<Map<String,Map<String,Object>>>> completableFuture = CompletableFuture.supplyAsync(() -> {
                RequestContext.copyAndSet(requestContext);
                long startTimeBatch = System.currentTimeMillis();
                StaffResponse<Map<String, Map<String, Object>>> batchResult = (StaffResponse<Map<String, Map<String, Object>>>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffService", "queryPositionStaffInfo", new Object[]{new Date(), posIdList});
                logger.warn("IHAOSStaffService#queryPositionStaffInfo# batch cost time {},#result:{}",System.currentTimeMillis()-startTimeBatch,batchResult);
                return batchResult;
            },executorService);
            completableFutureList.add(completableFuture);
        });

        // Waits for all batches in order; a failure in any of them propagates from join and stops
        // the merge.
        List<StaffResponse<Map<String,Map<String,Object>>>> batchResults = completableFutureList.stream().map(CompletableFuture::join).collect(Collectors.toList());

        // The merged response is built fresh: batch success flags and other fields are dropped,
        // and only the data maps are carried over.
        Map<String,Map<String,Object>> map = new HashMap<>();
        StaffResponse<Map<String,Map<String,Object>>> result = new StaffResponse<>();
        result.setData(map);
        // putAll merges each batch's map into one; if two batches return the same key, the later
        // batch in list order wins.
        batchResults.forEach(batchResponse -> result.getData().putAll(batchResponse.getData()));

        // success is set to true only when the merged data map is non-empty, so a run where every
        // batch returns no data ends with success left at the new response's default.
        if (!CollectionUtils.isEmpty(result.getData())) {
            result.setSuccess(true);
        }
        logger.warn("IHAOSStaffService#queryPositionStaffInfo#cost time {},#result:{}",System.currentTimeMillis()-startTime,result);
        return result;
    }

    /**
     * 查询岗位名称
     * @param posIds 岗位id集合
     * @return 岗位信息
     */
    public DynamicObject[] queryPositionByIds(List<Long> posIds) {
        long startTime = System.currentTimeMillis();
        // Loads only id and name for the given ids, so other position fields read from these
        // objects won't be loaded.
        DynamicObject[] positionArr= POSITION_HELPER.queryOriginalArray("id,name", new QFilter[]{
                new QFilter("id", "in", posIds)});

        logger.warn("queryPositionByIds cost time :{}###posIds.size:{},result.size:{}",System.currentTimeMillis()-startTime,posIds,positionArr);
        return positionArr;
    }

    /***
     * 获取所有的组织id
     * @return 组织id集合
     */
    public Set<Long> getAllOrgIds(){

        // Builds the helper on each call, then selects org ids that are the current version, have
        // datastatus "1" and are enabled.
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorghr");
        DynamicObjectCollection orgInfo = orgHelper.queryOriginalCollection("id", new QFilter[]{new QFilter("iscurrentversion", "=","1"),new QFilter("datastatus", "=","1")
                ,new QFilter("enable", "=","1")});

        // Collecting to a set drops any repeated ids, and the set's order carries no meaning.
        return orgInfo.stream().map(item -> item.getLong("id")).collect(Collectors.toSet());

    }

    /**
     * 查询离岗人员
     * @param empIds 员工id集合
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 离职档案信息
     */
    public DynamicObjectCollection queryQuitFiles(Set<Long> empIds, Date startDate,Date endDate){

        // Reads resignation records from htm_quitfileinfo, loading the employee and the name of
        // the quit reason.
        HRBaseServiceHelper quitFileHelper = new HRBaseServiceHelper("htm_quitfileinfo");

        long startTime = System.currentTimeMillis();
        int empIdSize = empIds.size();

        // 小于10W  直接处理
        if(empIdSize<MAX_EXECUTE_SIZE){
            // Below 100,000 ids the whole set goes into one query on the calling thread.
            List<QFilter> qFilters = getQueryQuitFiles(empIds,startDate,endDate);
            DynamicObjectCollection dynamicObjectCollection = quitFileHelper.queryOriginalCollection("employee,quitreason.name",qFilters.toArray(new QFilter[0]));
            logger.warn("queryQuitFiles cost time :{} ,result size :{} ",System.currentTimeMillis()-startTime,dynamicObjectCollection.size());
            return dynamicObjectCollection;
        }


        // 不小于10w  多线程处理
        int batchQuerySize = empIdSize/ TlmgCommonConstants.MAX_CORE +1;
        // Same sizing rule as queryPerFiles: the id count divided by MAX_CORE plus one, which
        // keeps the batch count at or below MAX_CORE.
        List<List<Long>> batchEmpIdList = Lists.partition(new ArrayList<>(empIds),batchQuerySize);

        logger.warn("queryQuitFiles batchEmpIdList  size :{} ",batchEmpIdList.size());
        List<CompletableFuture<DynamicObjectCollection>> completableFutureList = new ArrayList<>(batchEmpIdList.size());
        // Taken on the calling thread and reinstalled in each worker, because pool threads don't
        // inherit the caller's request context.
        RequestContext requestContext = RequestContext.getOrCreate();
        batchEmpIdList.forEach(empIdList ->{
            CompletableFuture<DynamicObjectCollection> completableFuture = CompletableFuture.supplyAsync(() -> {
                // Must run before the query so that the helper sees the caller's context on this
                // pool thread.
                RequestContext.copyAndSet(requestContext);
                List<QFilter> batchFilters = getQueryQuitFiles(new HashSet<>(empIdList),startDate,endDate);
                long startTimeBatch = System.currentTimeMillis();
                DynamicObjectCollection files = quitFileHelper.queryOriginalCollection("employee,quitreason.name",batchFilters.toArray(new QFilter[0]));
                logger.warn("queryQuitFiles batch cost time :{}###empIds.size:{};files.size:{},thread:{}", System.currentTimeMillis() - startTimeBatch, empIdList.size(), files.size(),Thread.currentThread().getName());
                return files;
            },executorService);
            completableFutureList.add(completableFuture);
        });

        // Blocks until every batch completes; one failing batch makes join throw and the whole
        // call fail.
        List<DynamicObjectCollection> batchResults = completableFutureList.stream().map(CompletableFuture::join).collect(Collectors.toList());

        // The batch collections are appended in submission order into one new collection.
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        batchResults.forEach(dynamicObjectCollection::addAll);

        logger.warn("queryQuitFiles cost time :{} ,result size :{} ",System.currentTimeMillis()-startTime,dynamicObjectCollection.size());
        return dynamicObjectCollection;

    }

    /**
     * 构建离职档案查询条件
     * @param empIds 员工id集合
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 查询条件
     */
    private List<QFilter> getQueryQuitFiles(Set<Long> empIds, Date startDate, Date endDate) {
        // 员工id
        QFilter empIdQFilter = new QFilter("employee", QCP.in, empIds);
        // The employee id filter is always present; the date filters below are added only when
        // their dates are non-null.
        List<QFilter> qFilters = Lists.newArrayList();
        qFilters.add(empIdQFilter);

        // The end date bounds contractenddate from above (inclusive), after truncation by
        // CommonUtils.truncateDate.
        if (!Objects.isNull(endDate)) {
            Date truncateEndDate = CommonUtils.truncateDate(endDate);
            qFilters.add(new QFilter("contractenddate", QCP.less_equals, truncateEndDate));
        }
        // The start date bounds the same contractenddate field from below, so with both given the
        // result covers contract end dates from start to end inclusive.
        if (!Objects.isNull(startDate)) {
            Date truncateStartDate = CommonUtils.truncateDate(startDate);
            qFilters.add(new QFilter("contractenddate", QCP.large_equals, truncateStartDate));
        }
        return qFilters;
    }

    /**
     * Asks the permission service which admin orgs the current user may see, passing the user id
     * from RequestContext, two fixed identifiers, the tlmg_talentfile entity and the
     * affiliateadminorg field.
     */
    public AuthorizedOrgResult getAuthorizedAdminOrgSet() {

        // RequestContext.get() must return a context here, so this method has to run on a thread
        // where the request context is set.
        AuthorizedOrgResult authorizedOrgResult = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet", new Object[]{RequestContext.get().getCurrUserId(), "250E313JJAPH", "tlmg_talentfile", "47150e89000000ac","affiliateadminorg"});

        logger.info("#######authorizedOrgResult#########:{}", authorizedOrgResult);
        return authorizedOrgResult;
    }

    /**
     * Looks up admin org rows by id only, with no version or status filter, and takes each row's
     * boid.
     */
    public List<Long> queryIsCurrVersionData(List<Long> hasPermOrg){
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorghr");
        DynamicObjectCollection adminOrgInfo = orgHelper.queryOriginalCollection("boid", new QFilter[]{new QFilter("id", "in",hasPermOrg)});

        // distinct keeps the first occurrence of each boid in row order, so several org rows
        // sharing one boid add only one entry.
        return adminOrgInfo.stream().map(item->item.getLong("boid")).distinct().collect(Collectors.toList());


    }

}
