// Stand-in for the host platform: radar chart control (only the members this project calls).
package kd.bos.form.chart.radar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.chart.Chart;

public class RadarChart extends Chart {
    private final List<RadarAxis> axes = new ArrayList<>();
    private final List<RadarSeries> series = new ArrayList<>();
    private final Map<String, Object> legendProps = new LinkedHashMap<>();
    private boolean showTooltip;
    private boolean legendVertical;

    public RadarChart(String key) {
        super(key);
    }

    @Override
    public void clearData() {
        super.clearData();
        axes.clear();
        series.clear();
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    public void setLegendPropValue(String name, Object value) {
        legendProps.put(name, value);
    }

    public void setLegendVertical(boolean vertical) {
        this.legendVertical = vertical;
    }

    public void addRadarAxis(RadarAxis axis) {
        axes.add(axis);
    }

    public void addRadarSeries(RadarSeries one) {
        series.add(one);
    }

    /** What the user sees: the indicators (name/max), then each series' values. */
    @Override
    public String toString() {
        if (axes.isEmpty() && series.isEmpty()) {
            return "(empty)";
        }
        StringBuilder text = new StringBuilder();
        for (RadarAxis axis : axes) {
            List<String> names = new ArrayList<>();
            // An indicator list may hold maps where a caller decoded it from JSON.
            for (Object indicator : (List<?>) axis.getIndicator()) {
                names.add(indicator instanceof RadarIndicator
                    ? ((RadarIndicator) indicator).getName() + "/" + ((RadarIndicator) indicator).getMax()
                    : ((Map<?, ?>) indicator).get("name") + "/" + ((Map<?, ?>) indicator).get("max"));
            }
            text.append("axis ").append(names).append(axis.getShape() == null ? "" : " " + axis.getShape()).append(" | ");
        }
        series.forEach(one -> one.getData().forEach(data ->
            text.append(data.getName()).append(' ').append(Arrays.toString(data.getValue())).append(" | ")));
        return text.substring(0, text.length() - 3) + legend() + (showTooltip ? " | tooltip" : "");
    }
}
