/*
 * Binds SongInfo entries to result_item rows in a BaseQuickAdapter list, showing the cover, song
 * name, album artist and formatted duration.
 */
package com.lanvaria.musicdownloader.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.base.ImageLoader
import com.lanvaria.musicdownloader.bean.model.SongInfo
import com.lanvaria.musicdownloader.util.TimeFormatter

class DownloadResultAdapter(dataList: MutableList<Any>?):BaseQuickAdapter<Any, BaseViewHolder>(R.layout.result_item, dataList) {

    /**
     * Every item is cast to SongInfo?. A null item reaches bindSongItem as null, while a non-null
     * item of another type throws ClassCastException.
     */
    override fun convert(helper: BaseViewHolder, item: Any?) {
        bindSongItem(helper, item as SongInfo?)
    }

    protected fun bindSongItem(helper: BaseViewHolder, item: SongInfo?) {
        val icon = helper.getView<ImageView>(R.id.iv_result_icon)
        val title = helper.getView<TextView>(R.id.tv_result_title)
        val artist = helper.getView<TextView>(R.id.tv_result_artist)
        val duration = helper.getView<TextView>(R.id.tv_result_duration)
        item?.let {
            ImageLoader.with(mContext)
                .load(it.songCover)
                .placeholder(R.drawable.default_cover)
                .into(icon)
            title.text = it.songName
            artist.text = it.albumArtist
            // The duration is always formatted and the view's visibility is never changed, so a
            // zero duration still goes through TimeFormatter.
            duration.text = TimeFormatter.format(it.duration)
        }
    }
}
