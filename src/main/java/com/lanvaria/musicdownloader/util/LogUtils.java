/*
 * Message strings are still built by callers, such as the activity managers, before being
 * discarded here.
 */
package com.lanvaria.musicdownloader.util;

/**
 * 日志工具，当前不输出任何内容
 */
public class LogUtils {

    public static void logInfo(String msg) {

    }

    public static void logError(String msg) {

    }
}
