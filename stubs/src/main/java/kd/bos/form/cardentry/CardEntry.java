// Stand-in for the host platform: card-style entry control (only the members this project calls).
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public CardEntry(String key) {
        super(key);
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        throw new UnsupportedOperationException("CardEntry.setChildVisible");
    }
}
