// Stand-in for the host platform: horizontal place of a chart legend.
package kd.bos.form.chart;

public enum XAlign {
    left,
    center
}
