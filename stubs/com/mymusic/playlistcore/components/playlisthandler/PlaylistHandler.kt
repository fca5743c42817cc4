// Stand-in for the playlist library's PlaylistHandler: plays the manager's current item on the first player
// that can, tells the manager each item change, state and (about once a second while playing) progress, goes
// on to the next item when one completes, and posts the media notification while playing or paused.
package com.mymusic.playlistcore.components.playlisthandler

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.mymusic.playlistcore.api.MediaPlayerApi
import com.mymusic.playlistcore.api.PlaylistItem
import com.mymusic.playlistcore.components.image.ImageProvider
import com.mymusic.playlistcore.data.MediaProgress
import com.mymusic.playlistcore.data.PlaybackState
import com.mymusic.playlistcore.listener.MediaStatusListener
import com.mymusic.playlistcore.manager.BasePlaylistManager

/**
 * Unlike the library's handler, this one asks for no audio focus, keeps no media session and never
 * puts the service in the foreground.
 */
class PlaylistHandler<T : PlaylistItem>(
    private val context: Context,
    private val manager: BasePlaylistManager<T>,
    private val imageProvider: ImageProvider<T>
) : MediaStatusListener<T> {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private var player: MediaPlayerApi<T>? = null
    private var seekPosition = 0L
    private var startPaused = false
    private val progressUpdate = object : Runnable {
        override fun run() {
            val current = player ?: return
            manager.onProgressUpdated(MediaProgress(current.currentPosition, current.duration, current.bufferedPercent))
            mainHandler.postDelayed(this, 1000)
        }
    }

    fun play(seekPosition: Long, startPaused: Boolean) {
        mainHandler.removeCallbacks(progressUpdate)
        val item = manager.currentItem
        manager.onItemChanged(item)
        val next = item?.let { manager.mediaPlayers.firstOrNull { candidate -> candidate.handlesItem(it) } }
        if (item == null || next == null) {
            stop()
            return
        }
        manager.onStateChanged(PlaybackState.RETRIEVING)
        imageProvider.updateImages(item)
        this.seekPosition = seekPosition
        this.startPaused = startPaused
        player = next
        next.setMediaStatusListener(this)
        manager.onStateChanged(PlaybackState.PREPARING)
        next.playItem(item)
    }

    fun pause() {
        if (manager.playbackState != PlaybackState.PLAYING) return
        player?.pause()
        mainHandler.removeCallbacks(progressUpdate)
        manager.onStateChanged(PlaybackState.PAUSED)
        updateMediaControls()
    }

    fun togglePlayPause() {
        when (manager.playbackState) {
            PlaybackState.PLAYING -> pause()
            PlaybackState.PAUSED -> start()
            PlaybackState.STOPPED -> play(0, false)
            else -> {}
        }
    }

    /** Seeks a playing or paused item; once the seek completes it plays on from there. */
    fun seek(position: Long) {
        val current = player ?: return
        if (manager.playbackState != PlaybackState.PLAYING && manager.playbackState != PlaybackState.PAUSED) return
        mainHandler.removeCallbacks(progressUpdate)
        manager.onStateChanged(PlaybackState.SEEKING)
        current.seekTo(position)
    }

    /** Ends playback as the service goes; the players themselves are the service's to release. */
    fun release() {
        player?.takeIf { it.isPlaying }?.stop()
        player = null
        stop()
    }

    /** Posts the media notification for the current item while it plays or is paused. */
    fun updateMediaControls() {
        val item = manager.currentItem ?: return
        val state = manager.playbackState
        if (state != PlaybackState.PLAYING && state != PlaybackState.PAUSED) return
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW))
        }
        // Only the title, artist and images are shown. There are no play, pause or skip actions
        // and no content intent, which the library's notification provider adds.
        notificationManager.notify(NOTIFICATION_ID, NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(imageProvider.notificationIconRes)
            .setLargeIcon(imageProvider.largeNotificationImage)
            .setContentTitle(item.title)
            .setContentText(item.artist)
            .setOngoing(state == PlaybackState.PLAYING)
            .build())
    }

    private fun start() {
        player?.play()
        manager.onStateChanged(PlaybackState.PLAYING)
        mainHandler.removeCallbacks(progressUpdate)
        mainHandler.post(progressUpdate)
        updateMediaControls()
    }

    private fun stop() {
        mainHandler.removeCallbacks(progressUpdate)
        notificationManager.cancel(NOTIFICATION_ID)
        manager.onStateChanged(PlaybackState.STOPPED)
    }

    override fun onPrepared(player: MediaPlayerApi<T>) {
        if (seekPosition > 0) player.seekTo(seekPosition)
        if (startPaused) {
            manager.onStateChanged(PlaybackState.PAUSED)
            updateMediaControls()
        } else {
            start()
        }
    }

    override fun onCompletion(player: MediaPlayerApi<T>) {
        if (manager.hasNext()) manager.playNext() else stop()
    }

    override fun onSeekComplete(player: MediaPlayerApi<T>) {
        if (manager.playbackState == PlaybackState.SEEKING) start()
    }

    override fun onError(player: MediaPlayerApi<T>): Boolean {
        stop()
        return true
    }

    override fun onBufferingUpdate(player: MediaPlayerApi<T>, percent: Int) {
        // The buffered percent reaches the listeners with the next progress update.
    }

    private companion object {
        const val CHANNEL_ID = "playlist_playback"
        const val NOTIFICATION_ID = 1001
    }
}
