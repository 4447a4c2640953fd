// Stand-in for the host platform: base of the controls of a form, known by key (only the members this project calls).
package kd.bos.form.control;

import kd.bos.form.control.events.ClickListener;

public class Control {

    private final String key;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        throw new UnsupportedOperationException("Control.addClickListener");
    }
}
