/*
 * Formats timestamps as date-time strings and turns a date string into a relative Chinese label,
 * such as minutes ago, hours ago or yesterday.
 */
package com.cytero.librarys.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String formatFreshDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static String friendly_time_broke(String time) {
        Date date;
        try {
            // A string longer than ten characters must include a time with seconds; a string of
            // ten or fewer characters is parsed as a date only. A string that cannot be parsed is
            // returned unchanged.
            date = new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd",
                    Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        // Example: a difference of 150 minutes is less than DAY and gives 2 with the hours suffix.
        // From 24 to 48 hours gives yesterday, and anything older gives the date. A future time
        // gives a negative difference and the just-now label.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 2 * DAY) {
            return "昨天";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
