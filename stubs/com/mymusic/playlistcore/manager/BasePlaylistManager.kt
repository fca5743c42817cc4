// Stand-in for the playlist library's BasePlaylistManager: keeps the players, the listeners and the last
// item change, state and progress, and plays through the service's handler, starting the service first.
package com.mymusic.playlistcore.manager

import android.app.Application
import android.app.Service
import android.content.Intent
import com.mymusic.playlistcore.api.MediaPlayerApi
import com.mymusic.playlistcore.api.PlaylistItem
import com.mymusic.playlistcore.components.playlisthandler.PlaylistHandler
import com.mymusic.playlistcore.data.MediaProgress
import com.mymusic.playlistcore.data.PlaybackState
import com.mymusic.playlistcore.data.PlaylistItemChange
import com.mymusic.playlistcore.listener.PlaylistListener
import com.mymusic.playlistcore.listener.ProgressListener
import com.mymusic.playlistcore.service.BasePlaylistService

abstract class BasePlaylistManager<T : PlaylistItem>(private val application: Application, private val serviceClass: Class<out Service>) {
    val mediaPlayers: MutableList<MediaPlayerApi<T>> = ArrayList()
    private val itemListeners = ArrayList<PlaylistListener<T>>()
    private val progressListeners = ArrayList<ProgressListener>()

    /** The running service's handler, set by the service; null while none runs. */
    var playlistHandler: PlaylistHandler<T>? = null
    var playlistData: PlaylistItemChange<T>? = null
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

    fun addItemListener(listener: PlaylistListener<T>) {
        itemListeners.add(listener)
    }

    fun removeItemListener(listener: PlaylistListener<T>) {
        itemListeners.remove(listener)
    }

    fun addProgressListener(listener: ProgressListener) {
        progressListeners.add(listener)
    }

    fun removeProgressListener(listener: ProgressListener) {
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
        val change = PlaylistItemChange(item, hasPrevious(), hasNext())
        playlistData = change
        mediaProgress = null
        itemListeners.toList().forEach { it.onPlaylistItemChanged(item, change.hasNext, change.hasPrevious) }
    }

    fun onStateChanged(state: PlaybackState) {
        playbackState = state
        itemListeners.toList().forEach { it.onPlaybackStateChanged(state) }
    }

    fun onProgressUpdated(progress: MediaProgress) {
        mediaProgress = progress
        progressListeners.toList().forEach { it.onProgressUpdated(progress) }
    }
}
