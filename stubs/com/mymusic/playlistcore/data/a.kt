// Stand-in for the playlist library's playlist item change: the current item and whether there is a
// previous and a next one.
package com.mymusic.playlistcore.data

import com.mymusic.playlistcore.api.a as Item

class a<T : Item>(private val item: T?, private val hasPrevious: Boolean, private val hasNext: Boolean) {
    fun a(): T? = item
    fun b(): Boolean = hasPrevious
    fun c(): Boolean = hasNext
}
