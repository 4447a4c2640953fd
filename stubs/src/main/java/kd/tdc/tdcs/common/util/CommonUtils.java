// Stand-in for the sibling talent module (tdcs): shared helpers (only the members this project calls).
package kd.tdc.tdcs.common.util;

import java.util.Calendar;
import java.util.Date;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** The start (00:00:00.000, local time) of the date's day; null for null. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
