/*
 * Returns Glide's RequestManager for a context; every image load here starts from it.
 */
package com.lanvaria.musicdownloader.base

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

object ImageLoader {

    fun with(context: Context): RequestManager = Glide.with(context)
}
