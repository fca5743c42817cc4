/*
 * Translates the stored play sound quality index (0, 1 or 2) into a format suffix and into a
 * display name. Both methods treat any other index the same as 0.
 */
package com.lanvaria.musicdownloader.util;

import android.content.Context;

import com.lanvaria.musicdownloader.R;

public class AudioTypeUtils {

    // Maps the play sound quality setting to its audio format suffix
    public static String getAudioFormat() {
        // An index outside 0 to 2, such as 5, falls through to the final return and gives mp31,
        // the same as 0.
        int audioType = PrefsHelper.getInstance().getPlaySoundQuality();
        if (audioType == 0) {
            return "mp31";
        } else if (audioType == 1) {
            return "mp32";
        } else if (audioType == 2) {
            return "ogg";
        }

        return "mp31";
    }

    /**
     * audioType uses the same scale as getAudioFormat. For example, 2 gives the high-quality name
     * here and the ogg suffix there.
     */
    public static String getAudioTypeName(Context context, int audioType) {
        if (audioType == 0) {
            return context.getString(R.string.audio_type_auto);
        } else if (audioType == 1) {
            return context.getString(R.string.audio_type_common);
        } else if (audioType == 2) {
            return context.getString(R.string.audio_type_high);
        }

        return context.getString(R.string.audio_type_auto);
    }
}
