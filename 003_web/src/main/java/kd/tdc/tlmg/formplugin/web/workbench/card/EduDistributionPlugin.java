/*
 * Fills the radarchartap radar chart with a breakdown of the persons the current user sees,
 * grouped by highest education into six categories, overlaid with the subset that user manages.
 * initData runs on beforeBindData and again when the client calls back with the name
 * tlmg_educatiodistribution. It reads both person-id sets for the current user from
 * WorkBenchBlockingCachePool and has buildData count each category into two parallel six-element
 * lists. Those lists go to AppWorkbenchService for the tooltip and series, while buildRadarAxis
 * adds six axes scaled to the total person count. The category order doctor, master, bachelor,
 * diploma, below-diploma, other must match across counts, tooltip names and axes.
 */
package kd.tdc.tlmg.formplugin.web.workbench.card;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.chart.radar.RadarAxis;
import kd.bos.form.chart.radar.RadarChart;
import kd.bos.form.chart.radar.RadarIndicator;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.domain.workbench.enums.EducationEnum;
import kd.tdc.tlmg.formplugin.web.formservice.AppWorkbenchService;
import kd.tdc.tlmg.formplugin.web.workbench.WorkBenchBlockingCachePool;

/**
 * <p>
 *   人员档案｜AI分析组件数据处理插件--学历分布
 *
 */
public class EduDistributionPlugin extends HRDynamicFormBasePlugin {


    /**
     * Static, so it is looked up once for the class and shared by every plugin instance; buildData
     * uses it for the batched highest-degree query.
     */
    private static final ExternalApplicationService EXTERNAL_SERVICE = ServiceFactory.getService(ExternalApplicationService.class);
    private static final Log LOG = LogFactory.getLog(EduDistributionPlugin.class);

