// Stand-in for ExoMedia's buffer update listener: told the percent buffered.
package com.mymusic.android.exomedia.a;

public interface a {
    void a(int percent);
}
