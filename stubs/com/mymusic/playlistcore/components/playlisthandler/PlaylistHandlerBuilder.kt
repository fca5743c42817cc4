// Stand-in for the playlist library's builder of the default PlaylistHandler.
package com.mymusic.playlistcore.components.playlisthandler

import android.app.Service
import android.content.Context
import com.mymusic.playlistcore.api.PlaylistItem
import com.mymusic.playlistcore.components.image.ImageProvider
import com.mymusic.playlistcore.manager.BasePlaylistManager

/** serviceClass names the service the handler plays in; this handler needs no more than the context. */
class PlaylistHandlerBuilder<T : PlaylistItem>(
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") serviceClass: Class<out Service>,
    private val manager: BasePlaylistManager<T>,
    private val imageProvider: ImageProvider<T>
) {
    fun build(): PlaylistHandler<T> = PlaylistHandler(context, manager, imageProvider)
}
