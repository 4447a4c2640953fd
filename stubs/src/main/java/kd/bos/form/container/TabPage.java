// Stand-in for the host platform: page of a tab control (only the members this project calls).
package kd.bos.form.container;

import kd.bos.form.control.events.ItemClickListener;

public class TabPage extends Container {

    public TabPage(String key) {
        super(key);
    }

    /** The runner's item step tells the form's plug-ins directly, so the listener need not be kept. */
    public void addItemClickListener(ItemClickListener listener) {
    }
}
