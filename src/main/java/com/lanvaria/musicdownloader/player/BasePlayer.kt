package com.lanvaria.musicdownloader.player

import com.mymusic.android.exomedia.a.a
import com.mymusic.android.exomedia.a.b
import com.mymusic.android.exomedia.a.c
import com.mymusic.android.exomedia.a.d
import com.mymusic.android.exomedia.a.e
import com.mymusic.playlistcore.api.MediaPlayerApi
import com.lanvaria.musicdownloader.bean.model.MediaItem

/**
 * Keeps the playing flag and buffer percent, and forwards each callback to one listener.
 */
abstract class BasePlayer : a, b, c, d, e, MediaPlayerApi<MediaItem> {
    private var isPlaying: Boolean = false
    private var bufferPercent = 0
    private var listener: com.mymusic.playlistcore.a.a<MediaItem>? = null

    protected fun setPlaying(playing: Boolean) {
        this.isPlaying = playing
    }

    protected fun isPlaying(): Boolean {
        return isPlaying
    }

    protected fun setBufferPercent(bufferPercent: Int) {
        this.bufferPercent = bufferPercent
    }

    protected fun getBufferPercent(): Int {
        return bufferPercent
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    override fun a(listener: com.mymusic.playlistcore.a.a<MediaItem>) {
        this.listener = listener
    }

    override fun b() {
        if (listener != null) {
            listener!!.c(this)
        }
    }

    override fun a(e: Exception): Boolean {
        // Returns false when no listener is set.
        return listener != null && listener!!.d(this)
    }

    /**
     * The flag is set before the listener runs, so the listener already sees isPlaying() as true.
     */
    override fun c() {
        isPlaying = true
        if (listener != null) {
            listener!!.a(this)
        }
    }

    override fun a() {
        if (listener != null) {
            listener!!.b(this)
        }
    }

    /**
     * The percent is stored first, so h() returns the new value while the listener runs.
     */
    override fun a(percent: Int) {
        this.bufferPercent = percent
        if (listener != null) {
            listener!!.a(this, percent)
        }
    }

}
