/*
 * Serializable response base carrying an optional BaseHeader; toString prints only headers.
 */
package com.lanvaria.musicdownloader.bean

import java.io.Serializable

open class BaseResponse : Serializable {
    var headers: BaseHeader? = null
    override fun toString(): String {
        return "BaseResponse(headers=$headers)"
    }
}
