/*
 * Holds response header fields; code and results_count start at -1 until assigned.
 */
package com.lanvaria.musicdownloader.bean

import java.io.Serializable

class BaseHeader : Serializable {
    var status: String? = null
    var code: Int = -1
    var error_message: String? = null
    var warnings: String? = null
    var results_count: Int = -1
    var next: String? = null
}
