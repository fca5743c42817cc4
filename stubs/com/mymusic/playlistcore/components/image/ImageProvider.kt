// Stand-in for the playlist library's ImageProvider: the notification's small icon and large image.
package com.mymusic.playlistcore.components.image

import android.graphics.Bitmap
import com.mymusic.playlistcore.api.PlaylistItem

interface ImageProvider<T : PlaylistItem> {
    /** Small icon resource. */
    val notificationIconRes: Int
    /** Address of the current artwork. */
    val artworkUrl: String?
    /** Large image, if loaded. */
    val largeNotificationImage: Bitmap?
    /** Told each new item, to fetch its artwork. */
    fun updateImages(item: T)
}
