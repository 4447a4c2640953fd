// Stand-in for the host platform's HR base layer: date formatting and parsing (only the members this project calls).
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class HRDateTimeUtils {
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private HRDateTimeUtils() {
    }

    /** The date as text in the pattern; null for a null date. */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("null date text", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text.trim());
    }

    /** Parses "yyyy-MM-dd", or "yyyy-MM-dd HH:mm:ss" when the text carries a time. */
    public static Date parseDate(String text) throws ParseException {
        if (text != null && text.trim().length() > DATE_PATTERN.length()) {
            return parseDate(text, DatePattern.YYYY_MM_DD_HH_MM_SS);
        }
        return parseDate(text, DATE_PATTERN);
    }

    /** True when the calendar day of first lies before the calendar day of second. */
    public static boolean dayBefore(Date first, Date second) {
        return toDay(first).isBefore(toDay(second));
    }

    private static LocalDate toDay(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
