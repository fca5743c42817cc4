/*
 * Queues a song download with the system DownloadManager as soon as it is constructed.
 * startDownload applies the network and notification settings to a request for the song's download
 * URL and creates the download folder. It saves the file as the song name plus .m4a, checked by
 * resolveInDirectory to stay inside that folder, then enqueues it. Any exception shows a
 * download-failed toast.
 */
package com.lanvaria.musicdownloader.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.lanvaria.musicdownloader.R;
import com.lanvaria.musicdownloader.bean.model.SongInfo;

import java.io.File;
import java.io.IOException;

public class SongDownloader {
    private Context context;
    private SongInfo songInfo;
    private DownloadManager downloadManager;
    /**
     * Holds the ID from enqueue, and stays 0 if nothing was queued.
     */
    private long downloadId;

    public SongDownloader(Context context, SongInfo songInfo) {
        this.context = context;
        this.songInfo = songInfo;
        startDownload(songInfo);
    }

    private void startDownload(SongInfo songInfo) {
        try {
            ToastUtils.showShortText(context.getString(R.string.toast_start_download));
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(songInfo.getDownloadUrl()));
            // Mobile data is used only when the setting allows it. Otherwise the download is
            // limited to Wi-Fi, and the user is told so.
            if (AppSettings.isNetworkDownloadEnabled()) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            } else {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                ToastUtils.showShortText(context.getString(R.string.str_download_only_wifi));
            }
            request.setAllowedOverRoaming(false);
            // Off hides the notification. On with the clean setting shows progress and removes it
            // when finished, and on without it keeps a completed notice.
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
            if (!destFile.exists()) {
                destFile.mkdirs();
            }
            // The extension is always .m4a, whatever the URL holds. For example, a song named
            // "Track" becomes Track.m4a in the download folder.
            request.setDestinationUri(Uri.fromFile(resolveInDirectory(AppSettings.getDownloadPath(), songInfo.getSongName() + ".m4a")));

            // The service is looked up once and reused. A null result skips the enqueue silently.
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
     * Both paths are canonicalized, and the target must begin with the folder plus a separator.
     * For example, "../Track.m4a" under /sdcard/Music resolves to /sdcard/Track.m4a and throws,
     * which sends the caller to its failure toast.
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
}
