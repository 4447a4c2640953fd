// Stand-in for the host platform's HR base layer: image addresses (only the members this project calls).
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {
    /** Where the stand-in serves stored images from; the host takes this from its file-server setting. */
    private static final String IMAGE_BASE_URL = "/images/";

    private HRImageUrlUtil() {
    }

    /** A stored image path made absolute; empty stays empty, an address that is already absolute stays as it is. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.trim().isEmpty()) {
            return "";
        }
        String trimmed = path.trim();
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed;
        }
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        return IMAGE_BASE_URL + trimmed;
    }
}
