package com.lanvaria.musicdownloader.player

import com.mymusic.android.exomedia.listener.OnBufferUpdateListener
import com.mymusic.android.exomedia.listener.OnCompletionListener
import com.mymusic.android.exomedia.listener.OnErrorListener
import com.mymusic.android.exomedia.listener.OnPreparedListener
import com.mymusic.android.exomedia.listener.OnSeekCompletionListener
import com.mymusic.playlistcore.api.MediaPlayerApi
import com.mymusic.playlistcore.listener.MediaStatusListener
import com.lanvaria.musicdownloader.bean.model.MediaItem

/**
 * Keeps the prepared flag and buffer percent, and forwards each callback to one listener.
 */
abstract class BasePlayer : OnBufferUpdateListener, OnCompletionListener, OnErrorListener, OnPreparedListener, OnSeekCompletionListener, MediaPlayerApi<MediaItem> {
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

    override fun onSeekComplete() {
        if (listener != null) {
            listener!!.onSeekComplete(this)
        }
    }

    override fun onError(e: Exception): Boolean {
        // Returns false when no listener is set.
        return listener != null && listener!!.onError(this)
    }

    /**
     * The flag is set before the listener runs, so the listener already sees isPrepared() as true.
     */
    override fun onPrepared() {
        prepared = true
        if (listener != null) {
            listener!!.onPrepared(this)
        }
    }

    override fun onCompletion() {
        if (listener != null) {
            listener!!.onCompletion(this)
        }
    }

    /**
     * The percent is stored first, so bufferedPercent returns the new value while the listener runs.
     */
    override fun onBufferingUpdate(percent: Int) {
        this.bufferPercent = percent
        if (listener != null) {
            listener!!.onBufferingUpdate(this, percent)
        }
    }

}
