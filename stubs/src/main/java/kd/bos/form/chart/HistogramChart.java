// Stand-in for the host platform: histogram (bar) chart control with axes and series (only the members this project calls).
package kd.bos.form.chart;

public class HistogramChart extends Chart {

    public HistogramChart(String key) {
        super(key);
    }

    public Axis createXAxis(String name, AxisType type) {
        throw new UnsupportedOperationException("HistogramChart.createXAxis");
    }

    public Axis createYAxis(String name, AxisType type) {
        throw new UnsupportedOperationException("HistogramChart.createYAxis");
    }

    public BarSeries createSeries(String name) {
        throw new UnsupportedOperationException("HistogramChart.createSeries");
    }
}
