// Stand-in for the playlist library's BasePlaylistService: builds the playlist handler, lends it to the
// manager while the service runs, and plays when the manager starts it with ACTION_PLAY.
package com.mymusic.playlistcore.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.mymusic.playlistcore.api.PlaylistItem
import com.mymusic.playlistcore.components.playlisthandler.PlaylistHandler
import com.mymusic.playlistcore.manager.BasePlaylistManager

abstract class BasePlaylistService<T : PlaylistItem, M : BasePlaylistManager<T>> : Service() {
    lateinit var playlistHandler: PlaylistHandler<T>
        private set

    /** Makes the handler; called once, in onCreate. */
    abstract fun newPlaylistHandler(): PlaylistHandler<T>

    abstract val playlistManager: M

    override fun onCreate() {
        super.onCreate()
        playlistHandler = newPlaylistHandler()
        playlistManager.playlistHandler = playlistHandler
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_PLAY) {
            playlistHandler.play(intent.getLongExtra(EXTRA_SEEK_POSITION, 0), intent.getBooleanExtra(EXTRA_START_PAUSED, false))
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        playlistManager.playlistHandler = null
        playlistHandler.release()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_PLAY = "com.mymusic.playlistcore.PLAY"
        const val EXTRA_SEEK_POSITION = "seek_position"
        const val EXTRA_START_PAUSED = "start_paused"
    }
}
