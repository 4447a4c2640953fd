// Stand-in for the host platform: base of the chart controls (only the members this project calls).
// A chart keeps what the plug-ins set on it; the view shows it when the plug-in calls updateView.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Chart extends Control {
    protected final Map<String, Object> properties = new LinkedHashMap<>();
    protected final List<List<Object>> funcPaths = new ArrayList<>();
    protected boolean showLegend;
    protected String legendAlign;

    public Chart(String key) {
        super(key);
    }

    public void clearData() {
        properties.clear();
        funcPaths.clear();
    }

    public void addProperty(String name, Object value) {
        properties.put(name, value);
    }

    public void addFuncPath(List<Object> path) {
        funcPaths.add(path);
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setLegendAlign(XAlign xAlign, YAlign yAlign) {
        this.legendAlign = xAlign + "/" + yAlign;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    protected String legend() {
        return showLegend ? " | legend " + legendAlign : "";
    }
}
