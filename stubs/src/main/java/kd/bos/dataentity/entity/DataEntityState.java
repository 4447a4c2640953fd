// Stand-in for the host platform: which properties of a data object the user changed.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState implements Serializable {
    private final Map<String, IDataEntityProperty> changed = new LinkedHashMap<>();
    private boolean removedItems;

    void setBizChanged(IDataEntityProperty property) {
        changed.put(property.getName(), property);
    }

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        return new ArrayList<>(changed.values());
    }

    /**
     * True is ignored here and false unmarks by ordinal, while the platform marks the property on
     * true.
     */
    public void setBizChanged(int ordinal, boolean value) {
        if (!value) {
            changed.values().removeIf(p -> p.getOrdinal() == ordinal);
        }
    }

    public boolean getRemovedItems() {
        return removedItems;
    }

    public void setRemovedItems(boolean removedItems) {
        this.removedItems = removedItems;
    }
}
