// Stand-in for the host platform: base of the chart controls (only the members this project calls).
package kd.bos.form.chart;

import java.util.List;

import kd.bos.form.control.Control;

public class Chart extends Control {

    public Chart(String key) {
        super(key);
    }

    public void clearData() {
        throw new UnsupportedOperationException("Chart.clearData");
    }

    public void addProperty(String name, Object value) {
        throw new UnsupportedOperationException("Chart.addProperty");
    }

    public void addFuncPath(List<Object> path) {
        throw new UnsupportedOperationException("Chart.addFuncPath");
    }

    public void setShowLegend(boolean showLegend) {
        throw new UnsupportedOperationException("Chart.setShowLegend");
    }

    public void setLegendAlign(XAlign xAlign, YAlign yAlign) {
        throw new UnsupportedOperationException("Chart.setLegendAlign");
    }
}
