/*
 * Names and literal values for chart styling: the keys of the radar, histogram and bar chart
 * controls, plus the camelCase option names tooltip, axisPointer, axisLabel, axisTick and grid,
 * and the four grid sides.
 */
package kd.tdc.tlmg.common.constants.workbench;

/**
 * 图表样式常量类
 */
public interface ChartStyleConstant {
    String SHOW = "show";
    String TOTAL = "total";
    String RADAR_CHART_AP = "radarchartap";
    String HISTOGRAM_CHART_AP = "histogramchartap";
    String BAR_CHART_AP = "barchartap";
    String CIRCLE = "circle";
    String FC = "fc";
    String B = "b";
    String THEME_COLOR = "themeColor";
    /**
     * Border-style values written as width, style and a theme token joined by underscores; the 2px
     * and 0px variants differ only in width.
     */
    String PX_2_SOLID_THEME_COLOR = "2px_solid_themeColor";
    String PX_0_SOLID_THEME_COLOR = "0px_solid_themeColor";
    /**
     * A six-digit hex color, dark gray; the leading underscore is needed because a Java name
     * cannot start with a digit.
     */
    String _333333 = "#333333";
    String S = "s";
    String BC = "bc";
    String TRIGGER = "trigger";
    String ITEM = "item";
    String AXIS = "axis";
    String TYPE = "type";
    String SHADOW = "shadow";
    String AXIS_POINTER = "axisPointer";
    String FORMATTER = "formatter";
    String FUNCTIONS = "functions";
    String TOOLTIP = "tooltip";
    String AXIS_LABEL = "axisLabel";
    String AXIS_TICK = "axisTick";
    String GRID = "grid";
    String LEFT = "left";
    String RIGHT = "right";
    String TOP = "top";
    String BOTTOM = "bottom";
    String FOLLOW_THEME = "followTheme";
}
