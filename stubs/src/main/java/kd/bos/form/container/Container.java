// Stand-in for the host platform: container control holding child controls (only the members this project calls).
package kd.bos.form.container;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    public Container(String key) {
        super(key);
    }

    public void addControls(List<Map<String, Object>> controls) {
        throw new UnsupportedOperationException("Container.addControls");
    }

    public void deleteControls(String... keys) {
        throw new UnsupportedOperationException("Container.deleteControls");
    }
}
