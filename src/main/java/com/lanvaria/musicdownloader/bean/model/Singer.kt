/*
 * Read-only singer record: numeric id defaults to 0, strings to null.
 */
package com.lanvaria.musicdownloader.bean.model

import com.lanvaria.musicdownloader.bean.BaseModel

class Singer : BaseModel() {
    val id: Long = 0
    val name: String? = null
    val mid: String? = null
    val name_hilight: String? = null
}
