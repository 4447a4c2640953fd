/*
 * Builds a horizontal stacked bar chart of the positions with the most unfilled headcount under
 * the organizations whose ids the parent view caches. Data flows from buildPosIdSet (org ids
 * become enabled position ids, or only enabled management positions when "selectbtn" says so) into
 * countData (staffing figures per position, keeping the top 10 with remaining headcount, adding
 * names and reversing the order). The resulting rows then go to the axis, tooltip, series and grid
 * builders, which share the posInfo list and the series lists derived from it. initData runs
 * before binding, on the "tlmg_talentgap" client callback, and whenever "selectbtn" changes;
 * clicking a post-type button changes "selectbtn" to trigger that redraw.
 */
package kd.tdc.tlmg.formplugin.web.workbench.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.domain.workbench.enums.PostTypeEnum;

/**
 * @programPath kd.tdc.tlmg.formplugin.web.workbench.card
 * @description 人才缺口
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class TalentGapPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOG = LogFactory.getLog(TalentGapPlugin.class);
    // One shared service instance, used for both position lookups and staffing queries.
    private static final HRApplicationService HR_SERVICE = ServiceFactory.getService(HRApplicationService.class);



    @Override
    public void registerListener(EventObject eve) {
        super.registerListener(eve);
        // Both button keys are routed to click, which switches the chart between all positions and
        // management positions.
        addClickListeners("allposbtn", "manageposbtn");

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 初始化数据
        this.initData();
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e){
        String name = e.getName();
        LOG.info("PositionSeqPlugin clientCallBack name:{}", name);
        if("tlmg_talentgap".equals(name)){
            // A failed reload is only logged, so hideLoading below still runs and the card's
            // loading indicator is always cleared.
            try {
                this.initData();
            } catch (Exception exception) {
                LOG.error(exception);
            }
            this.getView().hideLoading();
        }
    }

    // init page data
    private void initData(){

        // 卡片属性配置
        BarChart barChart = this.getControl("barchartap");
        // The legend is set before the early returns, so an empty chart keeps the same
        // bottom-centred legend.
        this.customLegendStyle(barChart);

        // 获取岗位id集合
        long startTimeBuildPosIdSet = System.currentTimeMillis();
        Set<Long> posIds = this.buildPosIdSet();
        LOG.warn("buildPosIdSet cost time :{},posIds.size:{}",(System.currentTimeMillis() - startTimeBuildPosIdSet),posIds.size());
        // With no positions the old bars are cleared and the control refreshed, so data from a
        // previous selection does not stay on screen.
        if(CollectionUtils.isEmpty(posIds)){
            barChart.clearData();
            this.getView().updateView("barchartap");
            return;
        }

        // 获取具体的缺口数量
        long startTimeCountData = System.currentTimeMillis();
        List<Map<String, Object>> posInfo = this.countData(posIds);
        LOG.warn("countData cost time :{},posInfo.size:{}",(System.currentTimeMillis() - startTimeCountData),posInfo.size());
        // No position has remaining headcount, or the staffing query failed; the chart is emptied
        // the same way as when there are no positions.
        if(CollectionUtils.isEmpty(posInfo)) {
            barChart.clearData();
            this.getView().updateView("barchartap");
            return;
        }
        LOG.info("##########posInfo:{}",posInfo);

        //  X轴
        this.createXAxis(barChart, posInfo);

        // Y轴
        List<List<Integer>> seriesData = this.createYAxis(barChart, posInfo);

        // 自定义提示框
        this.customTooltip(barChart, seriesData);

        // 创建柱状
        this.createSeries(barChart, seriesData);

        // 自定义绘图区域
        this.customGridStyle(barChart,posInfo);

        // 刷新
        this.getView().updateView("barchartap");
    }

    // 自定义图例样式
    private void customLegendStyle(BarChart barChart){
        barChart.setShowLegend(Boolean.TRUE);
        barChart.setLegendAlign(XAlign.center,YAlign.bottom);
    }


    private Set<Long> buildPosIdSet(){
        // 获取父容器的缓存
        IPageCache parentPageCache = this.getView().getParentView().getPageCache();
        String orgIdsStr = parentPageCache.get("orgIds");
        // The parent page caches the org ids as a JSON list; a missing or empty value produces an
        // empty list, so the card shows no positions.
        List<Long> orgIds = HRStringUtils.isEmpty(orgIdsStr)?Lists.newArrayList(): SerializationUtils.fromJsonString(orgIdsStr, List.class);
        if(CollectionUtils.isEmpty(orgIds)){
            return Sets.newHashSet();
        }

        // 根据orgIds查询hr中岗位信息
        List<Map<String,Object>> data = HR_SERVICE.queryPositionByOrgIds(orgIds);
        // A null or empty query result also yields an empty set, which initData treats as nothing
        // to draw.
        if(CollectionUtils.isEmpty(data)){
            return Sets.newHashSet();
        }

        // enable=1,且不限制只返回id
        Set<Long> allPosIds = data.parallelStream().filter(value -> HRStringUtils.equals(value.get("enable"),"1")).map(value -> (Long) value.get("id")).collect(Collectors.toSet());
        // enable=1,且管理岗位 且不限制只返回id

        Set<Long> allManagePosIds = data.parallelStream().filter(value -> "1".equals(value.get("enable")) && "1".equals(value.get("positiontype.ismanagetype"))).map(value -> (Long) value.get("id")).collect(Collectors.toSet());
        // 根据选中的按钮返回管理岗或全部岗位
        String selectBtn = (String)this.getModel().getValue("selectbtn");

        // Only a "selectbtn" value equal to the MANAGE_POST sequence returns management positions;
        // any other value, including null, returns all enabled positions.
        return PostTypeEnum.MANAGE_POST.getSeq().equals(selectBtn)?allManagePosIds:allPosIds;
    }


    private List<Map<String, Object>> countData(Set<Long> posIds) {
        // 获取当前登录人所对应组织的编制内员工数+无限制人员类别+剩余编制人数+占编人数
        StaffResponse<Map<String, Map<String, Object>>> staffingInfo = HR_SERVICE.queryStaffInfo(posIds);
        // Rows are produced only when the call succeeds and returns data; otherwise the empty list
        // makes initData clear the chart.
        if(staffingInfo.isSuccess() && !CollectionUtils.isEmpty(staffingInfo.getData())){
            Map<String, Map<String, Object>> data = staffingInfo.getData(); // 每个岗位的基础数据
            List<Map<String, Object>> dataList = Lists.newArrayListWithExpectedSize(data.size());
            // 为每个岗位信息补充posId
            data.forEach((posKey,posInfoMap) -> {
                // The map key is the position id, copied into the row so each row keeps its id
                // after leaving the map; later steps parse it back with String.valueOf and
                // Long.parseLong.
                posInfoMap.put("posId", posKey);
                dataList.add(posInfoMap);
            });

            // 排序：降序  remainStaffNum -> staffNum
            long startTimeSortPosInfo = System.currentTimeMillis();
            // Keeps rows with remainStaffNum above zero, sorts them by remainStaffNum descending,
            // then by staffNum descending, and caps the list at 10. For example, A(remain 3, staff
            // 10), B(3, 12) and C(5, 6) sort to C, B, A.
            List<Map<String, Object>> sortPosInfo = dataList.parallelStream()
                    .filter(item-> (int)item.get("remainStaffNum") > 0)
                    .sorted(Comparator.comparing(item->item, (o1, o2) -> {
                        // Ties on remaining headcount are broken by putting the larger total
                        // headcount first, e.g. B(3, 12) before A(3, 10).
                        if(o1.get("remainStaffNum").equals(o2.get("remainStaffNum"))){
                            return Integer.compare((int) o2.get("staffNum"),(int)o1.get("staffNum"));
                        }
                        return Integer.compare((int) o2.get("remainStaffNum"), (int) o1.get("remainStaffNum"));
                    }))
                    .limit(10L)
                    .collect(Collectors.toList());
            LOG.warn("startTimeSortPosInfo cost time :{},#########dataList.size:{},###########sortPosInfo.size:{}",(System.currentTimeMillis() - startTimeSortPosInfo),dataList.size(),sortPosInfo.size());
            if (CollectionUtils.isEmpty(sortPosInfo)) {
                return Lists.newArrayList();
            }
            // 取出当前的id,查询对应的名称
            long startTimePosInfo = System.currentTimeMillis();
            List<Long> topPosIds = sortPosInfo.parallelStream().map(item->Long.parseLong(String.valueOf(item.get("posId")))).collect(Collectors.toList());
            // All names are fetched in a single query for the at most ten selected positions.
            DynamicObject[] positionArr= HR_SERVICE.queryPositionByIds(topPosIds);
            // If an id comes back twice, the merge function keeps the later name; a position
            // missing from the result gets a null name in the next step.
            Map<Long,String> idNameMapping = Arrays.stream(positionArr).parallel().collect(Collectors.toMap(value -> value.getLong("id"), value -> value.getString("name"),(v1,v2)->v2));
            sortPosInfo.forEach(item->{
                item.put("name", idNameMapping.get(Long.parseLong(String.valueOf(item.get("posId")))));
            });
            // 处理返回顺序
            List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(sortPosInfo.size());
            // Reverses the list so the smallest gap comes first and the largest last; C, B, A
            // becomes A, B, C, and every series list built from it follows this order.
            for(int i = sortPosInfo.size()-1;i>=0;i--){
               result.add(sortPosInfo.get(i));
            }
            LOG.warn("PosInfo cost time :{}",(System.currentTimeMillis() - startTimePosInfo));
            return result;
        }
        return Lists.newArrayList();
    }


    // 自定义提示框样式
    private void customTooltip(BarChart barChart, List<List<Integer>> seriesData){
        Map<String, Object> tooltipMap = Maps.newHashMap();
        // 显示样式切换
        tooltipMap.put("trigger","axis");
        Map<String, Object> axisPointerMap = Maps.newHashMap();
        axisPointerMap.put("type","shadow");
        tooltipMap.put("axisPointer",axisPointerMap);
        String staffNumLabel = ResManager.loadKDString("编制人数", "TalentGapPlugin_3", "tdc-tlmg-formplugin");
        // The total-headcount list (index 2 of seriesData) is written into the script as an array
        // literal through List.toString, e.g. [10, 12, 6]. The formatter prints that position's
        // total first, looked up by the dataIndex of the hovered bars, and then one line per
        // series.
        tooltipMap.put("formatter","function(params){var staffNumList = "+seriesData.get(2)+";var index = 0;var len = params.length;var end = '';for (var i = 0; i < len; i++ ) { index = params[i].dataIndex; end += \"<div style='display:flex;justify-content:space-between;'><div>\"+(params[i].marker+params[i].seriesName)+\"</div><div style='margin-left:50px'>\" + params[i].data + \"</div></div>\";} var start = \"<div style='display:flex;justify-content:space-between;'><div>"+staffNumLabel+"</div><div style='margin-left:50px'>\"+staffNumList[index]+\"</div></div>\";return start + end;}");
        barChart.addProperty("tooltip",tooltipMap);
        List<Object> toolTipFuncPath = new ArrayList<>();
        toolTipFuncPath.add("tooltip");
        toolTipFuncPath.add("formatter");
        // Registers the tooltip.formatter path through addFuncPath, the same call used below for
        // the x-axis label formatter, so that string is marked as function source.
        barChart.addFuncPath(toolTipFuncPath);
    }


    /**
     * 编制人数作为X轴
     * @param barChart 图表对象
     * @param posInfo 编制人数信息
     */
    private void createXAxis(BarChart barChart,List<Map<String, Object>> posInfo){
        // X轴
        Axis xAxis = barChart.createXAxis("", AxisType.value);
        // Finds the largest staffNum; an empty list falls back to an empty map, whose null value
        // becomes 0 on the next line.
        Object value = posInfo.stream().max(Comparator.comparing(item -> (Integer) item.get("staffNum")))
                .orElseGet(Maps::newHashMap)
                .get("staffNum");
        int maxNumber = Objects.isNull(value) ? 0 : Integer.parseInt(String.valueOf(value));
        // Rounds the maximum up to a multiple of 5, with 5 as the minimum: 3 becomes 5, 10 stays
        // 10 and 12 becomes 15.
        int maxValue = maxNumber<=5? 5:(maxNumber%5 == 0 ?maxNumber:((maxNumber/5+1)*5));
        xAxis.setMax(maxValue);
        xAxis.setMin(0);
        // Dividing by 5 always gives five equal steps, e.g. a maximum of 15 gives ticks at 0, 3,
        // 6, 9, 12 and 15.
        xAxis.setInterval(maxValue/5);
        Map<String, Object> axisLabel = Maps.newHashMap();
        // 维度值加后缀
        String perStr = ResManager.loadKDString("人", "TalentGapPlugin_4", "tdc-tlmg-formplugin");
        // Only the top tick, equal to maxValue, gets the localized unit suffix, so the axis shows
        // its unit once.
        String formatter = "function(value){if(value=="+maxValue+"){return value + '"+perStr+"';} return value;}";
        axisLabel.put("formatter", formatter);
        xAxis.setPropValue("axisLabel",axisLabel);
        List<Object> xAxisFuncPath = new ArrayList<>();
        // The path xAxis, 0, axisLabel, formatter points to the first x-axis label formatter set
        // above.
        xAxisFuncPath.add("xAxis");xAxisFuncPath.add("0");
        xAxisFuncPath.add("axisLabel");xAxisFuncPath.add("formatter");
        barChart.addFuncPath(xAxisFuncPath);

    }

    /**
     * Y轴：岗位名称，并返回柱状数据（空余编制数、占编人数、编制人数）
     */
    private List<List<Integer>> createYAxis(BarChart barChart, List<Map<String, Object>> posInfo){

        // 编制名称
        Axis yAxis = barChart.createYAxis("", AxisType.category);
        // A capacity of 10 matches the top-10 cap applied in countData.
        List<String> nameList = Lists.newArrayListWithExpectedSize(10);
        List<Integer> staffNumList = Lists.newArrayListWithExpectedSize(10);
        List<Integer> remainStaffNumList = Lists.newArrayListWithExpectedSize(10);
        List<Integer> occupyStaffNumList = Lists.newArrayListWithExpectedSize(10);

        posInfo.forEach(item->{
            nameList.add((String) item.get("name"));
            staffNumList.add((Integer) item.get("staffNum"));
            remainStaffNumList.add((Integer) item.get("remainStaffNum"));
            // Occupied headcount is derived as total minus remaining, e.g. staffNum 12 and
            // remainStaffNum 3 give 9.
            occupyStaffNumList.add((int)item.get("staffNum")-(int)item.get("remainStaffNum"));
        });
        yAxis.setCategorys(nameList);
        // 刻度线 不显示
        Map<String, Object> showFalse = Maps.newHashMap();
        showFalse.put("show",false);
        yAxis.setPropValue("axisTick", showFalse);
        // The order is fixed: index 0 is remaining, 1 is occupied and 2 is total. createSeries
        // reads 0 and 1, and customTooltip reads 2.
        return Lists.newArrayList(remainStaffNumList,occupyStaffNumList,staffNumList);
    }
    // 自定义绘图区域
    private void customGridStyle(BarChart barChart, List<Map<String, Object>> numList){
        Map<String, Object> gridMap = Maps.newHashMap();
        gridMap.put("left", "20");
        gridMap.put("right","60");
        gridMap.put("top","10");
        gridMap.put("bottom","60");
        // containLabel keeps the axis labels, including position names, inside the grid margins
        // set above.
        gridMap.put("containLabel",true);;
        barChart.addProperty("grid",gridMap);
    }

    // 创建柱
    private void createSeries(BarChart barChart, List<List<Integer>> seriesData){
        Map<String, Object> showFalse = Maps.newHashMap();
        showFalse.put("show",false);
        BarSeries remainSeries=barChart.createSeries(ResManager.loadKDString("空余编制数", "TalentGapPlugin_1", "tdc-tlmg-formplugin"));
        // Both series use the stack "total", so remaining and occupied form one bar per position
        // whose length equals staffNum, e.g. 3 + 9 = 12. Total headcount has no series of its own
        // and appears only in the tooltip.
        remainSeries.setStack("total");
        remainSeries.setData(seriesData.get(0).toArray(new Integer[0]));
        remainSeries.setColor("#40A9FF");
        remainSeries.setBarWidth("12");
        remainSeries.setPropValue("label",showFalse);

        BarSeries occupySeries=barChart.createSeries(ResManager.loadKDString("占编人数", "TalentGapPlugin_0", "tdc-tlmg-formplugin"));
        occupySeries.setStack("total");
        occupySeries.setData(seriesData.get(1).toArray(new Integer[0]));
        occupySeries.setColor("#C7E6FF");
        occupySeries.setBarWidth("12");
        occupySeries.setPropValue("label",showFalse);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        IFormView parentView = this.getView().getParentView();
        // Runs a parent-view operation before handling any button. If it fails, the user gets a
        // confirm whose callback id is "refresh_grid", and the click is ignored.
        OperationResult operationResult = parentView.invokeOperation("refresh_grid_donothing");
        if (!operationResult.isSuccess()){
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "APPWorkBenchPlugin_1", "tdc-tlmg-formplugin"), MessageBoxOptions.OK, ConfirmTypes.Default, new ConfirmCallBackListener("refresh_grid"));
            return;
        }
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        PostTypeEnum postType = PostTypeEnum.getEnumByBtnKey(key);
        // Keys that match no post type leave the selection and the button styles unchanged.
        if(!Objects.isNull(postType)) {
            // Changing "selectbtn" reaches propertyChanged below, which rebuilds the chart for the
            // chosen post type.
            this.getModel().setValue("selectbtn",postType.getSeq());
            Arrays.stream(PostTypeEnum.values()).map(PostTypeEnum::getBtnKey).forEach(
                    btnKey->{
                        Map<String, Object> customStyles = Maps.newHashMap();
                        // followTheme is true only for the clicked button and false for every
                        // other post-type button, so only the current selection is highlighted.
                        customStyles.put("followTheme",btnKey.equals(key));
                        this.getView().updateControlMetadata(btnKey,customStyles);
                    }
            );

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        // Only the post-type selection triggers a reload; other field changes are ignored.
        if (HRStringUtils.equals(propertyName, "selectbtn")) {
            this.initData();
        }
    }

}
