// Stand-in for the playlist library's MediaPlayerApi: a player the playlist handler drives.
package com.mymusic.playlistcore.api

import com.mymusic.playlistcore.listener.MediaStatusListener

interface MediaPlayerApi<T : PlaylistItem> {
    /** Sets the one listener told of prepared, completion, seek complete, error and buffering. */
    fun setMediaStatusListener(listener: MediaStatusListener<T>)
    /** Is playing. */
    val isPlaying: Boolean
    /** Whether the player handles audio focus itself; this engine asks for no audio focus. */
    val handlesOwnAudioFocus: Boolean
    /** Position and duration in ms, and the percent buffered. */
    val currentPosition: Long
    val duration: Long
    val bufferedPercent: Int
    /** Play, pause, stop, reset, release. */
    fun play()
    fun pause()
    fun stop()
    fun reset()
    fun release()
    fun setVolume(left: Float, right: Float)
    /** Seeks to a position in ms. */
    fun seekTo(position: Long)
    /** Whether this player can play the item. */
    fun handlesItem(item: T): Boolean
    /** Loads the item and prepares it; the listener is told when it is prepared. */
    fun playItem(item: T)
}
