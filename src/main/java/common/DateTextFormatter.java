/*
 * Process-wide singleton that formats one captured instant with patterns set by the caller.
 * updateTime takes a new instant, and every getter reads that same instant, so hour and minute in
 * one draw never come from different minutes.
 */
package common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTextFormatter {
    private static final DateTextFormatter instance = new DateTextFormatter();
    private String hour, minute, month, day;
    private SimpleDateFormat week;
    private Context context;
    /**
     * Stays the same instant until updateTime runs.
     */
    private Date now = new Date();

    public static DateTextFormatter getInstance() {
        return instance;
    }

    /**
     * Must be called before getHour or getMinute, because SimpleDateFormat throws on a null
     * pattern.
     */
    public void setTimeFormat(String hour, String minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public void setDateFormat(String month, String day, String year) {
        this.month = month;
        this.day = day;
    }

    /**
     * Only the weekday uses a caller-given locale; the other fields use the default locale.
     * getWeekDay needs this call first.
     */
    public void setWeekFormat(String pattern, Locale locale) {
        week = new SimpleDateFormat(pattern, locale);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void updateTime() {
        now = new Date();
    }

    public String getHour() {
        return format(hour);
    }

    public String getMinute() {
        return format(minute);
    }

    public String getAmPm() {
        return format("a");
    }

    public String getMonth() {
        return format(month);
    }

    public String getDay() {
        return format(day);
    }

    public String getWeekDay() {
        return week.format(now);
    }

    private String format(String pattern) {
        // Builds a new formatter on each call, in the default locale.
        return new SimpleDateFormat(pattern).format(now);
    }
}
