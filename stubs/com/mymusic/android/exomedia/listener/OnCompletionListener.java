// Stand-in for ExoMedia's OnCompletionListener: told when the media has played to its end.
package com.mymusic.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
