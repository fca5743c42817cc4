package com.lanvaria.musicdownloader.manager

import android.app.Application
import com.mymusic.playlistcore.manager.ListPlaylistManager
import com.lanvaria.musicdownloader.bean.model.MediaItem
import com.lanvaria.musicdownloader.service.MediaService

/**
 * Binds MediaItem and MediaService to ListPlaylistManager; the service fetches this instance from APP.
 */
class PlaylistManager(application: Application) : ListPlaylistManager<MediaItem>(application, MediaService::class.java) {
}
