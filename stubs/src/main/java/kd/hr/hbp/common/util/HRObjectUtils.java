// Stand-in for the host platform's HR base layer: object helpers (only the members this project calls).
package kd.hr.hbp.common.util;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;

public final class HRObjectUtils {
    private HRObjectUtils() {
    }

    /**
     * Empty: null, a blank String, an empty Collection, Map or array, and a DynamicObject that has no
     * primary key yet (pk null, 0 or blank), such as a freshly generated empty object.
     */
    public static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof DynamicObject) {
            return isEmptyPk(((DynamicObject) value).getPkValue());
        }
        return ObjectUtils.isEmpty(value);
    }

    public static boolean equals(Object first, Object second) {
        return Objects.equals(first, second);
    }

    private static boolean isEmptyPk(Object pk) {
        if (pk == null) {
            return true;
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue() == 0L;
        }
        String text = pk.toString().trim();
        return text.isEmpty() || "0".equals(text);
    }
}
