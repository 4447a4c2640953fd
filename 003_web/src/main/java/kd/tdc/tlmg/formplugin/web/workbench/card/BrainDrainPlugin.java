/*
 * Fills a workbench card with two views of the records returned for one date range: a ranked list
 * of up to five quit reasons with percentages, and a bar chart of up to ten position names by
 * share. beforeBindData sets a first date range and loads the card. Clicks on time-range buttons
 * or talent-type labels change model fields, and propertyChanged turns those changes into new
 * dates and a reload through initData. initData takes the employee id set for the selected talent
 * type from WorkBenchBlockingCachePool, then runs the reason section and the chart section on a
 * shared pool and waits for both. Both sections read the start and end dates from the model, so
 * those fields must be set before a load.
 */
package kd.tdc.tlmg.formplugin.web.workbench.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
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
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tdcs.common.util.CommonUtils;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.domain.workbench.enums.TalentTypeEnum;
import kd.tdc.tlmg.bussiness.domain.workbench.enums.TimeRangeBtnEnum;
import kd.tdc.tlmg.common.utils.CommonUtil;
import kd.tdc.tlmg.formplugin.web.workbench.WorkBenchBlockingCachePool;

public class BrainDrainPlugin extends HRDynamicFormBasePlugin {
    private final static Log LOG = LogFactory.getLog(BrainDrainPlugin.class);

    /**
     * Looked up once per class and shared by every card instance for both the quit-file and
     * position queries.
     */
    private static final HRApplicationService HR_SERVICE = ServiceFactory.getService(HRApplicationService.class);
    /**
     * Static pool shared by every instance of this card, with two threads for the two loaders of
     * one request; they take turns on the card's view and model.
     */
    private static final ExecutorService executorService = ThreadPools.newCachedExecutorService("BrainDrainPluginExecutorService", 2, 2);

    /**
     * Control keys of the card; QUIT_REASON_FLEX, QUIT_REASON_NAME and PERCENT also take a suffix
     * 0 to 4, one per ranked reason slot.
     */
    private static final String QUIT_REASON_FLEX = "quitreasonflex";
    private static final String EMPTY_FLEX = "emptyflex";
    private static final String QUIT_REASON_NAME = "quitreasonname";
    private static final String CHART_DATA_FLEX = "chartdataflex";
    private static final String CHART_EMPTY_FLEX = "chartemptyflex";
    private static final String PERCENT = "percent";


