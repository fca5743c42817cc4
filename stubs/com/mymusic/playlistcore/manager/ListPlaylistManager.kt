// Stand-in for the playlist library's ListPlaylistManager: the base manager over a list of items and
// the index of the current one.
package com.mymusic.playlistcore.manager

import android.app.Application
import android.app.Service
import com.mymusic.playlistcore.api.PlaylistItem

open class ListPlaylistManager<T : PlaylistItem>(application: Application, serviceClass: Class<out Service>) : BasePlaylistManager<T>(application, serviceClass) {
    private var items: List<T> = emptyList()
    var currentIndex = 0
        private set

    override val currentItem: T?
        get() = items.getOrNull(currentIndex)

    fun setPlaylist(items: List<T>, startIndex: Int) {
        this.items = items
        currentIndex = startIndex
    }

    /** Makes the item at index current; play() then plays it. */
    fun playAt(index: Int) {
        currentIndex = index
    }

    override fun hasNext() = currentIndex + 1 < items.size

    override fun hasPrevious() = currentIndex > 0

    override fun next() {
        currentIndex++
    }

    override fun previous() {
        currentIndex--
    }
}
