// Stand-in for the host platform: a series of a radar chart (plain data holder).
package kd.bos.form.chart.radar;

import java.util.ArrayList;
import java.util.List;

public class RadarSeries {

    private String itemColor;
    private final List<RadarData> data = new ArrayList<>();

    public void setItemColor(String itemColor) {
        this.itemColor = itemColor;
    }

    public List<RadarData> getData() {
        return data;
    }

    public void addData(RadarData radarData) {
        data.add(radarData);
    }
}
