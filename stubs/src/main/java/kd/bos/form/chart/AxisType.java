// Stand-in for the host platform: kind of a chart axis.
package kd.bos.form.chart;

public enum AxisType {
    value,
    category
}
