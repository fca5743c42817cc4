// Stand-in for the playlist library's PlaylistItemChange: the current item and whether there is a
// previous and a next one.
package com.mymusic.playlistcore.data

import com.mymusic.playlistcore.api.PlaylistItem

class PlaylistItemChange<T : PlaylistItem>(val currentItem: T?, val hasPrevious: Boolean, val hasNext: Boolean)
