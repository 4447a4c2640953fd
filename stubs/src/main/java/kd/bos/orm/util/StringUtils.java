// Stand-in for the host platform's ORM layer: string helpers (only the members this project calls).
package kd.bos.orm.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
