// Stand-in for the playlist library's base playlist manager: keeps the players, the listeners and the last
// item change, state and progress, and plays through the service's handler, starting the service first.
package com.mymusic.playlistcore.b

import android.app.Application
import android.app.Service
import android.content.Intent
import com.mymusic.playlistcore.api.MediaPlayerApi
import com.mymusic.playlistcore.data.PlaybackState
import com.mymusic.playlistcore.service.BasePlaylistService
import com.mymusic.playlistcore.a.c as ItemListener
import com.mymusic.playlistcore.a.d as ProgressListener
import com.mymusic.playlistcore.api.a as Item
import com.mymusic.playlistcore.components.e.b as PlaylistHandler
import com.mymusic.playlistcore.data.a as ItemChange
import com.mymusic.playlistcore.data.b as MediaProgress

abstract class a<T : Item>(private val application: Application, private val serviceClass: Class<out Service>) {
    private val players = ArrayList<MediaPlayerApi<T>>()
    private val itemListeners = ArrayList<ItemListener<T>>()
    private val progressListeners = ArrayList<ProgressListener>()

    /** The running service's handler, set by the service; null while none runs. */
    var playlistHandler: PlaylistHandler<T>? = null
    var playlistData: ItemChange<T>? = null
        private set
    var playbackState = PlaybackState.STOPPED
        private set
    var mediaProgress: MediaProgress? = null
        private set

    abstract val currentItem: T?
    abstract fun hasNext(): Boolean
    abstract fun hasPrevious(): Boolean
    protected abstract fun next()
    protected abstract fun previous()

    fun g(): MutableList<MediaPlayerApi<T>> = players

    fun addItemListener(listener: ItemListener<T>) {
        itemListeners.add(listener)
    }

    fun removeItemListener(listener: ItemListener<T>) {
        itemListeners.remove(listener)
    }

    fun addStateListener(listener: ProgressListener) {
        progressListeners.add(listener)
    }

    fun removeStateListener(listener: ProgressListener) {
        progressListeners.remove(listener)
    }

    /** Plays the current item from seekPosition ms, or only prepares it when startPaused. */
    fun play(seekPosition: Long, startPaused: Boolean) {
        val handler = playlistHandler
        if (handler != null) {
            handler.play(seekPosition, startPaused)
        } else {
            application.startService(Intent(application, serviceClass).setAction(BasePlaylistService.ACTION_PLAY)
                .putExtra(BasePlaylistService.EXTRA_SEEK_POSITION, seekPosition)
                .putExtra(BasePlaylistService.EXTRA_START_PAUSED, startPaused))
        }
    }

    fun pause() {
        playlistHandler?.pause()
    }

    fun togglePlayPause() {
        val handler = playlistHandler
        if (handler != null) handler.togglePlayPause() else play(0, false)
    }

    fun playNext() {
        if (hasNext()) {
            next()
            play(0, false)
        }
    }

    fun playPrevious() {
        if (hasPrevious()) {
            previous()
            play(0, false)
        }
    }

    /** Seeks the current item to position ms; playing goes on from there. */
    fun seekTo(position: Long) {
        playlistHandler?.seek(position)
    }

    /** Told by the handler: a new item (or none) is current; the progress starts over. */
    fun onItemChanged(item: T?) {
        val change = ItemChange(item, hasPrevious(), hasNext())
        playlistData = change
        mediaProgress = null
        itemListeners.toList().forEach { it.a(item, change.c(), change.b()) }
    }

    fun onStateChanged(state: PlaybackState) {
        playbackState = state
        itemListeners.toList().forEach { it.a(state) }
    }

    fun onProgressUpdated(progress: MediaProgress) {
        mediaProgress = progress
        progressListeners.toList().forEach { it.a(progress) }
    }
}
