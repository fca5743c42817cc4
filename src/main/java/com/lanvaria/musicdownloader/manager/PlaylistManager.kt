package com.lanvaria.musicdownloader.manager

import android.app.Application
import com.mymusic.playlistcore.b.b
import com.lanvaria.musicdownloader.bean.model.MediaItem
import com.lanvaria.musicdownloader.service.MediaService

/**
 * Binds MediaItem and MediaService to b; the service fetches this instance from APP.
 */
class PlaylistManager(application: Application) : b<MediaItem>(application, MediaService::class.java) {
}