    /**
     * 绑定动态表单完整数据之前触发。
     * 作用与开始事件是一样的，只是在时机上，开始事件更早一些。
     * 开始事件：当创建界面时第一个触发。一般在这个地方初始化界面变量
     */
    @Override
    public void beforeBindData(EventObject e) {
        // The parent hook runs first, so the chart is filled only after the base plugin has done
        // its own binding work.
        super.beforeBindData(e);
        initData();
    }


    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // Only the callback named tlmg_educatiodistribution rebuilds the chart; other names are
        // logged and ignored.
        String name = e.getName();
        LOG.info("EduDistributionPlugin clientCallBack name:{}", name);
        if("tlmg_educatiodistribution".equals(name)){
            // hideLoading comes after initData, so the loading mask stays until the chart has been
            // rebuilt and pushed with updateView.
            initData();
            this.getView().hideLoading();
        }
    }

    private void initData(){
        // Both id sets below are keyed by the current user id, so each user sees a distribution of
        // their own persons.
        RadarChart radarChart = getControl("radarchartap");
        // 所有员工id
        long startTimeGetPerIds = System.currentTimeMillis();
        // 表格透视，获取待办显示的人员集合
        Set<Long> perIds = WorkBenchBlockingCachePool.getPerIds(RequestContext.get().getCurrUserId());
        LOG.warn("getPerIds cost time :{},perIds.size:{}",System.currentTimeMillis()- startTimeGetPerIds,perIds.size());

        long startTimeGetManagePerIds = System.currentTimeMillis();
        // 主管已管理的人
        Set<Long> managePerIds = WorkBenchBlockingCachePool.getManagePerIds(RequestContext.get().getCurrUserId());
        LOG.warn("getManagePerIds cost time :{},empIds.size:{}",System.currentTimeMillis()- startTimeGetManagePerIds,managePerIds.size());
        // 如果一个人都没，不需要去计算
        if(CollectionUtils.isEmpty(perIds)){
            radarChart.clearData();
            this.getView().updateView("radarchartap");
            return;
        }
        // 自定义图例样式
        AppWorkbenchService.customLegendStyle(radarChart);
        long startTimeBuild = System.currentTimeMillis();
        // Index 0 holds the six totals and index 1 the six managed counts, both in doctor, master,
        // bachelor, diploma, below-diploma, other order, which nameArr below mirrors.
        List<List<Integer>> countData = buildData(managePerIds,perIds);
        LOG.warn("buildData cost time :{}",System.currentTimeMillis()-startTimeBuild);
        // 学历名称：博士、硕士、本科、大专、大专以下、其它
        List<String> nameArr = Lists.newArrayList(EducationEnum.DOCTOR.getDesc(),EducationEnum.MASTER.getDesc(),
                EducationEnum.BACHELOR.getDesc(),EducationEnum.DIPLOMA.getDesc(),EducationEnum.DIPLOMA_BELOW.getDesc(),EducationEnum.OTHER.getDesc());
        // 构造提示信息
        AppWorkbenchService.customTooltip(radarChart,countData,nameArr,perIds.size(),managePerIds.size());
        // 构造坐标轴
        buildRadarAxis(radarChart,perIds.size());
        // 构造数据
        AppWorkbenchService.buildRadarSeries(radarChart,countData.get(0),countData.get(1));
        // 调用 updateView 方法来更新图表
        this.getView().updateView("radarchartap");
    }

    /**
     * 构造数据
     * @param managePerIds 主管已管理人员集合
     * @param perIds 表格透视已有人员集合
     */
    private List<List<Integer>> buildData(Set<Long> managePerIds,Set<Long> perIds) {
        // 人员信息批量查询
        DynamicObjectCollection perInfoList = EXTERNAL_SERVICE.listEduByPerson(perIds, "person,education",
                new QFilter("ishighestdegree", "=", "1"), WorkBenchBlockingCachePool.getPersonInfoBatchCount());
        // 人-学历映射
        Map<Long, DynamicObject> eduByPersonId = perInfoList.parallelStream().collect(Collectors.toMap(item -> (Long) item.get("person"), item -> item,(v1, v2)->v2));
        // 原子计数
        AtomicInteger countDoctor=new AtomicInteger();
        // eduByPersonId keeps the later record when a person has several highest-degree rows, so
        // each person is still counted once. Persons with no row are absent from the map and go to
        // the other category.
        AtomicInteger countMaster=new AtomicInteger();
        AtomicInteger countBachelor=new AtomicInteger();
        AtomicInteger countDiploma=new AtomicInteger();
        AtomicInteger countDiplomaBelow=new AtomicInteger();
        AtomicInteger countOther=new AtomicInteger();
        AtomicInteger manageCountDoctor=new AtomicInteger();
        AtomicInteger manageCountMaster=new AtomicInteger();
        AtomicInteger manageCountBachelor=new AtomicInteger();
        AtomicInteger manageCountDiploma=new AtomicInteger();
        AtomicInteger manageCountDiplomaBelow=new AtomicInteger();
        AtomicInteger manageCountOther=new AtomicInteger();
        // 遍历所有人员，分别获取主管已管理与未管理学历
        long startTime = System.currentTimeMillis();
        // The counters are AtomicInteger because the lambda cannot reassign local ints. countDoctor to
        // countOther count every person in perIds, and manageCountDoctor to manageCountOther count the same categories for
        // persons also in managePerIds. Each person lands in exactly one category, so countDoctor to countOther
        // sum to perIds.size() and each managed count never exceeds its total. Persons only in
        // managePerIds are not counted. Example: 10 persons including 2 doctors, one of them
        // managed, gives countDoctor=2 and manageCountDoctor=1.
        perIds.forEach(id->{
            // 获取该员工人员信息
            DynamicObject eduInfo = eduByPersonId.get(id);
            //无学历
            if(eduInfo == null){
                //其它
                countOther.getAndIncrement();
                // A person without an education record counts as other in the totals and, when
                // managed, in the managed counts as well.
                if(managePerIds.contains(id)){
                    //其它
                    manageCountOther.getAndIncrement();
                }
                // return leaves only this lambda call, so iteration continues with the next id.
                return;
            }
            //有学历
            Long education = eduInfo.getLong("education");
            //博士
            if (EducationEnum.DOCTOR.getId().equals(education)) {
                countDoctor.getAndIncrement();
                if(managePerIds.contains(id)){
                    manageCountDoctor.getAndIncrement();
                }
            //硕士
            } else if (EducationEnum.MASTER.getId().equals(education)) {
                countMaster.getAndIncrement();
                if(managePerIds.contains(id)){
                    manageCountMaster.getAndIncrement();
                }
            //本科
            } else if (EducationEnum.BACHELOR.getId().equals(education)) {
                countBachelor.getAndIncrement();
                if(managePerIds.contains(id)){
                    manageCountBachelor.getAndIncrement();
                }
            //大专
            } else if (EducationEnum.DIPLOMA.getId().equals(education)) {
                countDiploma.getAndIncrement();
                if(managePerIds.contains(id)){
                    manageCountDiploma.getAndIncrement();
                }
            //大专以下
            } else if (EducationEnum.equalsDiplomaBelow(education)) {
                // equalsDiplomaBelow is tested before the OTHER/DIPLOMA_BELOW branch, so any id it
                // accepts lands in the below-diploma slot; the next branch only sees ids it
                // rejects.
                countDiplomaBelow.getAndIncrement();
                if(managePerIds.contains(id)){
                    manageCountDiplomaBelow.getAndIncrement();
                }
            //其它
            } else if (EducationEnum.OTHER.getId().equals(education) || EducationEnum.DIPLOMA_BELOW.getId().equals(education)) {
                // Ids equal to OTHER or DIPLOMA_BELOW that reach this branch are counted as other,
                // the same as the final else for unrecognised ids.
                countOther.getAndIncrement();
                if(managePerIds.contains(id)){
                    manageCountOther.getAndIncrement();
                }
            }else{
                //其它
                countOther.getAndIncrement();
                if(managePerIds.contains(id)){
                    manageCountOther.getAndIncrement();
                }
            }
        });
        // Example: five persons, one doctor, two bachelors and two without records, with only the
        // doctor managed, return [[1,0,2,0,0,2],[1,0,0,0,0,0]].
        LOG.warn("perIds.forEach cost time :{}", System.currentTimeMillis() - startTime);
        // 数据结构:第一个为所有员工数，第二个为主管已管理员工数
        return Lists.newArrayList(Lists.newArrayList(countDoctor.get(), countMaster.get(), countBachelor.get(), countDiploma.get(), countDiplomaBelow.get(), countOther.get()),
                Lists.newArrayList(manageCountDoctor.get(), manageCountMaster.get(), manageCountBachelor.get(), manageCountDiploma.get(), manageCountDiplomaBelow.get(), manageCountOther.get()));
    }


    /**
     * 构造坐标轴
     */
    private void buildRadarAxis (RadarChart radarChart,int size) {
        // 雷达图组件维度定义
        RadarAxis radarAxis = new RadarAxis();
        // 雷达指示器中每一项，也就是x轴的刻度
        List<RadarIndicator> radarIndicator = new ArrayList<>();
        //注意：indicator的值需要大于图中存在的最大值，否则数据点不会显示
        RadarIndicator indicator1 = new RadarIndicator(EducationEnum.DOCTOR.getDesc(), size);
        // Every axis maximum is the visible person count. No category can exceed perIds.size(), so
        // no count is ever above its axis.
        RadarIndicator indicator2 = new RadarIndicator(EducationEnum.MASTER.getDesc(), size);
        RadarIndicator indicator3 = new RadarIndicator(EducationEnum.BACHELOR.getDesc(), size);
        RadarIndicator indicator4 = new RadarIndicator(EducationEnum.DIPLOMA.getDesc(), size);
        RadarIndicator indicator5 = new RadarIndicator(EducationEnum.DIPLOMA_BELOW.getDesc(), size);
        RadarIndicator indicator6 = new RadarIndicator(EducationEnum.OTHER.getDesc(), size);
        // The add order fixes the axis order and must stay in step with the countData and nameArr
        // order.
        radarIndicator.add(indicator1);
        radarIndicator.add(indicator2);
        radarIndicator.add(indicator3);
        radarIndicator.add(indicator4);
        radarIndicator.add(indicator5);
        radarIndicator.add(indicator6);
        // 雷达指示器中每一项，x轴的刻度
        radarAxis.setIndicator(radarIndicator);
        // 添加到图表实例
        radarChart.addRadarAxis(radarAxis);
    }
}
