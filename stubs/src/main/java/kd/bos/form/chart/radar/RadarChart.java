// Stand-in for the host platform: radar chart control (only the members this project calls).
package kd.bos.form.chart.radar;

import kd.bos.form.chart.Chart;

public class RadarChart extends Chart {

    public RadarChart(String key) {
        super(key);
    }

    public void setShowTooltip(boolean showTooltip) {
        throw new UnsupportedOperationException("RadarChart.setShowTooltip");
    }

    public void setLegendPropValue(String name, Object value) {
        throw new UnsupportedOperationException("RadarChart.setLegendPropValue");
    }

    public void setLegendVertical(boolean vertical) {
        throw new UnsupportedOperationException("RadarChart.setLegendVertical");
    }

    public void addRadarAxis(RadarAxis axis) {
        throw new UnsupportedOperationException("RadarChart.addRadarAxis");
    }

    public void addRadarSeries(RadarSeries series) {
        throw new UnsupportedOperationException("RadarChart.addRadarSeries");
    }
}
