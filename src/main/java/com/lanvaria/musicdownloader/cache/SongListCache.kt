package com.lanvaria.musicdownloader.cache

import com.lanvaria.musicdownloader.bean.model.SongInfo

/**
 * In-memory song lists by key, kept for the life of the process. The list itself is kept, not a
 * copy, so later changes to it show through get.
 */
class SongListCache private constructor() {

    private val songLists = HashMap<String, List<*>>()

    fun put(key: String, songList: List<*>) {
        songLists[key] = songList
    }

    fun putSongList(key: String, songList: List<SongInfo>) = put(key, songList)

    /**
     * Null when nothing was put under key.
     */
    @Suppress("UNCHECKED_CAST")
    fun get(key: String): List<SongInfo>? = songLists[key] as List<SongInfo>?

    companion object {
        private val instance = SongListCache()

        @JvmStatic
        fun getInstance(): SongListCache = instance
    }
}
