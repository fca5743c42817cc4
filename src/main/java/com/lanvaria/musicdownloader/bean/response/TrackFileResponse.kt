/*
 * A response that adds no members of its own to BaseResponse.
 */
package com.lanvaria.musicdownloader.bean.response

import com.lanvaria.musicdownloader.bean.BaseResponse

class TrackFileResponse : BaseResponse() {
}
