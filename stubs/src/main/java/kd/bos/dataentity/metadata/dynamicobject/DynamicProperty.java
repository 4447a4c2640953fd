// Stand-in for the host platform: a plain (text, number, date, combo...) property of an entity.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private final String name;
    private final int ordinal;
    private final String kind;

    public DynamicProperty(String name, int ordinal, String kind) {
        this.name = name;
        this.ordinal = ordinal;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    /** The kind of the field in the schema: text, combo, date, int, long, bool, decimal, an entity, entity[] or entry. */
    public String getKind() {
        return kind;
    }

    @Override
    public String toString() {
        return name;
    }
}
