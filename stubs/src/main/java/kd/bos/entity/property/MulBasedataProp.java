// Stand-in for the host platform: a multi-reference (multi-basedata) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    public MulBasedataProp(String name, int ordinal, String kind) {
        super(name, ordinal, kind);
    }
}
