/*
 * Adapts a SongInfo to the PlaylistItem interface. Title, album, media URL, download URI and both
 * thumbnail and artwork URLs are forwarded from songInfo, with the two images sharing songCover.
 * Whatever the song, id is always 0, mediaType always 1 and downloaded always false. The artist
 * property returns songInfo.albumArtist, while artistName holds songInfo.artist.
 */
package com.lanvaria.musicdownloader.bean.model

import com.mymusic.playlistcore.api.PlaylistItem

class MediaItem(private val songInfo: SongInfo): PlaylistItem {
    override val id: Long
        get() = 0
    override val title: String?
        get() = songInfo.songName
    override val album: String?
        get() = songInfo.albumName
    override val artist: String?
        get() = songInfo.albumArtist
    override val mediaUrl: String?
        get() =songInfo.songUrl
    override val mediaType: Int
        get() = 1
    override val downloaded: Boolean
        get() = false
    override val downloadedMediaUri: String?
        get() = songInfo.downloadUrl
    override val thumbnailUrl: String?
        get() = songInfo.songCover
    override val artworkUrl: String?
        get() = songInfo.songCover

    /**
     * These are copied once at construction, while the overrides above read songInfo on each access.
     */
    val ccUrl: String? = songInfo.description
    /**
     * duration is taken unchanged from songInfo, with no unit conversion here.
     */
    val duration: Long =songInfo.duration

    val albumId: String?= songInfo.albumId
    val songId: String? = songInfo.songId
    val artistId : String?=songInfo.artistId
    val artistName : String?=songInfo.artist
    val albumName: String? =songInfo.albumName
}
