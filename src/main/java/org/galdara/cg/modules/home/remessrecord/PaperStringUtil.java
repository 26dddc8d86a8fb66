/*
 * Static helpers that turn raw numbers into short display strings. They format elapsed time as a
 * relative label, metres as metres or kilometres, seconds as a compact voice length, and an epoch
 * time as a full date-time.
 */
package org.galdara.cg.modules.home.remessrecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description 文章 格式化
 *
 */

public class PaperStringUtil {
    /**
     * 获取"xx年前"，"xx个月前"，"xx天前"，"xx小时前"，"xx分钟前"，"刚刚"
     * @param milliSeconds 毫秒数
     * @return
     */
    public static String getTimeBefore(long milliSeconds){

        String result;
        long now = System.currentTimeMillis();
        long dur = now - milliSeconds;
        // Months count as 30 days and years as 365, and integer division truncates, so 90 minutes
        // gives 1小时前. The L on the last factor makes the product long. A future timestamp makes
        // dur negative and gives 刚刚.
        if (dur >= 365*24*3600*1000L) {
            result = dur/(365*24*3600*1000L) + "年前";
        } else if (dur >= 30*24*3600*1000L) {
            result = dur/(30*24*3600*1000L) + "个月前";
        } else if (dur >= 24*3600*1000L) {
            result = dur/(24*3600*1000L) + "天前";
        } else if (dur >= 3600*1000L) {
            result = dur/(3600*1000L) + "小时前";
        } else if (dur >= 60*1000L) {
            result = dur/(60*1000L) + "分钟前";
        } else {
            result = "刚刚";
        }

        return result;
    }

    /**
     * 样式化距离信息, 米 ---> 千米
     * @param distance
     * @return
     */
    public static String getStyledDistance(float distance) {
        String result;
        int dist = Math.round(distance);

        if (dist >= 1000) {
            float disTemp = dist/1000f;
            String disString = String.valueOf(disTemp);
            // Keeps one decimal by cutting the string rather than rounding, and drops the decimal
            // when it is 0. So 1234 m gives 1.234 → 1.2千米, and 1050 m gives 1.05 → 1千米.
            int index = disString.indexOf(".");
            if (disString.charAt(index+1) == '0') {
                disString = disString.substring(0, index);
            } else {
                disString = disString.substring(0, index+2);
            }
            result = disString + "千米";
        } else {
            result = dist + "米";
        }
        return result;
    }

    /**
     * 样式化语音时间  -- 0"
     * @param voiceTime
     * @return
     */
    public static String getStyledVoiceTime(int voiceTime) {
        String result;

        if (voiceTime < 60) {
            result = voiceTime + "\"";
        } else if (voiceTime < 3600) {
            int min = voiceTime / 60;
            int sec = voiceTime % 60;

            result = min + "'" + sec + "\"";
        } else {
            // For 3725 s: hour 1, min 125/60 = 2, sec 5, giving 1h2'5".
            int hour = voiceTime / 3600;
            int min = voiceTime % 3600 / 60;
            int sec = voiceTime % 60;

            result = hour + "h" + min + "'" + sec + "\"";
        }

        return result;
    }

    /**
     * 获取yyyy-MM-dd HH:mm:ss
     * @param time
     * @return
     */
    public static String getStyledRefreshTime(long time) {
        // A new formatter is built on each call, and it formats in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(new Date(time));
    }
}
