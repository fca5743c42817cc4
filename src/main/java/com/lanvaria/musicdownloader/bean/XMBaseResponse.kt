/*
 * Adds read-only message, request_id and state to BaseResponse's headers.
 */
package com.lanvaria.musicdownloader.bean

open class XMBaseResponse : BaseResponse() {
    val message: String? = null
    val request_id: String? = null
    val state: Int = -1
}
