package com.lanvaria.musicdownloader.constant;

import android.os.Environment;

public class AppConstants {

    public static class Default {
        // Ends with "/", so file names can be appended and a LIKE prefix match stays in the folder.
        public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicDownloader/";
    }
}
