// Stand-in for the host platform: card-style entry control (only the members this project calls).
// It shows the child controls hidden on each card (row).
package kd.bos.form.cardentry;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public CardEntry(String key) {
        super(key);
    }

    /** row → the child controls hidden on that card. */
    private final Map<Integer, Set<String>> hidden = new TreeMap<>();

    public void setChildVisible(boolean visible, int row, String... keys) {
        Set<String> rowHidden = hidden.computeIfAbsent(row, r -> new TreeSet<>());
        if (visible) {
            rowHidden.removeAll(Arrays.asList(keys));
        } else {
            rowHidden.addAll(Arrays.asList(keys));
        }
        show();
    }

    @Override
    public String toString() {
        return "hidden on cards " + hidden;
    }
}
