// Stand-in for ExoMedia's OnBufferUpdateListener: told the percent buffered.
package com.mymusic.android.exomedia.listener;

public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}
