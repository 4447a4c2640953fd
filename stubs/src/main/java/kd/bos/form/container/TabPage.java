// Stand-in for the host platform: page of a tab control (only the members this project calls).
package kd.bos.form.container;

import kd.bos.form.control.events.ItemClickListener;

public class TabPage extends Container {

    public TabPage(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        throw new UnsupportedOperationException("TabPage.addItemClickListener");
    }
}
