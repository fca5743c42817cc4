/*
 * Reads user settings through the PrefsHelper singleton, so PrefsHelper.init must have run first
 * or getInstance returns null and every method here throws. An absent int key reads as 0, so each
 * status setting counts as on until a value other than 0 or 2 is stored.
 */
package com.lanvaria.musicdownloader.util;

import com.lanvaria.musicdownloader.constant.AppConstants;

public class AppSettings {

    /**
     * An absent key reads as false, so this is off by default.
     */
    public static boolean isDownloadFinishCleanNoti() {
        return PrefsHelper.getInstance().getBoolean("status_download_finish_clean_noti");
    }

    // 状态值为 0 或 2 时视为开启
    public static boolean isNetworkPlayEnabled() {
        int status = PrefsHelper.getInstance().getInt("status_network_play");
        return status == 0 || status == 2;
    }

    public static boolean isNetworkDownloadEnabled() {
        int status = PrefsHelper.getInstance().getInt("status_network_download");
        return status == 0 || status == 2;
    }

    public static boolean isNotiShown() {
        int status = PrefsHelper.getInstance().getInt("status_noti_show");
        return status == 0 || status == 2;
    }

    public static boolean isDeleteTipEnabled() {
        int status = PrefsHelper.getInstance().getInt("status_delete_tip");
        return status == 0 || status == 2;
    }

    /**
     * PrefsHelper.getString returns null rather than this default when APP.instance has no
     * context.
     */
    public static String getDownloadPath() {
        return PrefsHelper.getInstance().getString("download_path", AppConstants.Default.DOWNLOAD_PATH);
    }
}
