/*
 * Configures a radar chart that compares two talent groups, all staff and managers, over the same
 * set of axes. Each static method sets up one part of a chart the caller passes in: the legend, a
 * tooltip whose formatter is built as a JavaScript function string, and the two data series. The
 * legend entries, the tooltip's name checks and the series names all use the same two
 * TalentTypeEnum descriptions, so they must stay identical or the tooltip returns an empty string.
 * Index 0 of countData and the first series hold all staff; index 1 and the second series hold
 * managers.
 */
package kd.tdc.tlmg.formplugin.web.formservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.chart.radar.RadarChart;
import kd.bos.form.chart.radar.RadarData;
import kd.bos.form.chart.radar.RadarSeries;
import kd.tdc.tlmg.bussiness.domain.workbench.enums.TalentTypeEnum;
import kd.tdc.tlmg.common.utils.CommonUtil;

public class AppWorkbenchService {
    public static void customLegendStyle(RadarChart radarChart) {
        radarChart.setShowLegend(true);
        radarChart.setLegendAlign(XAlign.left, YAlign.bottom);
        Map<String, Object> textStyleMap = Maps.newHashMap();
        textStyleMap.put("overflow", "truncate");
        // Legend text wider than 100 is cut and ends with the ellipsis string.
        textStyleMap.put("width", 100);
        textStyleMap.put("ellipsis", "...");
        radarChart.setLegendPropValue("textStyle", textStyleMap);
        // These two legend entries are the exact descriptions that buildRadarSeries assigns to its
        // two series.
        radarChart.setLegendPropValue("data", new String[]{TalentTypeEnum.ALL_TALENT.getDesc(), TalentTypeEnum.MANAGE_TALENT.getDesc()});
        radarChart.setLegendVertical(true);
    }

    /**
     * countData needs at least two lists or the get calls throw. perIdSize and managePerIdSize are
     * passed in separately and shown as header totals; they are not derived from the per-axis
     * counts.
     */
    public static void customTooltip(RadarChart radarChart, List<List<Integer>> countData, List<String> nameArr, int perIdSize, int managePerIdSize) {
        radarChart.setShowTooltip(true);

        Map<String, Object> tooltipMap = Maps.newHashMap();
        tooltipMap.put("trigger", "item");
        // 计算所有人员和管理人员的各项人数及占比
        List<Integer> allCountData = countData.get(0);
        List<Integer> manageCountData = countData.get(1);
        // Each returned percentage lines up by index with the count at the same position and with
        // nameArr.
        List<String> allPercent = CommonUtil.countPercent(allCountData);
        List<String> managePercent = CommonUtil.countPercent(manageCountData);
        String unit = ResManager.loadKDString("人", "AppWorkbenchService_0", "tdc-tlmg-formplugin", new Object[0]);
        // The Java lists are written into the script as JSON literals, so the tooltip shows the
        // values from this call. The script picks its arrays by params.name: the all-staff name
        // uses allArr and perNum, the manager name uses manageArr and managePerNum, and any other
        // name gives an empty tooltip. Rows loop over params.value.length, so the arrays should be
        // at least that long. For example, nameArr ["A","B"] with counts [3,1] gives a header row
        // with the total, then one row per axis showing name, percentage and count followed by the
        // unit.
        String formatter = "function(params) {" +
                // 总人数
                "var perNum = " + perIdSize + ";" +
                "var managePerNum = " + managePerIdSize + ";" +
                "var sum = 0;" +
                // 名字arr
                "var nameArr = " + SerializationUtils.toJsonString(nameArr) + ";" +
                // 所有/管理人员人数arr
                "var allArr = " + SerializationUtils.toJsonString(allCountData) + ";" +
                "var manageArr = " + SerializationUtils.toJsonString(manageCountData) + ";" +
                "var typeArr = allArr;" +
                "var allPercentArr = " + SerializationUtils.toJsonString(allPercent) + ";" +
                "var managePercentArr = " + SerializationUtils.toJsonString(managePercent) + ";" +
                "var percentArr = allPercentArr;" +
                // 根据名字确定表头
                "if ( params.name  == '" + TalentTypeEnum.ALL_TALENT.getDesc() + "'){" +
                "sum = perNum; " +
                "} else if ( params.name  == '" + TalentTypeEnum.MANAGE_TALENT.getDesc() + "'){" +
                "sum = managePerNum;" +
                "typeArr = manageArr;" +
                "percentArr = managePercentArr;" +
                "} else { return '';}" +
                // 逐项拼接名称、占比和人数
                "var end = '';" +
                "var len = params.value.length;" +
                "for (var i = 0; i < len; i++ ) { " +
                "end += \"<div style='display:block'>" +
                "<div style='display:flex;justify-content:space-between;'>" +
                "<div style='margin-right:50px;'>\"" +
                "+ nameArr[i] + \"</div>" +
                // 占比
                "<div style='display:flex;justify-content:space-between;width:120px'><div>\" + percentArr[i] +\"</div>" +
                // 所有/管理人员人数
                "<div>\" + typeArr[i] + \""+ unit +"</div>" +
                "</div>" +
                "</div>\";" +
                "} " +
                "var start = \"<div style='display:flex;justify-content:space-between;'>" +
                "<div>\" + params.name + \"</div>" +
                "<div style='margin-left:50px'>\"" +
                "+ JSON.stringify(sum) +\"" + unit +"</div>" +
                "</div>\";" +
                "return start + end ;" +
                "}";
        tooltipMap.put("formatter", formatter);
        radarChart.addProperty("tooltip", tooltipMap);
        List<Object> toolTipFuncPath = new ArrayList<Object>();
        toolTipFuncPath.add("tooltip");
        toolTipFuncPath.add("formatter");
        // The path entries name the same keys used above, tooltip then formatter, paired with an
        // empty list; renaming either key requires changing both places.
        radarChart.addProperty("functions", Lists.newArrayList(toolTipFuncPath, Lists.newArrayList()));
    }

    /**
     * 构建雷达图的数据轴
     * */
    public static void buildRadarSeries(RadarChart radarChart, List<Integer> allPerNumList, List<Integer> managePerNumList) {
        // 全部人员数据
        RadarData allTalentData = new RadarData();
        allTalentData.setName(TalentTypeEnum.ALL_TALENT.getDesc());
        // Values follow the order of the list, which must match the axis order that nameArr uses
        // in the tooltip.
        allTalentData.setValue(allPerNumList.toArray(new Integer[0]));
        RadarSeries allTalentSeries = new RadarSeries();
        allTalentSeries.setItemColor("#40A9FF");
        allTalentSeries.addData(allTalentData);
        radarChart.addRadarSeries(allTalentSeries);
        // 管理层数据
        RadarData managerData = new RadarData();
        // The manager series is added second, matching index 1 of countData in customTooltip.
        managerData.setName(TalentTypeEnum.MANAGE_TALENT.getDesc());
        managerData.setValue(managePerNumList.toArray(new Integer[0]));
        RadarSeries managerSeries = new RadarSeries();
        managerSeries.setItemColor("#73D13D");
        managerSeries.addData(managerData);
        radarChart.addRadarSeries(managerSeries);
    }
}
