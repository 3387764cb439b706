/*
 * Formats call-log timestamps relative to the current day. Also formats call durations given in
 * seconds, either as a clock string or as Chinese unit text.
 */
package com.quabevia.hula.util;

import android.text.TextUtils;

import java.util.Calendar;

public class DateUtil {
    /**
     * Today gives H:mm with the hour unpadded, such as 9:05. Yesterday gives 昨天. Anything else,
     * including other years and future times, gives an unpadded month-day such as 3-7.
     */
    public static String dfCallLog(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        int nowYear;
        int nowMonth;
        int nowDay;
        int yestoday;
        int ytdYear;
        int ytdMonth;
        Calendar cnow = Calendar.getInstance();
        nowYear = cnow.get(Calendar.YEAR);
        nowMonth = cnow.get(Calendar.MONTH) + 1;
        nowDay = cnow.get(Calendar.DAY_OF_MONTH);
        // Yesterday is found by rolling the calendar back one day, so month and year boundaries
        // are handled: on the first of a month it yields the previous month's last day.
        cnow.add(Calendar.DAY_OF_MONTH, -1);
        ytdYear = cnow.get(Calendar.YEAR);
        ytdMonth = cnow.get(Calendar.MONTH) + 1;
        yestoday = cnow.get(Calendar.DAY_OF_MONTH);
        String s;
        if (day == nowDay && month == nowMonth && year == nowYear) {
            int m = c.get(Calendar.MINUTE);
            s = String.format("%s:%s", c.get(Calendar.HOUR_OF_DAY), m < 10 ? "0" + m : m);
        } else if (day == yestoday && month == ytdMonth && year == ytdYear) {
            s = "昨天";
        } else {
            s = String.format("%s-%s", month, day);
        }
        return s;
    }

    /**
     * Always hh:mm:ss with two-digit padding. 3725 splits into 1 h, 2 min and 5 s and prints
     * 01:02:05. A count of 100 hours or more prints all of its hour digits.
     */
    public static String formatDuration(long s) {
        int hours = (int) (s / 3600);
        int minutes = (int) (s / 60 - hours * 60);
        int seconds = (int) (s - minutes * 60 - hours * 60 * 60);
        String time = "";
        if (hours >= 10) {
            time += hours + ":";
        } else {
            time += "0" + hours + ":";
        }
        if (minutes >= 10) {
            time += minutes + ":";
        } else {
            time += "0" + minutes + ":";
        }
        if (seconds >= 10) {
            time += seconds;
        } else {
            time += "0" + seconds;
        }
        return time;
    }

    /**
     * Zero parts are left out, so 3725 gives 1小时2分5秒 and 3600 gives 1小时. A value of 0 or below
     * leaves the text empty and yields 未接通.
     */
    public static String formatDurationText(long s) {
        int hours = (int) (s / 3600);
        int minutes = (int) (s / 60 - hours * 60);
        int seconds = (int) (s - minutes * 60 - hours * 60 * 60);
        String time = "";
        if (hours > 0) {
            time += hours + "小时";
        }
        if (minutes > 0) {
            time += minutes + "分";
        }
        if (seconds > 0) {
            time += seconds + "秒";
        }
        if (TextUtils.isEmpty(time)) {
            time = "未接通";
        }
        return time;
    }
}
