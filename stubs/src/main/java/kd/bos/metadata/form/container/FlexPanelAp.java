// Stand-in for the host platform: layout metadata of a flex panel, turned into a control description (plain data holder).
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlexPanelAp {

    private String key;
    private String direction;
    private String justifyContent;
    private String alignItems;
    private String overflow;
    private Boolean wrap;
    private Integer grow;
    private Integer shrink;
    private final List<FlexPanelAp> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setOverflow(String overflow) {
        this.overflow = overflow;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public List<FlexPanelAp> getItems() {
        return items;
    }

    /** The control description: the properties that were set, and the child panels under "items". */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        putIfSet(control, "direction", direction);
        putIfSet(control, "justifyContent", justifyContent);
        putIfSet(control, "alignItems", alignItems);
        putIfSet(control, "overflow", overflow);
        putIfSet(control, "wrap", wrap);
        putIfSet(control, "grow", grow);
        putIfSet(control, "shrink", shrink);
        List<Map<String, Object>> children = new ArrayList<>();
        for (FlexPanelAp item : items) {
            children.add(item.createControl());
        }
        control.put("items", children);
        return control;
    }

    private static void putIfSet(Map<String, Object> control, String name, Object value) {
        if (value != null) {
            control.put(name, value);
        }
    }
}
