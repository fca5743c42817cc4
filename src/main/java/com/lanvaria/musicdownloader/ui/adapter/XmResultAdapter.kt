/*
 * Fills result_item rows from SongInfo entries: the cover image through ImageLoader with a default
 * placeholder, the song name, the album artist and, when positive, the unscaled duration.
 */
package com.lanvaria.musicdownloader.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.base.ImageLoader
import com.lanvaria.musicdownloader.bean.model.SongInfo
import com.lanvaria.musicdownloader.util.TimeFormatter

class XmResultAdapter(dataList: MutableList<Any>?) :BaseQuickAdapter<Any, BaseViewHolder>(R.layout.result_item, dataList) {

    override fun convert(helper: BaseViewHolder, item: Any?) {
        bindSongItem(helper, item as SongInfo?)
    }

    protected fun bindSongItem(helper: BaseViewHolder, item: SongInfo?) {
        val icon = helper.getView<ImageView>(R.id.iv_result_icon)
        val title = helper.getView<TextView>(R.id.tv_result_title)
        val artist = helper.getView<TextView>(R.id.tv_result_artist)
        val duration = helper.getView<TextView>(R.id.tv_result_duration)
        // Binding happens only for a non-null item. A null one leaves the recycled row's previous
        // content in place.
        item?.let {
            ImageLoader.with(mContext)
                .load(it.songCover)
                .placeholder(R.drawable.default_cover)
                .into(icon)
            title.text = it.songName
            artist.text = it.albumArtist
            // Visibility is reset in both branches, so a row reused after a zero-duration song
            // shows the field again. A duration of 0 or less leaves it GONE.
            if (it.duration > 0) {
                duration.text = TimeFormatter.format(it.duration)
                duration.visibility = View.VISIBLE
            } else {
                duration.visibility = View.GONE
            }
        }

    }
}
