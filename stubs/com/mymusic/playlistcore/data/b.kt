// Stand-in for the playlist library's media progress: position and duration in ms and the part buffered.
package com.mymusic.playlistcore.data

class b(private val position: Long, private val duration: Long, private val bufferPercent: Int) {
    fun a(): Long = position
    fun b(): Long = duration
    /** The part buffered, 0 to 1. */
    fun d(): Float = bufferPercent / 100f
}
