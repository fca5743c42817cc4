// Stand-in for the playlist library's MediaProgress: position and duration in ms and the part buffered.
package com.mymusic.playlistcore.data

class MediaProgress(val position: Long, val duration: Long, private val bufferPercent: Int) {
    /** The part buffered, 0 to 1. */
    val bufferPercentFloat: Float
        get() = bufferPercent / 100f
}
