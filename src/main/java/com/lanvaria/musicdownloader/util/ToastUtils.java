/*
 * Shows short toasts from the application context, centered vertically, behind a shared throttle.
 * Each call builds a new toast but displays it only when more than 2000 ms have passed since the
 * last displayed one. Calls inside that window are dropped rather than queued. The text and
 * string-resource paths differ only in how the text is set.
 */
package com.lanvaria.musicdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lanvaria.musicdownloader.base.APP;

public class ToastUtils extends Activity {

    // Toast显示时间长短的枚举
    public enum ToastDisplayTime {
        TOAST_DISPLAY_LONG, // 长时间
        TOAST_DISPLAY_SHORT // 短时间
    }

    /**
     * Holds the most recently built toast. It is replaced on every show call.
     */
    private static Toast toast;
    /**
     * Read once when the class loads, so the application instance must already be set when
     * ToastUtils is first used.
     */
    private final static Context appContext = APP.instance.getAppContext();
    private static long lastShowTime = 0;

    /**
     * 构造方法私有化 禁止外部创建
     */
    private ToastUtils() {
    }

    /**
     * 创建Toast
     */
    private static void createToast() {
        if (appContext != null) {
            toast = Toast.makeText(appContext, "", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 设置Toast显示时间长短
     */
    private static void setDisplayDuration(ToastDisplayTime displayTime) {
        if (displayTime == ToastDisplayTime.TOAST_DISPLAY_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
    }

    private static void showText(String text, ToastDisplayTime displayTime) {
        createToast();
        // The new toast is fully configured before the throttle check, so a throttled call does
        // that work without showing anything.
        toast.setText(text);
        setDisplayDuration(displayTime);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // Example: calls at 0, 1500 and 2100 ms. The first shows, the second is dropped, and the
        // third shows because 2100 minus 0 is over 2000.
        if (System.currentTimeMillis() - lastShowTime > 2000) {
            lastShowTime = System.currentTimeMillis();
            toast.show();
        }
    }

    private static void showResource(int rStringId, ToastDisplayTime displayTime) {
        createToast();
        toast.setText(rStringId);
        setDisplayDuration(displayTime);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // This path shares lastShowTime with showText, so a text toast also holds back a resource
        // toast for 2000 ms.
        if (System.currentTimeMillis() - lastShowTime > 2000) {
            lastShowTime = System.currentTimeMillis();
            toast.show();
        }
    }

    /**
     * 短时间显示 2秒内最多显示一次
     */
    public static void showShortText(String text) {
        showText(text, ToastDisplayTime.TOAST_DISPLAY_SHORT);
    }

    /**
     * 短时间显示 2秒内最多显示一次
     */
    public static void showShortResource(int rStringId) {
        showResource(rStringId, ToastDisplayTime.TOAST_DISPLAY_SHORT);
    }
}
