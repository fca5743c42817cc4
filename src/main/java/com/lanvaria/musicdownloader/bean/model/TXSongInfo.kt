/*
 * Page of TXSong results; curnum, curpage and totalnum counters default to 0.
 */
package com.lanvaria.musicdownloader.bean.model

import com.lanvaria.musicdownloader.bean.BaseModel

class TXSongInfo : BaseModel() {
    val curnum: Int = 0
    val curpage: Int = 0
    val totalnum: Int = 0
    val list: List<TXSong>? = null
}
