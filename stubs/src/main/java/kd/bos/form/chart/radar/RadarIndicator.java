// Stand-in for the host platform: one indicator of a radar axis: name and maximum (plain data holder).
package kd.bos.form.chart.radar;

public class RadarIndicator {

    private final String name;
    private final int max;

    public RadarIndicator(String name, int max) {
        this.name = name;
        this.max = max;
    }

    public String getName() {
        return name;
    }

    public int getMax() {
        return max;
    }
}
