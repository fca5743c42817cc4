/*
 * Read-only song record with album data, interval, two sizes and a singer list; numbers default to
 * 0, everything else to null.
 */
package com.lanvaria.musicdownloader.bean.model

import com.lanvaria.musicdownloader.bean.BaseModel

class TXSong : BaseModel() {
    val albumid: Long = 0
    val albummid: String? = null
    val albumname: String? = null
    val interval: Long = 0
    val singer: List<Singer>? = null
    val size128: Long = 0
    val size320: Long = 0
    val songid: Long = 0
    val songmid: String? = null
    val songname: String? = null
    val songurl: String? = null
}
