/*
 * Mutable track record holding ids, names, album data, release date, and image, audio and share
 * URLs. Every field is a nullable string except duration and position, which are Longs. toString
 * prints every field in declaration order. An inner Waveform type with a nullable peaks list is
 * declared alongside.
 */
package com.lanvaria.musicdownloader.bean.model

import com.lanvaria.musicdownloader.bean.BaseModel

class TrackModel : BaseModel() {
    var id: String? = null
    var name: String? = null
    var duration: Long = 0
    var artist_id: String? = null
    var artist_name: String? = null
    var artist_idstr: String? = null
    var album_name: String? = null
    var album_id: String? = null
    var license_ccurl: String? = null
    var position: Long = 0
    var releasedate: String? = null
    var album_image: String? = null
    var audio: String? = null
    var audiodownload: String? = null
    var prourl: String? = null
    var shorturl: String? = null
    var shareurl: String? = null
    /**
     * waveform is stored as a raw String, separate from the Waveform type declared below.
     */
    var waveform: String? = null
    var image: String? = null
    override fun toString(): String {
        return "TrackModel(id=$id, name=$name, duration=$duration, artist_id=$artist_id, artist_name=$artist_name, artist_idstr=$artist_idstr, album_name=$album_name, album_id=$album_id, license_ccurl=$license_ccurl, position=$position, releasedate=$releasedate, album_image=$album_image, audio=$audio, audiodownload=$audiodownload, prourl=$prourl, shorturl=$shorturl, shareurl=$shareurl, waveform=$waveform, image=$image)"
    }

    /**
     * Because Waveform is inner, creating one requires an enclosing TrackModel; peaks is a
     * nullable Int list.
     */
    inner class Waveform {
        var peaks: List<Int>? = null
        override fun toString(): String {
            return "Waveform(peaks=$peaks)"
        }
    }


}
