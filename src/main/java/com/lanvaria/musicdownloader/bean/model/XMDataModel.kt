/*
 * Optional XMModel song list plus next, previous and total, defaulting 0.
 */
package com.lanvaria.musicdownloader.bean.model

import com.lanvaria.musicdownloader.bean.BaseModel

class XMDataModel : BaseModel() {
    val next: Int = 0
    val previous: Int = 0
    var songs: List<XMModel>? = null
    val total: Int = 0
}
