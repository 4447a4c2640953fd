// Stand-in for the host platform: histogram (bar) chart control with axes and series (only the members this project calls).
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistogramChart extends Chart {
    private final List<Axis> xAxes = new ArrayList<>();
    private final List<Axis> yAxes = new ArrayList<>();
    private final List<BarSeries> series = new ArrayList<>();

    public HistogramChart(String key) {
        super(key);
    }

    @Override
    public void clearData() {
        super.clearData();
        xAxes.clear();
        yAxes.clear();
        series.clear();
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        xAxes.add(axis);
        return axis;
    }

    public Axis createYAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        yAxes.add(axis);
        return axis;
    }

    public BarSeries createSeries(String name) {
        BarSeries one = new BarSeries(name);
        series.add(one);
        return one;
    }

    /** What the user sees: the axes and each series' bars. */
    @Override
    public String toString() {
        if (xAxes.isEmpty() && yAxes.isEmpty() && series.isEmpty()) {
            return "(empty)";
        }
        StringBuilder text = new StringBuilder();
        xAxes.forEach(axis -> text.append("x ").append(show(axis)).append(" | "));
        yAxes.forEach(axis -> text.append("y ").append(show(axis)).append(" | "));
        series.forEach(one -> text.append(one.getName()).append(' ').append(Arrays.toString(one.getData()))
            .append(one.getStack() == null ? "" : " stack " + one.getStack()).append(" | "));
        return text.substring(0, text.length() - 3) + legend();
    }

    private static String show(Axis axis) {
        return axis.getType() == AxisType.category ? String.valueOf(axis.getCategorys())
            : axis.getMin() + ".." + axis.getMax() + " step " + axis.getInterval();
    }
}
