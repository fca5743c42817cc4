/*
 * Top-level wrapper whose only field is an optional TXSongInfo page.
 */
package com.lanvaria.musicdownloader.bean.model

import com.lanvaria.musicdownloader.bean.BaseModel

class TXSongModel : BaseModel() {
    val song: TXSongInfo? = null
}
