// Stand-in for the host platform's HR base layer: null-safe reads of a data object (only the members this project calls).
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDyObjectPropUtil {
    private HRDyObjectPropUtil() {
    }

    /** The primary key as a Long; 0 for a null object or an object without a primary key. */
    public static Long getId(DynamicObject object) {
        if (object == null) {
            return 0L;
        }
        Object pk = object.getPkValue();
        if (pk == null) {
            return 0L;
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        String text = pk.toString().trim();
        return text.isEmpty() ? 0L : Long.valueOf(text);
    }

    /** The property as text; null for a null object. */
    public static String getString(DynamicObject object, String property) {
        return object == null ? null : object.getString(property);
    }
}
