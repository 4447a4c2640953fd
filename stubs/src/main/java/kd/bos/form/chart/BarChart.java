// Stand-in for the host platform: bar chart control (the members it shares with the histogram chart).
package kd.bos.form.chart;

public class BarChart extends HistogramChart {

    public BarChart(String key) {
        super(key);
    }
}
