/*
 * A response with one nullable TXSongModel in data, null until assigned.
 */
package com.lanvaria.musicdownloader.bean.response

import com.lanvaria.musicdownloader.bean.BaseResponse
import com.lanvaria.musicdownloader.bean.model.TXSongModel

class TXResponse:BaseResponse() {
    var data:TXSongModel ?=null
}
