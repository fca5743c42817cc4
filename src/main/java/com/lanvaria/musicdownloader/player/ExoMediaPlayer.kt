package com.lanvaria.musicdownloader.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.util.h
import com.mymusic.android.exomedia.a_2
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.base.APP
import com.lanvaria.musicdownloader.bean.model.MediaItem
import com.lanvaria.musicdownloader.util.ToastUtils

class ExoMediaPlayer(context: Context) : BasePlayer() {

    /**
     * Built with the application context so the player does not hold an Activity.
     */
    private val player: a_2 = a_2(context.applicationContext)

    init {
        player.setOnErrorListener(this)
        player.setOnPreparedListener(this)
        player.setOnCompletionListener(this)
        player.setOnSeekCompletionListener(this)
        player.setOnBufferUpdateListener(this)
        player.a(context, 1)
        player.a(3)
        player.a(h(null))
    }

    override val isPlaying: Boolean
        get() {
            return player.c()
        }

    /**
     * Reports 0 unless the prepared flag is set.
     */
    override val currentPosition: Long
        get() {
            return if (isPrepared()) player.i() else 0
        }

    override val duration: Long
        get() {
            return if (isPrepared()) player.h() else 0
        }

    override val bufferedPercent: Int
        get() {
            return getBufferPercent()
        }

    /**
     * If showing the toast or the base handling throws, this returns false instead of passing the
     * exception on.
     */
    override fun a(e: Exception): Boolean {
        try {
            ToastUtils.showShortText(APP.instance.getContext()?.getString(R.string.play_error))
            return super.a(e)
        } catch (e1: Exception) {
            return false
        }

    }

    override fun play() {
        player.d()
    }

    override fun pause() {
        player.e()
    }

    override fun stop() {
        player.f()
    }

    override fun reset() {
        player.b()
    }

    override fun release() {
        player.g()
    }

    override fun setVolume(left: Float, right: Float) {
        player.a(left, right)
    }

    /**
     * The position is narrowed to Int before it is widened back to Long.
     */
    override fun seekTo(position: Long) {
        player.a(position.toInt().toLong())
    }

    override fun handlesItem(item: MediaItem): Boolean {
        return item.mediaType == 1
    }

    /**
     * Prepared and buffer state are reset before loading, so they read false and 0 until new
     * callbacks arrive.
     */
    override fun playItem(item: MediaItem) {
        try {
            setPrepared(false)
            setBufferPercent(0)
            // A downloaded item plays from its local URI; any other item uses its remote URL.
            player.a(Uri.parse(if (item.downloaded) item.downloadedMediaUri else item.mediaUrl))
            // An exception while loading keeps the state reset and goes to the error handling.
            player.a()
        } catch (e: Exception) {
            a(e)
        }

    }

    override val handlesOwnAudioFocus: Boolean
        get() {
            return false
        }

}
