// Stand-in for the playlist library's MediaPlayerApi: a player the playlist handler drives.
package com.mymusic.playlistcore.api

import com.mymusic.playlistcore.a.a as MediaStatusListener

interface MediaPlayerApi<T : a> {
    /** Sets the one listener told of prepared, completion, seek complete, error and buffering. */
    fun a(listener: MediaStatusListener<T>)
    /** Is playing. */
    fun d(): Boolean
    /** Whether the player handles audio focus itself; this engine asks for no audio focus. */
    fun e(): Boolean
    /** Position and duration in ms, and the percent buffered. */
    fun f(): Long
    fun g(): Long
    fun h(): Int
    /** Play, pause, stop, reset, release. */
    fun i()
    fun j()
    fun k()
    fun l()
    fun m()
    fun a(left: Float, right: Float)
    /** Seeks to a position in ms. */
    fun a(position: Long)
    /** Whether this player can play the item. */
    fun a(item: T): Boolean
    /** Loads the item and prepares it; the listener is told when it is prepared. */
    fun b(item: T)
}
