// Stand-in for the host platform: anchor (jump list) control (only the members this project calls).
package kd.bos.ext.form.control;

import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {

    public AnchorControl(String key) {
        super(key);
    }

    public void setHighlight(boolean highlight) {
        throw new UnsupportedOperationException("AnchorControl.setHighlight");
    }

    public void addItems(List<AnchorItems> items) {
        throw new UnsupportedOperationException("AnchorControl.addItems");
    }
}
