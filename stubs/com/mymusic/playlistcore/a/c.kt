// Stand-in for the playlist library's playlist listener: told each item change and playback state.
package com.mymusic.playlistcore.a

import com.mymusic.playlistcore.data.PlaybackState
import com.mymusic.playlistcore.api.a as Item

interface c<T : Item> {
    fun a(item: T?, hasNext: Boolean, hasPrevious: Boolean): Boolean
    fun a(playbackState: PlaybackState): Boolean
}