    @Override
    public void registerListener(EventObject eve) {
        super.registerListener(eve);
        // Seven clickable keys; click resolves each key against TimeRangeBtnEnum and
        // TalentTypeEnum, and a key may match either or neither.
        this.addClickListeners(new String[]{"thismonth", "nearthreemonth", "thisyear", "customtime", "alldata", "alltalentpage", "managetalentpage"});
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        try {
            // The first range runs from 1900-01-01 to today. If parsing fails, only an error is
            // logged, the date fields keep whatever they held, and initData still runs.
            Date miniDate = HRDateTimeUtils.parseDate("1900-01-01", "yyyy-MM-dd");
            this.getModel().setValue("timerange_startdate", CommonUtils.truncateDate(miniDate));
            this.getModel().setValue("timerange_enddate", CommonUtils.truncateDate(new Date()));
        } catch (ParseException exception) {
            LOG.error("parseData-error");
        }
        this.initData();
    }


    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        String name = e.getName();
        LOG.info("BrainDrainPlugin clientCallBack name:{}", name);
        // Other callback names are only logged. For this one the loading mask is hidden even when
        // initData throws, because the exception is caught first.
        if ("tlmg_braindrain".equals(name)) {
            try {
                this.initData();
            } catch (Exception exception) {
                LOG.error(exception);
            }
            getView().hideLoading();
        }
    }

    private void initData() {
        Set<Long> empIds;
        String selectTalentType = (String) this.getModel().getValue("selecttalenttype");
        long startTimeGetAllEmpIds = System.currentTimeMillis();
        // Any value other than the all-talent key, including null, falls to the managed-employee
        // set.
        if (TalentTypeEnum.ALL_TALENT.getEnumKey().equals(selectTalentType)) {
            empIds = WorkBenchBlockingCachePool.getAllEmpIds(RequestContext.get().getCurrUserId());
            LOG.warn("WorkBenchBlockingCachePool.getAllEmpIds.put success,size:{},curUserId:{},get cost time :{}", empIds.size(), RequestContext.get().getCurrUserId(), System.currentTimeMillis() - startTimeGetAllEmpIds);
        } else {
            empIds = WorkBenchBlockingCachePool.getAllManageEmpIds(RequestContext.get().getCurrUserId());
            LOG.warn("WorkBenchBlockingCachePool.getAllManageEmpIds.put success,size:{},curUserId:{},get cost time :{}", empIds.size(), RequestContext.get().getCurrUserId(), System.currentTimeMillis() - startTimeGetAllEmpIds);
        }

        HistogramChart histogramChart = getControl("histogramchartap");
        // The chart is cleared before the empty check, so the updateView in the empty branch
        // pushes a blank chart and stale bars from an earlier range disappear.
        histogramChart.clearData();
        // With no employees neither section runs: both data panels are hidden and both empty-state
        // panels are shown, and no query is made.
        if (CollectionUtils.isEmpty(empIds)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"quitreasonflex", "chartdataflex"});
            this.getView().updateView("histogramchartap");
            this.getView().setVisible(Boolean.TRUE, new String[]{"chartemptyflex", "emptyflex"});
            return;
        }
        // Both sections load on the shared pool, one at a time, since the view and model are not
        // thread-safe. join blocks until both finish and rethrows a failure from either, wrapped
        // in a CompletionException; only clientCallBack catches it.
        CompletableFuture.allOf(
                CompletableFuture.runAsync(() -> {
                    long startTimeBuildQuitReasonData = System.currentTimeMillis();
                    buildQuitReasonData(empIds);
                    LOG.warn("buildQuitReasonData cost time :{}", System.currentTimeMillis() - startTimeBuildQuitReasonData);
                }, executorService),
                CompletableFuture.runAsync(() -> {
                    long startTimeBuildQuitPositionData = System.currentTimeMillis();
                    buildQuitPositionData(empIds);
                    LOG.warn("buildQuitPositionData cost time :{}", System.currentTimeMillis() - startTimeBuildQuitPositionData);
                }, executorService))
                .join();

    }

    private synchronized void buildQuitReasonData(Set<Long> empIds) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        // The same date fields are read by countData, so both sections of one load always use one
        // range.
        Date startDate = (Date) this.getModel().getValue("timerange_startdate");
        Date endDate = (Date) this.getModel().getValue("timerange_enddate");
        DynamicObjectCollection dynamicObjectCollection = HR_SERVICE.queryQuitFiles(empIds, startDate, endDate);

        long startTime = System.currentTimeMillis();
        //根据离职原因进行分组
        Map<String, List<DynamicObject>> quitReasonGroup = dynamicObjectCollection.stream()
                .filter(quitFile -> HRStringUtils.isNotEmpty(quitFile.getString("quitreason.name")))
                .collect(Collectors.groupingBy(quitFile -> quitFile.getString("quitreason.name")));
        boolean isEmpty = CollectionUtils.isEmpty(quitReasonGroup);
        // Empty shows the empty panel and hides the reason panel; the two calls below do the
        // reverse. The slot loop is skipped in the empty case.
        if (isEmpty) {
            view.setVisible(isEmpty, new String[]{EMPTY_FLEX});
            view.setVisible(!isEmpty, new String[]{QUIT_REASON_FLEX});
            return;
        }
        view.setVisible(isEmpty, new String[]{EMPTY_FLEX});
        view.setVisible(!isEmpty, new String[]{QUIT_REASON_FLEX});
        // 降序排序
        List<String> quitReasonList = quitReasonGroup.entrySet().stream()
                .sorted((v1, v2) -> Integer.compare(v2.getValue().size(), v1.getValue().size()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
        List<Integer> countNumList = Lists.newArrayListWithExpectedSize(quitReasonList.size());
        quitReasonList.forEach(item -> countNumList.add(quitReasonGroup.get(item).size()));

        // 计算百分比
        List<String> contentPercent = CommonUtil.countPercent(countNumList);
        // 根据返回结果组装数据
        for (int i = 0; i < 5; i++) {
            if (i >= quitReasonList.size()) {
                view.setVisible(Boolean.FALSE, new String[]{QUIT_REASON_FLEX + i});
            } else {
                view.setVisible(Boolean.TRUE, new String[]{QUIT_REASON_FLEX + i});
                model.setValue(QUIT_REASON_NAME + i, quitReasonList.get(i));
                model.setValue(PERCENT + i, contentPercent.get(i));
            }
        }
        LOG.warn("pack data cost time :{},quitReasonList:{}", System.currentTimeMillis() - startTime, quitReasonList);
    }

    /**
     * 组装图表数据
     *
     * @param empIds 人员id
     */
    private synchronized void buildQuitPositionData(Set<Long> empIds) {
        HistogramChart histogramChart = getControl("histogramchartap");
        // countData returns either an empty list or exactly two JSON strings: names first, then
        // counts in the same order.
        List<String> countResult = countData(empIds);
        boolean empty = CollectionUtils.isEmpty(countResult);
        if (empty) {
            this.getView().setVisible(empty, new String[]{CHART_EMPTY_FLEX});
            this.getView().setVisible(!empty, new String[]{CHART_DATA_FLEX});
            return;
        }
        this.getView().setVisible(empty, new String[]{CHART_EMPTY_FLEX});
        this.getView().setVisible(!empty, new String[]{CHART_DATA_FLEX});

        // Both lists share one order, largest count first. createYAxis relies on this when it
        // takes index 0 as the maximum.
        List<String> nameList = SerializationUtils.fromJsonString(countResult.get(0), List.class);
        List<Integer> numList = SerializationUtils.fromJsonString(countResult.get(1), List.class);

        //自定义tool tips
        customTooltip(histogramChart, numList);

        //添加x轴坐标
        createXAxis(histogramChart, nameList);

        Double[] doubleValues = createYAxis(histogramChart, numList);

        // 创建series
        buildHistogramSeries(histogramChart, doubleValues);

        // 自定义样式
        customGridStyle(histogramChart, numList);

        // 更新图表
        this.getView().updateView("histogramchartap");
    }

    /**
     * Scales the value axis to the largest bar's percentage, rounded up to a multiple of five and
     * split into five steps. Example: counts [7, 5, 3] give sum 15; 700 % 15 is 10, so quotient is
     * 700 / 15 + 1 = 47; 47 % 5 is 2, so maxNum is 47 + 3 = 50 with interval 10.
     */
    private Double[] createYAxis(HistogramChart histogramChart, List<Integer> numList) {
        Axis yAxis = histogramChart.createYAxis("", AxisType.value);
        // 计算百分比
        Double[] doubleValues = new Double[numList.size()];
        // sum covers only the up to ten bars handed in, so each percentage is a share of the shown
        // positions, not of every grouped one. It is at least 1, because every group holds at
        // least one record and the list is not empty.
        int sum = numList.stream().mapToInt(item -> item).sum();
        int maxValue = numList.get(0);
        int remainder = (maxValue * 100) % sum;
        // This is the ceiling of maxValue * 100 / sum in integer arithmetic.
        int quotient = (remainder == 0) ? (maxValue * 100 / sum) : (maxValue * 100 / sum + 1);
        int maxNum = (quotient % 5 == 0) ? quotient : (quotient + (5 - quotient % 5));
        yAxis.setMax(maxNum);
        yAxis.setMin(0);
        // maxNum is a multiple of five, so the interval is exact and the top tick lands on maxNum.
        yAxis.setInterval(maxNum / 5);
        for (int i = 0; i < numList.size(); i++) {
            // Each bar value is derived from count * 100 and sum through
            // CommonUtil.substringInteger, then parsed back to a double for the series.
            doubleValues[i] = Double.parseDouble(CommonUtil.substringInteger(numList.get(i) * 100, sum));
        }
        Map<String, Object> axisLabel = Maps.newHashMap();
        // Labels on the value axis get a percent sign, since the values are percentages and not
        // head counts.
        axisLabel.put("formatter", "{value}%");
        yAxis.setPropValue("axisLabel", axisLabel);
        return doubleValues;
    }

    /**
     * 创建X轴
     *
     * @param histogramChart histogram 柱状图
     * @param nameList       岗位名称
     */
    private void createXAxis(HistogramChart histogramChart, List<String> nameList) {
        Axis xAxis = histogramChart.createXAxis("", AxisType.category);
        // Category order follows nameList, so bar i lines up with doubleValues[i] and numList[i].
        xAxis.setCategorys(nameList);
        Map<String, Object> showFalseMap = Maps.newHashMap();
        showFalseMap.put("show", false);
        // Hides the tick marks on the category axis.
        xAxis.setPropValue("axisTick", showFalseMap);
    }

    /**
     * 根据人员idList统计岗位数据
     *
     * @param empIds 人员id
     * @return 岗位&人数
     */
    private List<String> countData(Set<Long> empIds) {
        Date endDate = (Date) this.getModel().getValue("timerange_enddate");
        Date startDate = (Date) this.getModel().getValue("timerange_startdate");
        // Org ids come from the parent view's page cache as JSON. When the entry is absent or
        // empty, an empty set is passed to the query.
        String orgSerial = this.getView().getParentView().getPageCache().get("orgIds");
        LOG.info("BrainDrainPlugin###countData###orgSerial:{}", orgSerial);
        Set<Long> orgIds = new HashSet<>(16);
        if (!HRStringUtils.isEmpty(orgSerial)) {
            orgIds = SerializationUtils.fromJsonString(orgSerial, Set.class);
        }
        LOG.info("BrainDrainPlugin###countData###orgIds.size:{}", orgIds.size());
        long startTime = System.currentTimeMillis();
        // 根据人员id查询人员任职情况
        DynamicObjectCollection files = HR_SERVICE.queryPerFiles(empIds, endDate, startDate, orgIds);
        LOG.warn("queryPerFiles cost time {},files.size", System.currentTimeMillis() - startTime, files.size());
        //根据岗位名称统计
        Map<String, List<DynamicObject>> positionNameGroup = files.stream()
                .filter(item -> HRStringUtils.isNotEmpty(item.getString("empposrel.position.name")))
                .collect(Collectors.groupingBy(value -> value.getString("empposrel.position.name")));
        // An empty list tells buildQuitPositionData to show the chart's empty panel.
        if (CollectionUtils.isEmpty(positionNameGroup)) {
            return Lists.newArrayList();
        }
        List<Map<String, Object>> positionInfo = Lists.newArrayListWithExpectedSize(positionNameGroup.size());
        positionNameGroup.forEach((posName, value) -> {
            Map<String, Object> positionInfoMap = Maps.newHashMapWithExpectedSize(2);
            positionInfoMap.put("name", posName);
            positionInfoMap.put("size", value.size());
            positionInfo.add(positionInfoMap);
        });
        // 降序排序
        List<Map<String, Object>> sortData = positionInfo.stream()
                .sorted((map1, map2) -> ((Integer) map2.get("size"))
                        .compareTo((Integer) map1.get("size")))
                .collect(Collectors.toList());

        List<String> nameList = Lists.newArrayListWithExpectedSize(10);
        List<Integer> sizeList = Lists.newArrayListWithExpectedSize(10);
        // Only the first ten sorted entries are kept; the rest are walked over but not added.
        for (int i = 0; i < sortData.size(); i++) {
            // 只取前10
            if (i < 10) {
                nameList.add((String) sortData.get(i).get("name"));
                sizeList.add((Integer) sortData.get(i).get("size"));
            }
        }

        // Serialized so both lists travel as one List<String>, then read back by
        // buildQuitPositionData.
        return Lists.newArrayList(SerializationUtils.toJsonString(nameList), SerializationUtils.toJsonString(sizeList));
    }

    /**
     * 创建series
     *
     * @param histogramChart histogram 柱状图
     */
    private void buildHistogramSeries(HistogramChart histogramChart, Double[] doubleValues) {
        // The series name is a localized string and appears as the tooltip's first line through
        // params[0].seriesName.
        BarSeries percentSeries = histogramChart.createSeries(ResManager.loadKDString("流失人才占比", "BrainDrainPlugin_0", "tdc-tlmg-formplugin", new Object[0]));
        percentSeries.setData(doubleValues);
        percentSeries.setColor("#40A9FF");
        percentSeries.setBarWidth("12");
        Map<String, Object> showFalseMap = Maps.newHashMap();
        showFalseMap.put("show", false);
        // Value labels on the bars are turned off; the percentage is shown only in the tooltip.
        percentSeries.setPropValue("label", showFalseMap);
    }

    /**
     * 自定义图形样式
     *
     * @param histogramChart histogram 柱状图
     */
    private void customGridStyle(HistogramChart histogramChart, List<Integer> numList) {
        // Sets the chart grid's right and top margins. numList is not read here.
        Map<String, Object> gridMap = Maps.newHashMap();
        gridMap.put("right", "20");
        gridMap.put("top", "30");
        histogramChart.addProperty("grid", gridMap);

    }

    /**
     * 自定义tool tips样式
     *
     * @param histogramChart histogram 柱状图
     */
    private void customTooltip(HistogramChart histogramChart, List<Integer> numList) {
        Map<String, Object> tooltipMap = Maps.newHashMap();
        tooltipMap.put("trigger", "axis");
        Map<String, Object> axisPointerMap = Maps.newHashMap();
        axisPointerMap.put("type", "shadow");
        // 自定义tool tips样式
        tooltipMap.put("axisPointer", axisPointerMap);
        String unit = ResManager.loadKDString("人", "BrainDrainPlugin_1", "tdc-tlmg-formplugin", new Object[0]);
        // numList is concatenated through List.toString, for example [7, 5, 3], which reads as an
        // array literal inside the script. The formatter looks up the raw count by the bar's
        // dataIndex. It shows the position name, that count with the localized unit, and the bar's
        // percentage value.
        tooltipMap.put("formatter", "function(params,ticket,callback){var numList = "
                + numList
                + ";" +
                "var end = '';" +
                "var start = \"<div style='display:flex;justify-content:space-between;'>" +
                "<div>\"+ params[0].seriesName +\"</div>" +
                "</div>\";" +
                "end += \"<div style='display:flex;justify-content:space-between;'>" +
                "<div>\"+(params[0].name+ '：' +numList[params[0].dataIndex]) +\"" + unit + "</div>" +
                "<div style='margin-left:50px'>\" + params[0].value + '%' + \"</div>" +
                "</div>\";" +
                "return start + end;}");

        histogramChart.addProperty("tooltip", tooltipMap);
        // Registers the tooltip.formatter path with addFuncPath, next to the string holding the
        // function source.
        List<Object> toolTipFuncPath = new ArrayList<>();
        toolTipFuncPath.add("tooltip");
        toolTipFuncPath.add("formatter");
        histogramChart.addFuncPath(toolTipFuncPath);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        IFormView parentView = this.getView().getParentView();

        // Checks through a parent operation before each click is handled. On failure a confirm
        // dialog with callback key refresh_grid is shown and the click does nothing more.
        OperationResult operationResult = parentView.invokeOperation("refresh_grid_donothing");

        parentView.sendFormAction(parentView);
        if (!operationResult.isSuccess()) {
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "APPWorkBenchPlugin_1", "tdc-tlmg-formplugin", new Object[0]), MessageBoxOptions.OK, ConfirmTypes.Default, new ConfirmCallBackListener("refresh_grid"));
            return;
        }
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // 处理 时间范围
        TimeRangeBtnEnum timeRangeBtn = TimeRangeBtnEnum.getEnumByBtnKey(key);
        // For a time-range button, only the clicked button gets followTheme true. Setting
        // selectbtn is what leads to new dates, through propertyChanged.
        if (!Objects.isNull(timeRangeBtn)) {
            // 设置followTheme
            Arrays.stream(TimeRangeBtnEnum.values()).map(TimeRangeBtnEnum::getBtnKey).forEach(btnKey -> {
                Map<String, Object> customStyles = Maps.newHashMap();
                customStyles.put("followTheme", btnKey.equals(key));
                this.getView().updateControlMetadata(btnKey, customStyles);
            });
            this.getModel().setValue("selectbtn", timeRangeBtn.getSeq());
            // 设置背景
            Map<String, Object> customStyles = Maps.newHashMap();
            // The custom-time button gives the date-range control a white background; every other
            // time button gives it grey.
            customStyles.put("bc", key.equals(TimeRangeBtnEnum.CUSTOM_TIME.getBtnKey()) ? "#ffffff" : "#f5f5f5");
            this.getView().updateControlMetadata("timerange", customStyles);
        }
        // 处理人才切换
        TalentTypeEnum enumByLabelKey = TalentTypeEnum.getEnumByLabelKey(key);
        String selectTalentType = (String) this.getModel().getValue("selecttalenttype");
        // Clicking the label of the talent type already selected does nothing, which avoids a
        // second identical load.
        if (!Objects.isNull(enumByLabelKey) && !enumByLabelKey.getEnumKey().equals(selectTalentType)) {
            // The reload for the new talent type goes through the selecttalenttype branch of
            // propertyChanged.
            this.getModel().setValue("selecttalenttype", enumByLabelKey.getEnumKey());
            Arrays.stream(TalentTypeEnum.values()).forEach(talentTypeEnum -> {
                Map<String, Object> flexStyles = Maps.newHashMap();
                Map<String, Object> labelStyles = Maps.newHashMap();
                Map<String, Object> style = new HashMap<>();
                Map<String, Object> border = new HashMap<>();
                // The clicked label gets the theme colour and a 2px bottom border on its flex;
                // every other label gets dark grey text and a 0px border.
                if (talentTypeEnum.getLabelKey().equals(key)) {
                    labelStyles.put("fc", "themeColor");
                    style.put("b", border);
                    border.put("b", "2px_solid_themeColor");
                } else {
                    labelStyles.put("fc", "#333333");
                    style.put("b", border);
                    border.put("b", "0px_solid_themeColor");
                }
                flexStyles.put("s", style);
                this.getView().updateControlMetadata(talentTypeEnum.getLabelKey(), labelStyles);
                this.getView().updateControlMetadata(talentTypeEnum.getFlexKey(), flexStyles);
            });
        }

    }

    /*
     *  1.获取timerange_enddate结束日期赋值为今天
     *  2.当前日期的年月
     *       1.获取timerange_startdate开始日期赋值为本月第一天
     *       2.获取timerange_startdate开始日期赋值为三个月前的今天
     *       3.获取timerange_startdate开始日期赋值为今年第一天
     *       4.获取timerange_startdate开始日期赋值为1990年1月1日
     *  3.选择自定义
     *      - 保留用户设置的日期
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        // Custom time leaves both dates as the user set them, so only direct edits to the date
        // fields reload the card in that mode.
        String selectBtnValue = (String) this.getModel().getValue("selectbtn");
        if (propName.equals("selectbtn") && !TimeRangeBtnEnum.CUSTOM_TIME.getSeq().equals(selectBtnValue)) {
            // The end date is reset to today for every preset button before the start date is
            // chosen.
            this.getModel().setValue("timerange_enddate", CommonUtils.truncateDate(new Date()));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            if (TimeRangeBtnEnum.THIS_MONTH.getSeq().equals(selectBtnValue)) {
                // Start of the current month, in the current year.
                calendar.set(year, month, 1);
                this.getModel().setValue("timerange_startdate", CommonUtils.truncateDate(calendar.getTime()));
            } else if (TimeRangeBtnEnum.NEAR_THREE_MONTH.getSeq().equals(selectBtnValue)) {
                // Calendar.add keeps the day of month where it can and clamps it otherwise. For
                // example, May 31 moves back to February 28, or to February 29 in a leap year.
                calendar.add(Calendar.MONTH, -3);
                this.getModel().setValue("timerange_startdate", CommonUtils.truncateDate(calendar.getTime()));
            } else if (TimeRangeBtnEnum.THIS_YEAR.getSeq().equals(selectBtnValue)) {
                calendar.set(year, 0, 1);
                this.getModel().setValue("timerange_startdate", CommonUtils.truncateDate(calendar.getTime()));
            } else if (TimeRangeBtnEnum.ALL_TIME.getSeq().equals(selectBtnValue)) {
                // The all-time preset starts at 1990-01-01, not at the 1900-01-01 set in
                // beforeBindData.
                calendar.set(1990, 0, 1);
                this.getModel().setValue("timerange_startdate", CommonUtils.truncateDate(calendar.getTime()));
            }
        }
        // A talent-type change and a date change both reload the card. A selectbtn change does not
        // reload by itself; its reload comes from the date fields it sets above.
        if (propName.equals("selecttalenttype")) {
            this.initData();
        }
        if (propName.equals("timerange_enddate") || propName.equals("timerange_startdate")) {
            this.initData();
        }
    }
}
