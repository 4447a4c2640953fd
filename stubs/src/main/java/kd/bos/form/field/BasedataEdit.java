// Stand-in for the host platform: edit control of a reference (base data) field (only the members this project calls).
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {

    public BasedataEdit(String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        throw new UnsupportedOperationException("BasedataEdit.addBeforeF7SelectListener");
    }
}
