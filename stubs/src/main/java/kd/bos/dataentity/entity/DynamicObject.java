// Stand-in for the host platform: a data object (a row of an entity, of an entry, or of an original query).
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

public class DynamicObject implements Serializable {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** The values as they are kept: references as ids or as loaded objects. */
    public Map<String, Object> values() {
        return values;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return resolve(name);
        }
        if (name.endsWith("_id")) {
            String ref = name.substring(0, name.length() - 3);
            if (Store.isEntityKind(type.kindOf(ref))) {
                return Store.idOf(values.get(ref));
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if ("entry".equals(type.kindOf(name))) {
            DynamicObjectCollection rows = new DynamicObjectCollection(Store.type(type.getPath() + "." + name), null);
            values.put(name, rows);
            return rows;
        }
        return null;
    }

    private Object resolve(String name) {
        Object value = values.get(name);
        String kind = type.kindOf(name);
        if (value == null || kind == null) {
            return value;
        }
        if (kind.endsWith("[]") && !(value instanceof DynamicObjectCollection)) {
            value = Store.multi(type.getPath() + "." + name, kind, (Collection<?>) value);
            values.put(name, value);
        } else if (Store.isEntityKind(kind) && !(value instanceof DynamicObject)) {
            DynamicObject ref = Store.loadOne(kind, value);
            if (ref == null) {
                return null;
            }
            values.put(name, ref);
            value = ref;
        }
        return value;
    }

    public void set(String name, Object value) {
        String field = name;
        if (name.endsWith("_id") && !values.containsKey(name)
            && Store.isEntityKind(type.kindOf(name.substring(0, name.length() - 3)))) {
            field = name.substring(0, name.length() - 3);
        }
        values.put(field, value);
        IDataEntityProperty property = type.isFlat() ? null : type.getProperty(field);
        if (property != null) {
            state.setBizChanged(property);
        }
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof String ? Store.toDate((String) value) : (Date) value;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof LocaleString ? (LocaleString) value : new LocaleString(value == null ? null : value.toString());
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
