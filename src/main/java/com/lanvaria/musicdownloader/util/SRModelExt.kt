/*
 * Converts a list of SoundCloud tracks by delegating to SongInfoConverter.fromSRModels.
 */
package com.lanvaria.musicdownloader.util

import com.lanvaria.musicdownloader.bean.model.SRModel
import com.lanvaria.musicdownloader.bean.model.SongInfo

fun List<SRModel>.fromSRModels(): List<SongInfo> = SongInfoConverter.fromSRModels(this)
