/*
 * A response carrying a nullable list of SRModel songs, null until assigned.
 */
package com.lanvaria.musicdownloader.bean.response

import com.lanvaria.musicdownloader.bean.BaseResponse
import com.lanvaria.musicdownloader.bean.model.SRModel

class SrResponse:BaseResponse() {
    var songs:List<SRModel> ?=null
}
