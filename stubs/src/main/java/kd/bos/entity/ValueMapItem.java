// Stand-in for the host platform: one value of a combo field (plain data holder).
package kd.bos.entity;

public class ValueMapItem {

    private final String value;

    public ValueMapItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
