// Stand-in for the host platform: tab control (only the members this project calls). It shows the page in front;
// the layout names the first ("tabs": {tab key: page key}); activating a page tells the tab's listeners.
package kd.bos.form.container;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private final List<TabSelectListener> listeners = new CopyOnWriteArrayList<>();
    private String current;

    public Tab(String key) {
        super(key);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public String getCurrentTab() {
        return current;
    }

    /** For the stand-in runtime: the page in front when the form opens. */
    public void setCurrentTab(String tabKey) {
        current = tabKey;
    }

    public void activeTab(String tabKey) {
        current = tabKey;
        show();
        TabSelectEvent event = new TabSelectEvent(this, tabKey);
        listeners.forEach(listener -> listener.tabSelected(event));
    }

    @Override
    public String toString() {
        return current;
    }
}
