// Stand-in for the playlist library's PlaylistItem: what the players and the notification read of an item.
package com.mymusic.playlistcore.api

interface PlaylistItem {
    val id: Long
    val title: String?
    val album: String?
    val artist: String?
    val mediaUrl: String?
    val mediaType: Int
    val downloaded: Boolean
    val downloadedMediaUri: String?
    val thumbnailUrl: String?
    val artworkUrl: String?
}
