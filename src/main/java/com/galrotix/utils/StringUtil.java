/*
 * Static text helpers with no shared state; the relative-time label uses the blank check first and
 * returns its input unchanged when that input cannot be parsed.
 */
package com.galrotix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 是否含有emoji表情（补充平面字符或常见符号区）
     */
    public static boolean containsEmoji(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Any surrogate half matches, so every character outside the Basic Multilingual Plane
            // counts, emoji or not; the range covers the Miscellaneous Symbols and Dingbats
            // blocks.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "2015-3-5" 转为 "2015-03-05"
     */
    public static String measureDate(String date) {
        // Input without exactly two dashes is returned unchanged; a month or day part that is not
        // numeric makes parseInt throw NumberFormatException.
        String[] parts = date.split("-");
        if (parts.length != 3) {
            return date;
        }
        return String.format(Locale.CHINA, "%s-%02d-%02d", parts[0],
                Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为 刚刚 / N分钟前 / N小时前 / N天前 / 日期
     */
    public static String getTimeDescription(String dateString) {
        if (isBlank(dateString)) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateString);
        } catch (ParseException e) {
            return dateString;
        }
        // Whole minutes elapsed, truncated; e.g. 150 gives "2小时前" and 2000 gives "1天前", while a
        // future time gives negative minutes and so "刚刚".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 60 * 24) {
            return minutes / 60 + "小时前";
        } else if (minutes < 60 * 24 * 30) {
            return minutes / (60 * 24) + "天前";
        }
        // From 43200 minutes (30 days) on, the first ten characters, the date part, are shown.
        return dateString.substring(0, 10);
    }
}
