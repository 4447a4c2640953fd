// Stand-in for the host platform: one choice of a combo field filter (plain data holder).
package kd.bos.form.field;

public class ComboItem {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
