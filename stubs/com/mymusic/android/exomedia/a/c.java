// Stand-in for ExoMedia's error listener: told the error; returns whether it was handled.
package com.mymusic.android.exomedia.a;

public interface c {
    boolean a(Exception e);
}
