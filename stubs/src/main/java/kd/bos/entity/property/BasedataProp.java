// Stand-in for the host platform: a reference (basedata) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    public BasedataProp(String name, int ordinal, String kind) {
        super(name, ordinal, kind);
    }
}
