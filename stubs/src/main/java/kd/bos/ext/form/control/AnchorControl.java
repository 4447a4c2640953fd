// Stand-in for the host platform: anchor (jump list) control (only the members this project calls).
// It shows its items (caption→target panel).
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {

    public AnchorControl(String key) {
        super(key);
    }

    private final List<String> items = new ArrayList<>();
    private boolean highlight;

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
        show();
    }

    public void addItems(List<AnchorItems> items) {
        items.forEach(item -> this.items.add(item.getCaption() + "→" + item.getTarget()));
        show();
    }

    @Override
    public String toString() {
        return (highlight ? "highlighted " : "") + items;
    }
}
