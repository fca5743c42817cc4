/*
 * Queues one song download with the system DownloadManager as soon as the object is built.
 * startDownload turns the song's download URL and the app settings into a request, makes sure the
 * download folder exists, and names the file with buildFileName. It then has resolveInDirectory
 * confirm that the file stays inside that folder before enqueuing. Any exception along the way,
 * including a rejected name, shows a download-failed toast instead of reaching the caller.
 */
package com.lanvaria.musicdownloader.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvaria.musicdownloader.R;
import com.lanvaria.musicdownloader.bean.model.SongInfo;

import java.io.File;
import java.io.IOException;

public class ExtensionSongDownloader {
    private Context context;
    private SongInfo songInfo;
    private DownloadManager downloadManager;
    /**
     * Holds the ID returned by enqueue, and stays 0 if enqueue never ran.
     */
    private long downloadId;

    public ExtensionSongDownloader(Context context, SongInfo songInfo) {
        this.context = context;
        this.songInfo = songInfo;
        // Construction is the whole API, because the download is queued here with nothing more for
        // the caller to do.
        startDownload(songInfo);
    }

    private void startDownload(SongInfo songInfo) {
        try {
            ToastUtils.showShortText(context.getString(R.string.toast_start_download));
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(songInfo.getDownloadUrl()));
            // Mobile data is allowed only when the setting is on. Otherwise the request waits for
            // Wi-Fi, and the user is told so.
            if (AppSettings.isNetworkDownloadEnabled()) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            } else {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                ToastUtils.showShortText(context.getString(R.string.str_download_only_wifi));
            }
            request.setAllowedOverRoaming(false);
            // Notifications are hidden when the setting is off. When on, VISIBLE shows progress
            // and clears on completion, whereas VISIBLE_NOTIFY_COMPLETED keeps the notice after
            // the download finishes.
            if (AppSettings.isNotiShown()) {
                if (AppSettings.isDownloadFinishCleanNoti()) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                } else {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
            } else {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }

            request.setTitle(songInfo.getSongName());
            request.setDescription(context.getString(R.string.str_downloading));
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            File destFile = new File(AppSettings.getDownloadPath());
            // Creates the folder and any missing parents before a destination inside it is set.
            if (!destFile.exists()) {
                destFile.mkdirs();
            }
            // The song name goes into the path unchanged. A name that climbs out of the folder
            // makes resolveInDirectory throw, which lands in the catch and shows the failure
            // toast.
            request.setDestinationUri(Uri.fromFile(resolveInDirectory(AppSettings.getDownloadPath(), buildFileName(songInfo.getDownloadUrl(), songInfo.getSongName()))));

            // The service is looked up on first need and kept in the field. If it is null, nothing
            // is queued and no error is shown.
            if (downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            if (downloadManager != null) {
                downloadId = downloadManager.enqueue(request);
            }
        } catch (Exception e) {
            ToastUtils.showShortText(context.getString(R.string.download_fail));
        }
    }

    /**
     * Canonicalizes the base and the target, then requires the target to start with the base plus
     * a separator. Example: base /sdcard/Music with "../a.mp3" resolves to /sdcard/a.mp3, which
     * lacks the prefix /sdcard/Music/, so it throws. The added separator also rejects siblings
     * such as /sdcard/Music2/a.mp3.
     */
    private static File resolveInDirectory(String basePath, String fileName) throws IOException {
        File target = new File(basePath, fileName);
        String baseCanonical = new File(basePath, ".").getCanonicalPath();
        String prefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
        if (!target.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target;
    }

    // Picks the file extension from the format suffix at the end of the download URL
    public String buildFileName(String url, String title) {
        // Checks ignore case but need the trailing slash. For example, ".../FLAC/" gives
        // title.flac, while a URL ending in "flac" with no slash gets .mp3. A null or empty URL
        // returns the bare title with no extension.
        if (!TextUtils.isEmpty(url)) {
            if (url.toLowerCase().endsWith("mp3/")) {
                return title + ".mp3";
            } else if (url.toLowerCase().endsWith("mp31/")) {
                return title + ".mp3";
            } else if (url.toLowerCase().endsWith("mp32/")) {
                return title + ".mp3";
            } else if (url.toLowerCase().endsWith("ogg/")) {
                return title + ".ogg";
            } else if (url.toLowerCase().endsWith("ogg1/")) {
                return title + ".ogg";
            } else if (url.toLowerCase().endsWith("ogg2/")) {
                return title + ".ogg";
            } else if (url.toLowerCase().endsWith("flac/")) {
                return title + ".flac";
            }

            // Any other non-empty URL defaults to the .mp3 extension.
            return title + ".mp3";
        } else {
            return title;
        }
    }
}
