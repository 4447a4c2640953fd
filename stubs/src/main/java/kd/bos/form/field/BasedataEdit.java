// Stand-in for the host platform: edit control of a reference (base data) field (only the members this project calls).
package kd.bos.form.field;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> f7Listeners = new CopyOnWriteArrayList<>();

    public BasedataEdit(String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /** For the stand-in runtime: who hears that the selection list is about to open. */
    public List<BeforeF7SelectListener> getF7Listeners() {
        return f7Listeners;
    }
}
