/*
 * Queues a download of one track model with the system DownloadManager from the constructor.
 * startDownload requests the model's stream URL with a client_id query and applies the network and
 * notification settings. It creates the download folder, names the file from title plus original
 * format, and checks with resolveInDirectory that the file stays inside the folder before
 * enqueuing. Exceptions become a download-failed toast.
 */
package com.lanvaria.musicdownloader.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.lanvaria.musicdownloader.R;
import com.lanvaria.musicdownloader.bean.model.SRModel;

import java.io.File;
import java.io.IOException;

public class SoundCloudDownloader {
    private Context context;
    private SRModel model;
    private DownloadManager downloadManager;
    /**
     * Stores the enqueue ID, and is 0 when nothing was queued.
     */
    private long downloadId;

    public SoundCloudDownloader(Context context, SRModel model) {
        this.context = context;
        this.model = model;
        startDownload(model);
    }

    private void startDownload(SRModel model) {
        try {
            ToastUtils.showShortText(context.getString(R.string.toast_start_download));
            // The stream URL is fetched with the client_id query, not the model's download URL.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(model.getStream_url() + "?client_id=YOUR_CLIENT_ID"));
            // Both mobile and Wi-Fi are allowed only with the setting on. Otherwise the download
            // is Wi-Fi only, and a toast explains the wait.
            if (AppSettings.isNetworkDownloadEnabled()) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            } else {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                ToastUtils.showShortText(context.getString(R.string.str_download_only_wifi));
            }
            request.setAllowedOverRoaming(false);
            // Notifications are hidden when off. When on, the clean setting chooses VISIBLE, which
            // disappears on completion, over VISIBLE_NOTIFY_COMPLETED, which stays.
            if (AppSettings.isNotiShown()) {
                if (AppSettings.isDownloadFinishCleanNoti()) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                } else {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
            } else {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }

            request.setTitle(model.getTitle());
            request.setDescription(context.getString(R.string.str_downloading));
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            File destFile = new File(AppSettings.getDownloadPath());
            if (!destFile.exists()) {
                destFile.mkdirs();
            }
            // The original format supplies the extension. For example, title "Set" with format
            // "mp3" gives Set.mp3, and a null format gives Set.null.
            request.setDestinationUri(Uri.fromFile(resolveInDirectory(AppSettings.getDownloadPath(), model.getTitle() + "." + model.getOriginal_format())));

            // The service is fetched once and cached. If it is null, the request is dropped
            // without a message.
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
     * Accepts a name only if its canonical path begins with the canonical folder followed by a
     * separator. For example, "a/../Set.mp3" stays inside and passes, while "../Set.mp3" leaves
     * the folder and throws IOException.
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
