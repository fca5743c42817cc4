/*
 * Adapts an AudioPlayer to the playlist player API. The wrapped player sends its callbacks to this
 * object, and the base class records prepared and buffer state and passes each event to one status
 * listener. playItem clears that state, picks a local or remote URI and starts asynchronous
 * preparation. Position and duration read 0 until the prepared callback arrives. Errors show a
 * short toast before the listener is asked.
 */
package com.lanvaria.musicdownloader.player

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.PowerManager
import com.google.android.exoplayer2.util.EventLogger
import com.mymusic.android.exomedia.AudioPlayer
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.base.APP
import com.lanvaria.musicdownloader.bean.model.MediaItem
import com.lanvaria.musicdownloader.util.ToastUtils

class ExoMediaPlayer(context: Context) : BasePlayer() {

    private val player: AudioPlayer = AudioPlayer(context.applicationContext)

    /**
     * Registers this object for all five callbacks before any item loads, so the base class gets
     * every event. The partial wake lock keeps the CPU running while the screen is off.
     */
    init {
        player.setOnErrorListener(this)
        player.setOnPreparedListener(this)
        player.setOnCompletionListener(this)
        player.setOnSeekCompletionListener(this)
        player.setOnBufferUpdateListener(this)
        player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK)
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setAnalyticsListener(EventLogger(null))
    }

    override val isPlaying: Boolean
        get() {
            return player.isPlaying
        }

    /**
     * Reports 0 unless the prepared flag is set.
     */
    override val currentPosition: Long
        get() {
            return if (isPrepared()) player.currentPosition else 0
        }

    override val duration: Long
        get() {
            return if (isPrepared()) player.duration else 0
        }

    override val bufferedPercent: Int
        get() {
            return getBufferPercent()
        }

    /**
     * If the toast or the listener throws, returns false, so the error counts as unhandled.
     */
    override fun onError(e: Exception): Boolean {
        try {
            ToastUtils.showShortText(APP.instance.getContext()?.getString(R.string.play_error))
            return super.onError(e)
        } catch (e1: Exception) {
            return false
        }

    }

    override fun play() {
        player.start()
    }

    override fun pause() {
        player.pause()
    }

    override fun stop() {
        player.stopPlayback()
    }

    override fun reset() {
        player.reset()
    }

    override fun release() {
        player.release()
    }

    override fun setVolume(left: Float, right: Float) {
        player.setVolume(left, right)
    }

    override fun seekTo(position: Long) {
        player.seekTo(position.toInt().toLong())
    }

    /**
     * Claims only items whose mediaType is 1.
     */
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
            // A downloaded item plays from downloadedMediaUri, and any other item from mediaUrl.
            player.setDataSource(Uri.parse(if (item.downloaded) item.downloadedMediaUri else item.mediaUrl))
            // An exception while loading keeps the state reset and goes to the error handling.
            player.prepareAsync()
        } catch (e: Exception) {
            onError(e)
        }

    }

    /**
     * Returns false, so this player does not claim to manage audio focus itself.
     */
    override val handlesOwnAudioFocus: Boolean
        get() {
            return false
        }

}
