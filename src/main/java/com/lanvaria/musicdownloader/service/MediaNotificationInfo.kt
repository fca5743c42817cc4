package com.lanvaria.musicdownloader.service

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.mymusic.playlistcore.components.b.a
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.bean.model.MediaItem

class MediaNotificationInfo(
    context: Context,
    private val onImageUpdated: () -> Unit
) : a<MediaItem> {
    /**
     * artwork is never assigned here, so c() returns null.
     */
    private var artworkUrl: String? = null
    private var artwork: Bitmap? = null

    private val glide: RequestManager by lazy {
        Glide.with(context)
    }

    override fun c(): Bitmap? {
        return artwork
    }

    override fun b(): String? {
        return artworkUrl
    }

    /**
     * The URL is stored before the callback runs, so b() already returns it inside onImageUpdated.
     */
    override fun a(playlistItem: MediaItem) {
        artworkUrl = playlistItem.artworkUrl
        onImageUpdated.invoke()
    }

    override fun a(): Int {
        return R.drawable.ic_noti_small_logo
    }
}
