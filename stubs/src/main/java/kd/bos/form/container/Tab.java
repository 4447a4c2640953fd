// Stand-in for the host platform: tab control (only the members this project calls).
package kd.bos.form.container;

import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {

    public Tab(String key) {
        super(key);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        throw new UnsupportedOperationException("Tab.addTabSelectListener");
    }

    public String getCurrentTab() {
        throw new UnsupportedOperationException("Tab.getCurrentTab");
    }

    public void activeTab(String tabKey) {
        throw new UnsupportedOperationException("Tab.activeTab");
    }
}
