/*
 * Wraps one payload of type T, and out makes it covariant in T.
 */
package com.lanvaria.musicdownloader.bean.response

import com.lanvaria.musicdownloader.bean.BaseResponse

class HttpCommonResponse<out T>(val data: T) : BaseResponse()
