// Stand-in for the playlist library's playlist listener: told each item change and playback state.
package com.mymusic.playlistcore.listener

import com.mymusic.playlistcore.api.PlaylistItem
import com.mymusic.playlistcore.data.PlaybackState

interface PlaylistListener<T : PlaylistItem> {
    fun onPlaylistItemChanged(item: T?, hasNext: Boolean, hasPrevious: Boolean): Boolean
    fun onPlaybackStateChanged(playbackState: PlaybackState): Boolean
}
