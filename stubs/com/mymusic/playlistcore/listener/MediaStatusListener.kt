// Stand-in for the playlist library's media status listener: what a player tells the playlist handler.
package com.mymusic.playlistcore.listener

import com.mymusic.playlistcore.api.MediaPlayerApi
import com.mymusic.playlistcore.api.PlaylistItem

interface MediaStatusListener<T : PlaylistItem> {
    /** Prepared. */
    fun onPrepared(player: MediaPlayerApi<T>)
    /** Played to the end. */
    fun onCompletion(player: MediaPlayerApi<T>)
    /** Seek complete. */
    fun onSeekComplete(player: MediaPlayerApi<T>)
    /** An error; returns whether it was handled. */
    fun onError(player: MediaPlayerApi<T>): Boolean
    /** Buffered percent. */
    fun onBufferingUpdate(player: MediaPlayerApi<T>, percent: Int)
}
