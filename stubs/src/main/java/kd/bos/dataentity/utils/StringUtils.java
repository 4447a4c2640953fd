// Stand-in for the host platform's data layer: string helpers (only the members this project calls).
package kd.bos.dataentity.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** Null-safe; two nulls are equal. */
    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
