// Stand-in for ExoMedia's completion listener: told when the media has played to its end.
package com.mymusic.android.exomedia.a;

public interface b {
    void a();
}
