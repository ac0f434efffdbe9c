package com.dalrozo.propertymanagement.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing in the forms the app shows and sends: "yyyy-MM-dd HH:mm:ss" for a
 * full time, "yyyy-MM-dd" for a day, "yyyy-MM" for a month sent to the server and "yyyy年MM月" for
 * a month shown on screen. A parser returns null for text it can't read.
 */
public class DateUtil {
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String MINUTE = "yyyy-MM-dd HH:mm";
    private static final String DAY = "yyyy-MM-dd";
    private static final String MONTH = "yyyy-MM";
    private static final String MONTH_SHOWN = "yyyy年MM月";

    private static String format(String pattern, Date date) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; Locale.CHINA keeps the
        // digits and 年/月 independent of the device locale, and the device time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String pattern, String text) {
        try {
            // Parsing is lenient by default, so a month of 13 rolls into the next year instead of
            // failing; null text throws NullPointerException instead of returning null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm" of a time given in seconds. */
    public static String formatFormSeconds(long seconds) {
        // Seconds become milliseconds; 90 s becomes 90 000 ms. The long multiply has room for any
        // real time.
        return format(MINUTE, new Date(seconds * 1000));
    }

    /** "yyyy-MM-dd HH:mm" of a time given in milliseconds. */
    public static String getSimpleStringFormLong(long millis) {
        return format(MINUTE, new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm:ss"; its first ten characters are the day. */
    public static String getString(Date date) {
        // This one keeps seconds, unlike getStringFORMATORYMD.
        return format(FULL, date);
    }

    /** "yyyy-MM-dd HH:mm", as a deadline picked to the minute. */
    public static String getStringFORMATORYMD(Date date) {
        return format(MINUTE, date);
    }

    /** "yyyy-MM-dd". */
    public static String getStringYMD(Date date) {
        return format(DAY, date);
    }

    /** "yyyy-MM", the month as the server takes it. */
    public static String getStringYM(Date date) {
        return format(MONTH, date);
    }

    /** "yyyy年MM月", the month as shown. */
    public static String getYMString(Date date) {
        return format(MONTH_SHOWN, date);
    }

    /** Reads a day, "yyyy-MM-dd" (anything after it is ignored). */
    public static Date getDate(String text) {
        return parse(DAY, text);
    }

    /** Reads a month as shown, "yyyy年MM月" (the inverse of getYMString). */
    public static Date getDate3(String text) {
        return parse(MONTH_SHOWN, text);
    }

    /** Reads "yyyy-MM-dd HH:mm" (the inverse of getStringFORMATORYMD). */
    public static Date getDate4(String text) {
        return parse(MINUTE, text);
    }

    /** Reads a month as sent, "yyyy-MM" (the inverse of getStringYM). */
    public static Date getDateyyyyMM(String text) {
        return parse(MONTH, text);
    }
}
