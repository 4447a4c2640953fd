// Stand-in for the host platform: the axis (indicators and shape) of a radar chart (plain data holder).
package kd.bos.form.chart.radar;

import java.util.List;

public class RadarAxis {

    private List<RadarIndicator> indicator;
    private String shape;

    public List<RadarIndicator> getIndicator() {
        return indicator;
    }

    public void setIndicator(List<RadarIndicator> indicator) {
        this.indicator = indicator;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }
}
