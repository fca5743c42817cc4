// Stand-in for ExoMedia's OnSeekCompletionListener: told when a seek has finished.
package com.mymusic.android.exomedia.listener;

public interface OnSeekCompletionListener {
    void onSeekComplete();
}
