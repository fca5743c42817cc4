package com.lanvaria.musicdownloader.service

import com.mymusic.playlistcore.components.playlisthandler.PlaylistHandler
import com.mymusic.playlistcore.components.playlisthandler.PlaylistHandlerBuilder
import com.mymusic.playlistcore.service.BasePlaylistService
import com.lanvaria.musicdownloader.base.APP
import com.lanvaria.musicdownloader.bean.model.MediaItem
import com.lanvaria.musicdownloader.manager.PlaylistManager
import com.lanvaria.musicdownloader.player.ExoMediaPlayer

/**
 * Extension of [BasePlaylistService] that plays [MediaItem]s.
 *
 * **WARNING:** This service will be instantiated with an empty constructor - do not rely on any
 * constructor parameters on your implementation
 *
 * @see BasePlaylistService
 */
class MediaService : BasePlaylistService<MediaItem, PlaylistManager>() {
    /**
     * The [PlaylistManager] held by the application.
     */
    override val playlistManager: PlaylistManager by lazy {
        (applicationContext as APP).getPlaylistManager()
    }

    override fun onCreate() {
        super.onCreate()
        // Each onCreate adds one more player to the manager's list.
        playlistManager.mediaPlayers.add(ExoMediaPlayer(applicationContext))
    }

    /**
     * When destroy, [PlaylistManager] need to explicitly release each [MediaPlayerApi]
     */
    override fun onDestroy() {
        // The manager outlives the service, so every player gets release() and the list is cleared;
        // without this, a recreated service would add to stale players.
        super.onDestroy()
        for (playerApi in playlistManager.mediaPlayers) {
            playerApi.release()
        }
        playlistManager.mediaPlayers.clear()
    }

    /**
     * Generate the [PlaylistHandler] linked to the [PlaylistManager] of this service.
     *
     * @return a new [PlaylistHandler] with linked payloads.
     */
    override fun newPlaylistHandler(): PlaylistHandler<MediaItem> {
        // This runs each time MediaNotificationInfo gets a new artwork URL.
        val notificationInfo = MediaNotificationInfo(this) {
            playlistHandler.updateMediaControls()
        }
        return PlaylistHandlerBuilder(
            applicationContext,
            javaClass,
            playlistManager,
            notificationInfo
        ).build()
    }

}
