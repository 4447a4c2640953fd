// Stand-in for the host platform's HR base layer: date pattern constants (only the members this project calls).
package kd.hr.hbp.common.util;

public final class DatePattern {
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    private DatePattern() {
    }
}
