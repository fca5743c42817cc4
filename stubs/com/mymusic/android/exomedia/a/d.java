// Stand-in for ExoMedia's prepared listener: told when the media is ready to play.
package com.mymusic.android.exomedia.a;

public interface d {
    void c();
}
