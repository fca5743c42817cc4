package com.lanvaria.musicdownloader.bean.model

import com.mymusic.playlistcore.api.PlaylistItem

class MediaItem(private val sample: SongInfo): PlaylistItem {
    /**
     * id, mediaType and downloaded return the same constant for every item, whatever the song.
     */
    override val id: Long
        get() = 0
    override val title: String?
        get() = sample.songName
    override val album: String?
        get() = sample.albumName
    override val artist: String?
        get() = sample.albumArtist
    override val mediaUrl: String?
        get() =sample.songUrl
    override val mediaType: Int
        get() = 1
    override val downloaded: Boolean
        get() = false
    override val downloadedMediaUri: String?
        get() = sample.downloadUrl
    override val thumbnailUrl: String?
        get() = sample.songCover
    override val artworkUrl: String?
        get() = sample.songCover

    /**
     * These are copied once at construction, while the overrides above read sample on each access.
     */
    val ccUrl: String? = sample.description
    val duration: Long =sample.duration

    val albumId: String?= sample.albumId
    val songId: String? = sample.songId
    val artistId : String?=sample.artistId
    val artistName : String?=sample.artist
    val albumName: String? =sample.albumName
}
