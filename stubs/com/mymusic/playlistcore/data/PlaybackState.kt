// Stand-in for the playlist library's PlaybackState.
package com.mymusic.playlistcore.data

enum class PlaybackState {
    RETRIEVING, PREPARING, PLAYING, PAUSED, SEEKING, STOPPED
}
