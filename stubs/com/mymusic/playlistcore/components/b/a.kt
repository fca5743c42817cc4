// Stand-in for the playlist library's image provider: the notification's small icon and large image.
package com.mymusic.playlistcore.components.b

import android.graphics.Bitmap
import com.mymusic.playlistcore.api.a as Item

interface a<T : Item> {
    /** Small icon resource. */
    fun a(): Int
    /** Address of the current artwork. */
    fun b(): String?
    /** Large image, if loaded. */
    fun c(): Bitmap?
    /** Told each new item, to fetch its artwork. */
    fun a(item: T)
}
