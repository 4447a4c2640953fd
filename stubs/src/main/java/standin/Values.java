// Stand-in for the host platform: how the data layer compares field values ("1" and true alike, numbers by value).
package standin;

import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public final class Values {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    private Values() {
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof LocaleString) {
            return value.toString();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value;
    }

    public static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        return compare(a, b) == 0;
    }

    /** Nulls first; numbers (also against numeric text) by value; dates by time; otherwise as text. */
    public static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date && b instanceof String) {
            b = Store.toDate((String) b);
        } else if (b instanceof Date && a instanceof String) {
            a = Store.toDate((String) a);
        }
        if (a instanceof BigDecimal && b instanceof String && NUMBER.matcher((String) b).matches()) {
            b = new BigDecimal((String) b);
        } else if (b instanceof BigDecimal && a instanceof String && NUMBER.matcher((String) a).matches()) {
            a = new BigDecimal((String) a);
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        String left = a instanceof BigDecimal ? ((BigDecimal) a).stripTrailingZeros().toPlainString() : a.toString();
        String right = b instanceof BigDecimal ? ((BigDecimal) b).stripTrailingZeros().toPlainString() : b.toString();
        return left.compareTo(right);
    }
}
