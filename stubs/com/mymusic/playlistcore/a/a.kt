// Stand-in for the playlist library's media status listener: what a player tells the playlist handler.
package com.mymusic.playlistcore.a

import com.mymusic.playlistcore.api.MediaPlayerApi
import com.mymusic.playlistcore.api.a as Item

interface a<T : Item> {
    /** Prepared. */
    fun a(player: MediaPlayerApi<T>)
    /** Played to the end. */
    fun b(player: MediaPlayerApi<T>)
    /** Seek complete. */
    fun c(player: MediaPlayerApi<T>)
    /** An error; returns whether it was handled. */
    fun d(player: MediaPlayerApi<T>): Boolean
    /** Buffered percent. */
    fun a(player: MediaPlayerApi<T>, percent: Int)
}
