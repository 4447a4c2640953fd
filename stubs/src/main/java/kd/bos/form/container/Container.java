// Stand-in for the host platform: container control holding child controls (only the members this project calls).
// It shows the keys of the controls added to it at run time.
package kd.bos.form.container;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Object> added = new CopyOnWriteArrayList<>();

    public Container(String key) {
        super(key);
    }

    /** Adds controls described as by FlexPanelAp.createControl. */
    public void addControls(List<Map<String, Object>> controls) {
        controls.forEach(control -> added.add(control.get("key")));
        show();
    }

    public void deleteControls(String... keys) {
        added.removeAll(Arrays.asList(keys));
        show();
    }

    @Override
    public String toString() {
        return "controls " + added;
    }
}
