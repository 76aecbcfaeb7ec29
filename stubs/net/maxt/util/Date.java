/* Stand-in for the net.maxt.util Date: a java.util.Date with text parsing/formatting, 1-based
 * field getters and arithmetic that returns a new Date (this one is left unchanged). */
package net.maxt.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Date extends java.util.Date {

    private static final long serialVersionUID = 1L;

    /** Tried in this order by parseDate(String): longest first, since a shorter one parses a prefix. */
    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

    public Date() {
        super();
    }

    public Date(long time) {
        super(time);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null if none fits. */
    public static Date parseDate(String text) {
        for (String pattern : PATTERNS) {
            Date date = parseDate(text, pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /** null if text does not fit pattern. */
    public static Date parseDate(String text, String pattern) {
        return parseDate(text, new SimpleDateFormat(pattern));
    }

    /** null if format cannot parse text. */
    public static Date parseDate(String text, DateFormat format) {
        try {
            return new Date(format.parse(text).getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd" */
    public String toShortDate() {
        return format("yyyy-MM-dd");
    }

    /** "yyyy-MM-dd HH:mm" */
    public String toMidDate() {
        return format("yyyy-MM-dd HH:mm");
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String toLongDate() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    /** "HH:mm" */
    public String shortTime() {
        return format("HH:mm");
    }

    public int yearInt() {
        return calendar().get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public int monthInt() {
        return calendar().get(Calendar.MONTH) + 1;
    }

    public int dayInt() {
        return calendar().get(Calendar.DAY_OF_MONTH);
    }

    /** Same month, day and time in the given year (the day is cut to the month's last day). */
    public Date setYearNew(int year) {
        return withDate(year, monthInt(), dayInt());
    }

    /** Same year, day and time in the given month, 1 to 12 (the day is cut to the month's last day). */
    public Date setMonthNew(int month) {
        return withDate(yearInt(), month, dayInt());
    }

    /** Same year, month and time on the given day of the month. */
    public Date setDayNew(int day) {
        Calendar c = calendar();
        c.set(Calendar.DAY_OF_MONTH, day);
        return new Date(c.getTimeInMillis());
    }

    /** 00:00:00.000 of the same day. */
    public Date dayStart() {
        return withTime(0, 0, 0, 0);
    }

    /** 23:59:59.999 of the same day. */
    public Date dayEnd() {
        return withTime(23, 59, 59, 999);
    }

    /** days later (earlier when negative), same time of day. */
    public Date addDays(int days) {
        Calendar c = calendar();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new Date(c.getTimeInMillis());
    }

    private String format(String pattern) {
        return new SimpleDateFormat(pattern).format(this);
    }

    private Calendar calendar() {
        Calendar c = Calendar.getInstance();
        c.setTime(this);
        return c;
    }

    private Date withDate(int year, int month, int day) {
        Calendar c = calendar();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return new Date(c.getTimeInMillis());
    }

    private Date withTime(int hour, int minute, int second, int millis) {
        Calendar c = calendar();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millis);
        return new Date(c.getTimeInMillis());
    }
}
