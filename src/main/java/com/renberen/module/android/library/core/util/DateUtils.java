/*
 * Converts between Date and String using a storage pattern (year-month-day, 24-hour time), a
 * display pattern (day-month-year, 12-hour time with AM/PM), or any given pattern, and also gives
 * the current time and minute differences. Each call creates its own SimpleDateFormat, so no
 * formatter is shared between threads. Locale.US keeps digits and AM/PM markers the same whatever
 * the device locale is.
 */
package com.renberen.module.android.library.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class DateUtils {

    private static String datePattern = "yyyy-MM-dd";
    private static String displayDatePattern = "dd-MM-yyyy";

    private static String dateTimePattern = datePattern + " HH:mm:ss";
    /**
     * hh with a is a 12-hour clock, so 13:05:09 is rendered as 01:05:09 PM. When parsing, the
     * AM/PM marker is what tells the two halves of the day apart.
     */
    private static String displayDateTimePattern = displayDatePattern + " hh:mm:ss a";

    /**
     * The parse methods throw ParseException when the start of the text does not match the
     * pattern. Extra text after a match is ignored.
     */
    public static Date getDate(String value, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        return format.parse(value);
    }

    public static String getDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        return format.format(date);
    }

    public static Date getDateTime(String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(dateTimePattern, Locale.US);
        return format.parse(value);
    }

    public static String getDateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(dateTimePattern, Locale.US);
        return format.format(date);
    }

    public static Date getDisplayDateTime(String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(displayDateTimePattern, Locale.US);
        return format.parse(value);
    }

    public static String getDisplayDateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(displayDateTimePattern, Locale.US);
        return format.format(date);
    }

    public static Date getDate(String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(datePattern, Locale.US);
        return format.parse(value);
    }

    public static String getDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(datePattern, Locale.US);
        return format.format(date);
    }

    public static Date getDisplayDate(String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(displayDatePattern, Locale.US);
        return format.parse(value);
    }

    public static String getDisplayDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(displayDatePattern, Locale.US);
        return format.format(date);
    }

    public static Date getCurrentDate() {
        Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    public static long minuteDiff(Date date1, Date date2) {
        // Subtracts date1 from date2, so the result is negative when date2 is earlier. toMinutes
        // truncates toward zero: 90 seconds gives 1, and minus 90 seconds gives -1.
        long difference = (date2.getTime() - date1.getTime());
        return TimeUnit.MILLISECONDS.toMinutes(difference);
    }
}
