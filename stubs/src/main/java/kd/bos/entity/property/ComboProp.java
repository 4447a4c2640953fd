// Stand-in for the host platform: a combo (drop-down) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {
    public ComboProp(String name, int ordinal, String kind) {
        super(name, ordinal, kind);
    }
}
