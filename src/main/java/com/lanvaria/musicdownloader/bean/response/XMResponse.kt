/*
 * A response built on XMBaseResponse, carrying one nullable XMDataModel in data.
 */
package com.lanvaria.musicdownloader.bean.response

import com.lanvaria.musicdownloader.bean.XMBaseResponse
import com.lanvaria.musicdownloader.bean.model.XMDataModel

class XMResponse : XMBaseResponse() {
    var data: XMDataModel? = null

}
