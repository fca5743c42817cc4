/*
 * A response holding a nullable list of TrackModel results, null until assigned.
 */
package com.lanvaria.musicdownloader.bean.response

import com.lanvaria.musicdownloader.bean.BaseResponse
import com.lanvaria.musicdownloader.bean.model.TrackModel

class TrackResponse: BaseResponse() {
    var results:List<TrackModel> ?=null
}
