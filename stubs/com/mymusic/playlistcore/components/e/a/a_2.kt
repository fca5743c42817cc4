// Stand-in for the playlist library's builder of the default playlist handler.
package com.mymusic.playlistcore.components.e.a

import android.app.Service
import android.content.Context
import com.mymusic.playlistcore.api.a as Item
import com.mymusic.playlistcore.b.a as PlaylistManager
import com.mymusic.playlistcore.components.b.a as ImageProvider
import com.mymusic.playlistcore.components.e.b as PlaylistHandler

/** serviceClass names the service the handler plays in; this handler needs no more than the context. */
class a_2<T : Item>(
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") serviceClass: Class<out Service>,
    private val manager: PlaylistManager<T>,
    private val imageProvider: ImageProvider<T>
) {
    fun a(): PlaylistHandler<T> = PlaylistHandler(context, manager, imageProvider)
}
