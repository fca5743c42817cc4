package com.lanvaria.musicdownloader.player

import com.mymusic.android.exomedia.a.a
import com.mymusic.android.exomedia.a.b
import com.mymusic.android.exomedia.a.c
import com.mymusic.android.exomedia.a.d
import com.mymusic.android.exomedia.a.e
import com.mymusic.playlistcore.api.MediaPlayerApi
import com.mymusic.playlistcore.listener.MediaStatusListener
import com.lanvaria.musicdownloader.bean.model.MediaItem

/**
 * Keeps the prepared flag and buffer percent, and forwards each callback to one listener.
 */
abstract class BasePlayer : a, b, c, d, e, MediaPlayerApi<MediaItem> {
    private var prepared: Boolean = false
    private var bufferPercent = 0
    private var listener: MediaStatusListener<MediaItem>? = null

    protected fun setPrepared(prepared: Boolean) {
        this.prepared = prepared
    }

    protected fun isPrepared(): Boolean {
        return prepared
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
    override fun setMediaStatusListener(listener: MediaStatusListener<MediaItem>) {
        this.listener = listener
    }

    override fun b() {
        if (listener != null) {
            listener!!.onSeekComplete(this)
        }
    }

    override fun a(e: Exception): Boolean {
        // Returns false when no listener is set.
        return listener != null && listener!!.onError(this)
    }

    /**
     * The flag is set before the listener runs, so the listener already sees isPrepared() as true.
     */
    override fun c() {
        prepared = true
        if (listener != null) {
            listener!!.onPrepared(this)
        }
    }

    override fun a() {
        if (listener != null) {
            listener!!.onCompletion(this)
        }
    }

    /**
     * The percent is stored first, so bufferedPercent returns the new value while the listener runs.
     */
    override fun a(percent: Int) {
        this.bufferPercent = percent
        if (listener != null) {
            listener!!.onBufferingUpdate(this, percent)
        }
    }

}
