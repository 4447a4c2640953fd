// Stand-in for the host platform: base of the controls of a form, known by key (only the members this project calls).
package kd.bos.form.control;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.form.control.events.ClickListener;

public class Control {

    private final String key;
    private final List<ClickListener> clickListeners = new CopyOnWriteArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** For the stand-in runtime: who hears a click. */
    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }
}
