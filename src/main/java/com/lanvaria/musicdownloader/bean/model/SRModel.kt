package com.lanvaria.musicdownloader.bean.model

import com.lanvaria.musicdownloader.bean.BaseModel

/**
 * One SoundCloud track. Field names are the JSON keys, so Gson fills them as they are.
 * duration is in milliseconds.
 */
class SRModel : BaseModel() {
    var id: Long = 0
    var title: String? = null
    var genre: String? = null
    var duration: Long = 0
    var artwork_url: String? = null
    var stream_url: String? = null
    var download_url: String? = null
    var original_format: String? = null

    override fun toString(): String {
        return "SRModel(id=$id, title=$title, genre=$genre, duration=$duration, artwork_url=$artwork_url, stream_url=$stream_url, download_url=$download_url, original_format=$original_format)"
    }
}
