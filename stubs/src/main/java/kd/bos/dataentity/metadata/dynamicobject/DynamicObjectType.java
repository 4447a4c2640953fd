// Stand-in for the host platform: the type of a data object; its properties come from the stand-in's schema.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import standin.Store;

public class DynamicObjectType implements Serializable {
    private final String path;
    private final boolean flat;

    /** path: the entity number, or entity.entry for the rows of an entry; flat: a row of an original query. */
    public DynamicObjectType(String path, boolean flat) {
        this.path = path;
        this.flat = flat;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public String getPath() {
        return path;
    }

    public boolean isFlat() {
        return flat;
    }

    /** The schema kind of a field, or null. Flat rows have none: their references are plain ids. */
    public String kindOf(String field) {
        return flat ? null : Store.fields(path).get(field);
    }

    public List<IDataEntityProperty> getProperties() {
        List<IDataEntityProperty> list = new ArrayList<>();
        int ordinal = 0;
        for (Map.Entry<String, String> e : Store.fields(path).entrySet()) {
            list.add(property(e.getKey(), e.getValue(), ordinal++));
        }
        return list;
    }

    public IDataEntityProperty getProperty(String name) {
        return getProperties().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    private static IDataEntityProperty property(String name, String kind, int ordinal) {
        if (kind.endsWith("[]")) {
            return new MulBasedataProp(name, ordinal, kind);
        }
        if ("combo".equals(kind)) {
            return new ComboProp(name, ordinal, kind);
        }
        if (Store.isEntityKind(kind)) {
            return new BasedataProp(name, ordinal, kind);
        }
        return new DynamicProperty(name, ordinal, kind);
    }
}
