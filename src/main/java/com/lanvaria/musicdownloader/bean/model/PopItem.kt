/*
 * Holds package name, app name, description and an Int icon value defaulting to -1.
 */
package com.lanvaria.musicdownloader.bean.model

import com.lanvaria.musicdownloader.bean.BaseModel

class PopItem(
    var pkgName: String? = null,
    var appName: String? = null,
    var appDesc: String? = null,
    var appIcon: Int=-1
) : BaseModel() {
}
