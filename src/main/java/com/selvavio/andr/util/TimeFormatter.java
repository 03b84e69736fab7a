/*
 * Turns "yyyy-MM-dd HH:mm:ss" timestamp strings into display forms. formatTimeAgo gives a relative
 * Chinese label for recent times and falls back to formatDate beyond three days. The strTo* and
 * getYMDhm helpers parse the same input pattern and reformat it. Each method builds its own
 * SimpleDateFormat per call, and parse failures are caught and printed rather than thrown.
 */
package com.selvavio.andr.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * These durations are in milliseconds, to match the difference between now and the parsed
     * time.
     */
    private static final long MINUTES = 60 * 1000;
    private static final long HOURS = 60 * MINUTES;
    private static final long DAYS = 24 * HOURS;
    private static final long SECONDS = 1000;

    /**
     * @return  刚刚
    不到1分钟
    n分钟前
    n小时前
    昨天
    前天
    日期 MM月dd日HH时mm分
     */
    public static String formatTimeAgo(String sbtime) {
        Date time = strToDateTime(sbtime);
        long now = new Date().getTime();
        long later = time.getTime();

        // A future time gives a negative difference, which is below SECONDS and shows as 刚刚. An
        // unparsable string does the same, because strToDateTime then returns the current time.
        long ago = now - later;

        if (ago < SECONDS) {
            return "刚刚";
        } else {

            if (ago < MINUTES) {
                return "不到一分钟";
            } else {
                if (ago < HOURS) {
                    // The value is rounded, not truncated: 90 seconds gives 1.5 and shows 2分钟前,
                    // and anything from 59.5 minutes up shows 60分钟前.
                    return Math.round(ago / (1.0 * MINUTES)) + "分钟前";
                } else {
                    if (ago < DAYS) {
                        return Math.round(ago / (1.0 * HOURS)) + "小时前";
                    } else {
                        // This counts elapsed 24-hour blocks, not calendar days, so 30 hours ago
                        // reads 昨天 whatever the dates were.
                        if (ago < 2 * DAYS) {
                            return "昨天";
                        } else {
                            if (ago < 3 * DAYS) {
                                return "前天";
                            } else {
                                return formatDate(time);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 将date 类型转成 格式为m月d日h时m分的字符
     *
     * @param date 输入的 Date
     * @return 转化后的字符
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "MM月dd日HH时mm分"
        );
        return sdf.format(date);
    }

    public static Date strToDateTime(String date) {
        // Starts as the current time, so a parse failure returns now instead of null.
        Date time = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            time = sdf.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    public static Date strToDate(String date) {
        Date time = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd");
        try {
            time = sdf.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    public static String strToStr(String date) {
        // Returns an empty string when the input does not parse; otherwise it keeps only the
        // year-month-day part.
        String time = "";
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat wdf = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        try {
            Date date1 = sdf.parse(date);
            time = wdf.format(date1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    public static String strToStrCN(String date) {
        String time = "";
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat wdf = new SimpleDateFormat(
                "yyyy年MM月dd日", Locale.getDefault());
        try {
            Date date1 = sdf.parse(date);
            time = wdf.format(date1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    public static String getYMDhm(String date) {
        String time = "";
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat wdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date date1 = sdf.parse(date);
            time = wdf.format(date1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }
}
