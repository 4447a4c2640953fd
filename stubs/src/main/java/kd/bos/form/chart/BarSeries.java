// Stand-in for the host platform: a bar series of a chart (plain data holder).
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class BarSeries {

    private final String name;
    private Number[] data;
    private String color;
    private String barWidth;
    private String stack;
    private final Map<String, Object> propValues = new LinkedHashMap<>();

    public BarSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Number[] getData() {
        return data;
    }

    public void setData(Number[] data) {
        this.data = data;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBarWidth(String barWidth) {
        this.barWidth = barWidth;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public void setPropValue(String name, Object value) {
        propValues.put(name, value);
    }
}
