// Stand-in for the host platform: one data line of a radar series (plain data holder).
package kd.bos.form.chart.radar;

public class RadarData {

    private String name;
    private Number[] value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Number[] getValue() {
        return value;
    }

    public void setValue(Number[] value) {
        this.value = value;
    }
}
