/*
 * Formats dates as "yyyy-MM-dd HH:mm:ss.SSS" in the default time zone.
 */
package com.quanovio.abilitycommon.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    private static final String PATTERN_MS = "yyyy-MM-dd HH:mm:ss.SSS";

    private DateUtil() {
    }

    /**
     * 格式化为带毫秒的时间字符串
     */
    public static String formatDateWithMS(Date date) {
        // A new SimpleDateFormat per call means no mutable formatter is shared between threads.
        return new SimpleDateFormat(PATTERN_MS).format(date);
    }

    /**
     * 当前时间（带毫秒）
     */
    public static String getCurrentDateSSSTime() {
        return formatDateWithMS(new Date());
    }
}
