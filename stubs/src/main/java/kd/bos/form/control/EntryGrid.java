// Stand-in for the host platform: grid control of an entry (only the members this project calls).
package kd.bos.form.control;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    public EntryGrid(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        throw new UnsupportedOperationException("EntryGrid.addHyperClickListener");
    }
}
