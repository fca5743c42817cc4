/*
 * Holds descriptive track attributes as nullable strings, plus an optional Tags group of genre,
 * instrument and vartags lists; toString prints every field, nesting the Tags output.
 */
package com.lanvaria.musicdownloader.bean.model

import com.lanvaria.musicdownloader.bean.BaseModel

class MusicInfo : BaseModel() {
    var vocalinstrumental: String? = null
    var lang: String? = null
    var gender: String? = null
    var acousticelectric: String? = null
    var speed: String? = null
    var tags: Tags? = null

    override fun toString(): String {
        return "MusicInfo(vocalinstrumental=$vocalinstrumental, lang=$lang, gender=$gender, acousticelectric=$acousticelectric, speed=$speed, tags=$tags)"
    }

    /**
     * Because Tags is inner, creating one requires an enclosing MusicInfo instance.
     */
    inner class Tags {
        var genres: List<String>? = null
        var instruments: List<String>? = null
        var vartags: List<String>? = null

        override fun toString(): String {
            return "Tags(genres=$genres, instruments=$instruments, vartags=$vartags)"
        }
    }


}
