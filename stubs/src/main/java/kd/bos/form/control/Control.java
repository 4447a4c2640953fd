// Stand-in for the host platform: base of the controls of a form, known by key (only the members this project calls).
package kd.bos.form.control;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import kd.bos.form.control.events.ClickListener;

public class Control {

    private final String key;
    private final List<ClickListener> clickListeners = new CopyOnWriteArrayList<>();
    private Consumer<Control> shown = control -> { };

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** For the stand-in runtime: who shows the control when it changes on its own (a label's text). */
    public void setShown(Consumer<Control> shown) {
        this.shown = shown;
    }

    protected void show() {
        shown.accept(this);
    }

    /** For the stand-in runtime: the user enters a value into a control that keeps its own (a rule editor). */
    public void enter(String text) {
        throw new UnsupportedOperationException("no value can be entered into " + key);
    }

    /** For the stand-in runtime: who hears a click. */
    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }
}
