/*
 * Fills a summary card for the current user with team size, position counts, manager counts and
 * ratios derived from them. Employee, manager and managed-person id sets come from
 * WorkBenchBlockingCachePool, keyed by the current user id. Positions come from the org ids in the
 * parent view's page cache and are split into enabled positions and enabled management positions.
 * initData runs before binding and on the "tlmg_talentoverview" client callback; when the user has
 * no employees it returns without setting any field.
 */
package kd.tdc.tlmg.formplugin.web.workbench.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.common.utils.CommonUtil;
import kd.tdc.tlmg.formplugin.web.workbench.WorkBenchBlockingCachePool;

/**
 * @programPath kd.tdc.tlmg.formplugin.web.workbench.card
 * @description 人才总览
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class TalentOverviewPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOG = LogFactory.getLog(TalentOverviewPlugin.class);
    private static final ExternalApplicationService EXTERNAL_SERVICE = ServiceFactory.getService(ExternalApplicationService.class);
    private static final HRApplicationService HR_SERVICE = ServiceFactory.getService(HRApplicationService.class);
    // Page-cache key that clientCallBack sets to "1".
    private static final String CLIENT_CALL_BACK_FLAG = "clientCallBackFlag";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 初始化数据
        this.initData();
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e){
        String name = e.getName();
        LOG.info("TalentOverviewPlugin clientCallBack name:{}", name);
        if("tlmg_talentoverview".equals(name)){
            try {
                // A failed reload is only logged, so hideLoading still runs and the loading
                // indicator is cleared.
                this.initData();
            } catch (Exception exception) {
                LOG.error(exception);
            }
            this.getView().hideLoading();
        }
        // The flag is written for every callback name, not only this card's.
        this.getView().getPageCache().put(CLIENT_CALL_BACK_FLAG,"1");
    }

    // init page data
    private void initData(){
        IFormView parentView = this.getView().getParentView();
        IPageCache parentPageCache = parentView.getPageCache();

        //从缓存池中获取数据
        long startTimeGetEmpIds = System.currentTimeMillis();
        Set<Long> empIds = WorkBenchBlockingCachePool.getEmpIds(RequestContext.get().getCurrUserId());
        LOG.warn("getEmpIds cost time :{},empIds.size:{}", (System.currentTimeMillis() - startTimeGetEmpIds), empIds.size());

        long startTimeManageEmpIds = System.currentTimeMillis();
        Set<Long> manageEmpIds = WorkBenchBlockingCachePool.getManageEmpIds(RequestContext.get().getCurrUserId());
        LOG.warn("getManageEmpIds cost time :{},manageEmpIds.size:{}", (System.currentTimeMillis() - startTimeManageEmpIds), manageEmpIds.size());

        // Both pool lookups have already run; with no employees, every field keeps its previous
        // value.
        if (CollectionUtils.isEmpty(empIds)){
            return;
        }

        // 获取岗位信息
        String orgIdsStr = parentPageCache.get("orgIds");
        // Missing org ids give an empty list. A null or empty query result leaves both position
        // sets empty, so both position counts are 0.
        List<Long> orgIds = HRStringUtils.isEmpty(orgIdsStr)?Lists.newArrayList(): SerializationUtils.fromJsonString(orgIdsStr, List.class);
        long startTimeQueryPos = System.currentTimeMillis();
        List<Map<String,Object>> data = HR_SERVICE.queryPositionByOrgIds(orgIds);
        LOG.warn("queryPositionByOrgIds cost time :{},data.size:{}", (System.currentTimeMillis() - startTimeQueryPos), CollectionUtils.isEmpty(data) ? 0 : data.size());
        Set<Long> allPosIds = Sets.newHashSet();
        Set<Long> allManagePosIds = Sets.newHashSet();

        long startTimeAllPosIds = System.currentTimeMillis();
        if (!CollectionUtils.isEmpty(data)) {
            // A position counts when "enable" is "1"; a management position must also have
            // "positiontype.ismanagetype" equal to "1", so it is always a subset of allPosIds.
            allPosIds = data.parallelStream().filter(value -> HRStringUtils.equals(value.get("enable"), "1")).map(value -> (Long) value.get("id")).collect(Collectors.toSet());
            allManagePosIds = data.parallelStream().filter(value -> HRStringUtils.equals(value.get("enable"), "1") && HRStringUtils.equals(value.get("positiontype.ismanagetype"), "1")).map(value -> (Long) value.get("id")).collect(Collectors.toSet());
        }
        LOG.info("allPosIds#######cost time :{},allPosIds.size {},allManagePosIds.size:{}", System.currentTimeMillis() - startTimeAllPosIds, allPosIds.size(), allManagePosIds.size());

        IDataModel model = this.getModel();
        // 统计：团队规模
        int totalTalentCount = empIds.size();
        model.setValue("totalTalentCount", totalTalentCount);
        // 统计：岗位总数
        int totalPositionCount = allPosIds.size();
        model.setValue("totalPositionCount", totalPositionCount);
        // 管理岗位人数
        int managerCount = manageEmpIds.size();
        model.setValue("managerCount", managerCount);
        // 管理岗位个数
        int managePositionCount = allManagePosIds.size();
        model.setValue("managePositionCount", managePositionCount);
        // 梯队厚度
        String echelonDepth = CommonUtil.substringInteger(managerCount, managePositionCount);
        // Echelon depth passes manager headcount and management position count to
        // CommonUtil.substringInteger, in the same total-then-count order as the other ratios,
        // e.g. 12 managers against 4 management positions.
        model.setValue("tiduihoudu", echelonDepth);

        // 平均年龄
        long startTimeGetManagePerIds = System.currentTimeMillis();
        // Ages are looked up only for people the user manages, in batches whose size comes from
        // the pool.
        Set<Long> managePerIds = WorkBenchBlockingCachePool.getManagePerIds(RequestContext.get().getCurrUserId());
        LOG.info("getManagePerIds cost time :{},managePerIds.size {}", (System.currentTimeMillis() - startTimeGetManagePerIds), managePerIds.size());
        //当前人所管理的
        DynamicObjectCollection perAgeColl = EXTERNAL_SERVICE.listAgeByPerson(managePerIds, "age", WorkBenchBlockingCachePool.getPersonInfoBatchCount());

        // 先统计个数
        long startTime = System.currentTimeMillis();
        // Only entries with a positive age are counted, e.g. ages 30, 40 and 0 give a count of 2.
        long countLargeZero = perAgeColl.stream().filter(item -> item.getInt("age")>0).count();
        // With no age records, manageAvgAge keeps its previous value.
        if(!CollectionUtils.isEmpty(perAgeColl) ){
            // 再统计平均年龄
            int totalAge = perAgeColl.stream().mapToInt(value->(int)value.get("age")).sum();
            // The summed age and the positive-age count are passed in that order, e.g. ages 30, 40
            // and 0 give 70 and 2.
            String manageAvgAge = CommonUtil.substringInteger(totalAge, Integer.parseInt(String.valueOf(countLargeZero)));
            LOG.info("####totalAge:{},perAgeColl:{},manageAvgAge:{},countLargeZero:{}###",totalAge,perAgeColl,manageAvgAge,countLargeZero);
            model.setValue("manageAvgAge", manageAvgAge);
        }

        // 管理幅度
        String spanOfControl = CommonUtil.substringInteger(totalTalentCount, managerCount);

        LOG.info("deal avg age cost time :{}", System.currentTimeMillis() - startTime);
        // Span of control passes total employees and managers in the same order, e.g. 50 employees
        // against 5 managers.
        model.setValue("spanofcontrol", spanOfControl);
    }
}
