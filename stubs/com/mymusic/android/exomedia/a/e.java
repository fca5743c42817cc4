// Stand-in for ExoMedia's seek completion listener: told when a seek has finished.
package com.mymusic.android.exomedia.a;

public interface e {
    void b();
}
