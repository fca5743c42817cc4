// Stand-in for ExoMedia's OnErrorListener: told the error; returns whether it was handled.
package com.mymusic.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
