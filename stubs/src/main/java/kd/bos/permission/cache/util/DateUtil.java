// Stand-in for the host platform: date conversions of the permission layer (only the members this project calls).
package kd.bos.permission.cache.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

public final class DateUtil {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private DateUtil() {
    }

    /** Parses "yyyy-MM-dd". */
    public static LocalDate toLocalDate(String text) {
        return LocalDate.parse(text.trim());
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", the ISO form "yyyy-MM-ddTHH:mm:ss[.fff]", or "yyyy-MM-dd" (start of day). */
    public static LocalDateTime toLocalDateTime(String text) {
        String trimmed = text.trim();
        if (trimmed.length() == 10) {
            return LocalDate.parse(trimmed).atStartOfDay();
        }
        if (trimmed.indexOf('T') > 0) {
            return LocalDateTime.parse(trimmed);
        }
        try {
            return LocalDateTime.parse(trimmed, DATE_TIME);
        } catch (DateTimeParseException e) {
            throw new DateTimeParseException("not a date-time: " + text, text, e.getErrorIndex(), e);
        }
    }

    /** The start of the day in the local time zone; null for null. */
    public static Date toDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** The instant in the local time zone; null for null. */
    public static Date toDate(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
