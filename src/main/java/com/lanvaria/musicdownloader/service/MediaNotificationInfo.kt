package com.lanvaria.musicdownloader.service

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.mymusic.playlistcore.components.image.ImageProvider
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.bean.model.MediaItem

class MediaNotificationInfo(
    context: Context,
    private val onImageUpdated: () -> Unit
) : ImageProvider<MediaItem> {
    /**
     * artwork is never assigned here, so largeNotificationImage returns null.
     */
    override var artworkUrl: String? = null
        private set
    private var artwork: Bitmap? = null

    private val glide: RequestManager by lazy {
        Glide.with(context)
    }

    override val largeNotificationImage: Bitmap?
        get() {
            return artwork
        }

    /**
     * The URL is stored before the callback runs, so artworkUrl already returns it inside onImageUpdated.
     */
    override fun updateImages(playlistItem: MediaItem) {
        artworkUrl = playlistItem.artworkUrl
        onImageUpdated.invoke()
    }

    override val notificationIconRes: Int
        get() {
            return R.drawable.ic_noti_small_logo
        }
}
