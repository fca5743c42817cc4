/*
 * Wraps an optional list of SRModel songs, null until assigned.
 */
package com.lanvaria.musicdownloader.bean.model

import com.lanvaria.musicdownloader.bean.BaseModel

class SrDataModel : BaseModel(){
    var songs: List<SRModel>? = null
}
