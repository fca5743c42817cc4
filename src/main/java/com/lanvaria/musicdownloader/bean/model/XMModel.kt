/*
 * Holds one song's ids, names, image strings and listen_file string. The ids default to -1 and the
 * strings to null. toString lists every field in declaration order.
 */
package com.lanvaria.musicdownloader.bean.model

import com.lanvaria.musicdownloader.bean.BaseModel

class XMModel : BaseModel() {
    val song_id: Long = -1
    val song_name: String? = null
    val album_id: Long = -1
    val album_name: String? = null
    val album_logo: String? = null
    val artist_id: Long = -1
    val artist_name: String? = null
    val artist_logo: String? = null
    val listen_file: String? = null

    override fun toString(): String {
        return "XMModel(song_id=$song_id, song_name=$song_name, album_id=$album_id, album_name=$album_name, album_logo=$album_logo, artist_id=$artist_id, artist_name=$artist_name, artist_logo=$artist_logo, listen_file=$listen_file)"
    }
}
