// Stand-in for ExoMedia's OnPreparedListener: told when the media is ready to play.
package com.mymusic.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
