/*
 * Wraps one private SharedPreferences file behind a singleton that init must create before
 * getInstance returns anything but null. Writes use apply, so the new value is visible to reads at
 * once while the disk write happens in the background. Missing keys read as 0 for ints and false
 * for booleans.
 */
package com.lanvaria.musicdownloader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvaria.musicdownloader.base.APP;

public class PrefsHelper {

    private static volatile PrefsHelper instance;

    private final SharedPreferences prefs;


    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("music_downloader_sp", Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance() {
        return instance;
    }


    /**
     * Double-checked locking on the volatile field creates the instance once; later calls ignore
     * their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper(context);
                }
            }
        }
    }


    public void putString(String key, String value) {
        // When APP.instance has no context the write is dropped without any signal to the caller.
        if (APP.instance.getContext() == null) return;
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        // In that case null is returned, not defaultValue.
        if (APP.instance.getContext() == null) return null;
        return prefs.getString(key, defaultValue);
    }

    public void setPlaySoundQuality(int quality) {
        prefs.edit().putInt("play_sound_quality", quality).apply();
    }

    public int getPlaySoundQuality() {
        return prefs.getInt("play_sound_quality", 0);
    }



    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }


    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }
}
