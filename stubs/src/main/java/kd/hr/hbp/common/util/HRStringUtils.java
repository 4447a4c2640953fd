// Stand-in for the host platform's HR base layer: string helpers (only the members this project calls).
package kd.hr.hbp.common.util;

public final class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** Null-safe; the callers pass Strings and Map values, which are compared by their text. */
    public static boolean equals(Object first, Object second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.toString().equals(second.toString());
    }
}
