/*
 * Fills the radarchartap radar chart with a breakdown of the employees the current user sees by
 * job sequence, overlaid with the employees that user manages. initData runs on beforeBindData and
 * on the tlmg_positionseq client callback, reads both employee-id sets from
 * WorkBenchBlockingCachePool, and asks buildData for four JSON strings: totals per sequence,
 * managed counts per sequence, sequence names and radar indicators. The sequences are known only
 * after the query, so the axes are built from the data, ending in an other slot that takes every
 * employee not counted under a named sequence. initData parses the strings back and passes them to
 * AppWorkbenchService and buildRadarAxis.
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
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.chart.radar.RadarAxis;
import kd.bos.form.chart.radar.RadarChart;
import kd.bos.form.chart.radar.RadarIndicator;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.formplugin.web.formservice.AppWorkbenchService;
import kd.tdc.tlmg.formplugin.web.workbench.WorkBenchBlockingCachePool;

/**
 * <p>
 *   人员档案｜AI分析组件数据处理插件--人员职族构成
 *
 */
public class PositionSeqPlugin extends HRDynamicFormBasePlugin {

    /**
     * Static and shared by all instances; buildData uses it to read each employee's job-sequence
     * relation in batches.
     */
    private static final ExternalApplicationService EXTERNAL_SERVICE = ServiceFactory.getService(ExternalApplicationService.class);

    private static final Log LOG = LogFactory.getLog(PositionSeqPlugin.class);

