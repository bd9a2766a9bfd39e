/*
 * Turns timestamps into display strings through four SimpleDateFormat patterns created once for
 * the class, plus a relative "ago" form and an mm:ss duration. The millisecond overloads wrap the
 * value in a Date and delegate to the Date versions, and formatRelative falls back to
 * formatSlashDate beyond a day. The patterns use the default locale and time zone in effect when
 * the class loads.
 */
package com.zennovia.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private static SimpleDateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");


    /**
     * 时间格式化:
     * 1分钟以内,显示xx秒前
     * 1小时以内,显示xx分钟前
     * 1天以内,显示xx小时前
     * 超过1天,显示yyyy/MM/dd
     *
     * @param date 时间戳毫秒数
     * @return String
     */
    public static String formatRelative(long date) {
        return formatRelative(new Date(date));
    }

    public static String formatRelative(Date date) {
        if (date != null) {
            // Whole elapsed seconds, truncated; a date in the future gives a negative value.
            long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
            // Each bound is strict: 3600 seconds reads "60 minutes ago" and 3601 reads "1 hour
            // ago"; 86400 still reads "24 hour ago", and 86401 gives the date.
            if (seconds > 86400) {    //than 1 days
                return formatSlashDate(date);
            } else if (seconds > 3600) {
                int hours = (int) (seconds / 3600);
                return hours + " hour ago";
            } else if (seconds > 60) {
                int minutes = (int) (seconds / 60);
                return minutes + " minutes ago";
            } else if (seconds > 1) {
                return seconds + " seconds ago";
            } else
                return "1 seconds ago";
        }
        // null comes back only for a null date.
        return null;
    }

    /**
     * 标准时间格式化出来的格式为yyyy/MM/dd
     */
    public static String formatSlashDate(long date) {
        return formatSlashDate(new Date(date));
    }

    /**
     * 标准时间格式化出来的格式为yyyy/MM/dd
     */
    public static String formatSlashDate(Date date) {
        return slashDateFormat.format(date);
    }

    /**
     * 标准时间格式化出来的格式为yyyy-MM-dd
     */
    public static String formatDashDate(long date) {
        return dashDateFormat.format(new Date(date));
    }

    /**
     * 时间格式化出来的格式为yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long date) {
        return dateTimeFormat.format(new Date(date));
    }

    public static String formatHourMinute(long date) {
        return hourMinuteFormat.format(new Date(date));
    }

    /**
     * A play time in milliseconds as mm:ss, minutes not capped: 3,725,000 gives "62:05".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

}