    /**
     * 绑定动态表单完整数据之前触发。
     * 作用与开始事件是一样的，只是在时机上，开始事件更早一些。
     * 开始事件：当创建界面时第一个触发。一般在这个地方初始化界面变量
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initData();
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        String name = e.getName();
        LOG.info("PositionSeqPlugin clientCallBack name:{}", name);
        // Only this callback name rebuilds the chart; the loading mask is hidden after the rebuild
        // so it covers the whole refresh.
        if("tlmg_positionseq".equals(name)){
            initData();
            this.getView().hideLoading();
        }
    }

    private void initData(){
        // 所有员工id
        long startTimeGetEmpIds = System.currentTimeMillis();
        // 表格透视，获取待办显示的人员集合
        Set<Long> empIds = WorkBenchBlockingCachePool.getEmpIds(RequestContext.get().getCurrUserId());
        LOG.warn("getEmpIds cost time :{},empIds.size:{}",System.currentTimeMillis()- startTimeGetEmpIds,empIds.size());

        long startTimeGetManageEmpIds = System.currentTimeMillis();
        // 主管已管理的员工
        Set<Long> manageEmpIds = WorkBenchBlockingCachePool.getManageEmpIds(RequestContext.get().getCurrUserId());
        LOG.warn("getManageEmpIds cost time :{},manageEmpIds.size:{}",System.currentTimeMillis()- startTimeGetManageEmpIds,manageEmpIds.size());
        RadarChart radarChart = getControl("radarchartap");
        // With no visible employees the chart is cleared and redrawn without querying. This check
        // comes before customLegendStyle, so an empty chart gets no legend styling.
        if(CollectionUtils.isEmpty(empIds)){
            radarChart.clearData();
            this.getView().updateView("radarchartap");
            return;
        }
        // 自定义图例样式
        AppWorkbenchService.customLegendStyle(radarChart);
        // 数据结构:第一个为职族下总人数，第二个为职族下已管理人数,第三个为所有存在数据的职族,第四个为x轴刻度
        long startTimeBuildData = System.currentTimeMillis();
        // All four entries are JSON strings, decoded below as raw List values. Their positions
        // line up, with the other sequence last in each list.
        List<String> countData = buildData(manageEmpIds,empIds);
        LOG.warn("buildData cost time :{},countData.size:{}",System.currentTimeMillis()- startTimeBuildData,countData.size());
        // 各职族所有员工数
        List<Integer> allPerNumList = SerializationUtils.fromJsonString(countData.get(0), List.class);
        // 各职族主管已管理员工数
        List<Integer> managePerNumList = SerializationUtils.fromJsonString(countData.get(1), List.class);
        // 职族名称，最后一项为其它
        List<String> nameArr = SerializationUtils.fromJsonString(countData.get(2), List.class);
        // 雷达图x轴刻度
        List<RadarIndicator> radarIndicator = SerializationUtils.fromJsonString(countData.get(3), List.class);
        // 构造提示框信息
        AppWorkbenchService.customTooltip(radarChart,Lists.newArrayList(allPerNumList,managePerNumList),nameArr,empIds.size(),manageEmpIds.size());
        // 构造坐标轴
        buildRadarAxis(radarChart,radarIndicator);
        // 构造数据
        AppWorkbenchService.buildRadarSeries(radarChart,allPerNumList,managePerNumList);
        // 调用 updateView 方法来更新图表
        this.getView().updateView("radarchartap");
    }
    /**
     * 构造数据
     * @param manageEmpIds 主管已管理人员集合
     * @param empIds 表格透视已有人员集合
     */
    private  List<String> buildData(Set<Long> manageEmpIds,Set<Long> empIds) {
        // 每个人所属职族查询
        List<Map<String, Object>> jobSeqColl = EXTERNAL_SERVICE.listBatchPropEmployeeAttach(Lists.newArrayList(empIds), "employee,jobseq,jobseq.name", "hrpi_empjobrel", WorkBenchBlockingCachePool.getPersonInfoBatchCount());
        // 按职族分组
        Map<Long, List<Map<String, Object>>> jobSeqGroup = jobSeqColl.stream().collect(Collectors.groupingBy(value -> (Long) value.get("jobseq")));
        // 获取所有存在的职族
        Set<Long> jobSeqIds = jobSeqGroup.keySet();
        // 最后一项为其它职族
        String otherJobSeqName = ResManager.loadKDString("其它","PositionSeqPlugin_0","tdc-tlmg-formplugin", new Object[]{});
        // The other axis is scaled to the full employee count, like every named axis, so no slot
        // can exceed its maximum.
        RadarIndicator lastIndicator = new RadarIndicator(otherJobSeqName, empIds.size());
        List<RadarIndicator> radarIndicator = new ArrayList<>();
        // 如果数据为空，或者说只有一条数据，并且是其它
        if(CollectionUtils.isEmpty(jobSeqIds) || (jobSeqIds.size() == 1 && jobSeqIds.contains(0L))){
            // Shortcut when the query finds no sequences or only id 0: a single other slot holds
            // all visible and all managed employees.
            radarIndicator.add(lastIndicator);
            return Lists.newArrayList(SerializationUtils.toJsonString(Lists.newArrayList(empIds.size())),
                    SerializationUtils.toJsonString(Lists.newArrayList(manageEmpIds.size())),SerializationUtils.toJsonString(Lists.newArrayList(otherJobSeqName)),
                    SerializationUtils.toJsonString(radarIndicator));
        }
        // 除了其它职务之外，其他所有职务名称
        List<String> jobSeqNameList = Lists.newArrayListWithExpectedSize(jobSeqIds.size() - 1);
        // 职族下所有员工人数
        List<Integer> allPerNumList = Lists.newArrayList();
        // 职族下已管理人数
        List<Integer> managePerNumList = Lists.newArrayList();
        // 构建：x坐标刻度、所有员工数、主管已管理员工数
        jobSeqIds.forEach(jobSeqId->{
            // 职族下总人数
            AtomicInteger countAll = new AtomicInteger();
            // Id 0 groups rows without a sequence. It gets no name or axis of its own and its
            // counts are never added to the lists, so those employees end up in the other slot
            // computed after the loop.
            if(jobSeqId == 0){
                // 其它职族人员总人数：总人数-存在职族的总人数
                countAll.addAndGet(empIds.size() - jobSeqColl.size());
            }else{
                // 职族名称 取第一个
                String jobSeqName = (String)jobSeqGroup.get(jobSeqId).get(0).get("jobseq.name");
                // The name comes from the group's first row, since all rows in a group share the
                // same sequence id.
                jobSeqNameList.add(jobSeqName);
                // 雷达图组件维度定义
                RadarIndicator indicator = new RadarIndicator(jobSeqName, empIds.size());
                // Names, axes and counts are appended in the same key-set iteration, so all three
                // lists stay aligned position by position.
                radarIndicator.add(indicator);
            }
            List<Map<String, Object>> groupData = jobSeqGroup.get(jobSeqId);
            // 职族下已管理人数
            AtomicInteger countManage = new AtomicInteger();
            // Each row adds one to the group total and, if its employee is in manageEmpIds, one to
            // the managed count.
            groupData.forEach(dataMap->{
                Long empId = (Long) dataMap.get("employee");
                countAll.addAndGet(1);
                if(manageEmpIds.contains(empId)){
                    countManage.addAndGet(1);
                }
            });
            if(jobSeqId != 0){
                allPerNumList.add(countAll.get());
                managePerNumList.add(countManage.get());
            }
        });
        // 其它职族：员工总人数-已知职族员工数，主管已管理人数-已知职族已管理人数
        jobSeqNameList.add(otherJobSeqName);
        // Other is the remainder after the named sequences. With 10 visible employees and named
        // totals [4,3], other is 10-7=3; managed works the same way, so 5 managed with [2,1] gives
        // 2.
        allPerNumList.add(empIds.size()-allPerNumList.stream().mapToInt(item->item).sum());
        managePerNumList.add(manageEmpIds.size()-managePerNumList.stream().mapToInt(item->item).sum());
        // 最后一项为其它
        radarIndicator.add(lastIndicator);
        // Serialized in the order totals, managed counts, names, indicators, matching the indexes
        // initData reads back.
        return Lists.newArrayList(SerializationUtils.toJsonString(allPerNumList),SerializationUtils.toJsonString(managePerNumList),
                SerializationUtils.toJsonString(jobSeqNameList),SerializationUtils.toJsonString(radarIndicator));
    }

    /**
     * 构造坐标轴
     */
    private void buildRadarAxis (RadarChart radarChart,List<RadarIndicator> radarIndicator) {
        // 雷达图组件维度定义
        RadarAxis radarAxis = new RadarAxis();
        // 雷达指示器中每一项，x轴的刻度
        radarAxis.setIndicator(radarIndicator);
        // 添加到图表实例
        radarChart.addRadarAxis(radarAxis);
        // 三维数组显示的是三角形，这个不好看，变个形状
        if(radarIndicator.size() <=3){
            // With three or fewer axes, for example two named sequences plus other, the radar is
            // drawn as a circle.
            radarAxis.setShape("circle");
        }
    }
}
