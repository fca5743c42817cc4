/*
 * Shows the now-playing screen for a playlist manager taken from the application object, and
 * rebuilds its playlist from a cached song list unless opened from the home page. Intent extras
 * fill startIndex, sourceFrom and needDialog, and onStart reads them to decide whether to start
 * playback and whether to show the download button. The activity registers as item and progress
 * listener in onResume and unregisters in onPause, and syncPlayerState replays the manager's
 * current state on each resume. The seek bar listener shares the seeking flag with progress
 * updates, so a drag is not overwritten.
 */
package com.lanvaria.musicdownloader.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.mymusic.android.exomedia.util.TimeFormatUtil
import com.mymusic.playlistcore.data.MediaProgress
import com.mymusic.playlistcore.data.PlaybackState
import com.mymusic.playlistcore.listener.PlaylistListener
import com.mymusic.playlistcore.listener.ProgressListener
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.data.MusicRepository
import com.lanvaria.musicdownloader.base.APP
import com.lanvaria.musicdownloader.base.ImageLoader
import com.lanvaria.musicdownloader.bean.model.MediaItem
import com.lanvaria.musicdownloader.bean.model.SRModel
import com.lanvaria.musicdownloader.bean.model.SongInfo
import com.lanvaria.musicdownloader.cache.SongListCache
import com.lanvaria.musicdownloader.manager.PlaylistManager
import com.lanvaria.musicdownloader.util.ClickUtils
import com.lanvaria.musicdownloader.util.DisplayUtils
import com.lanvaria.musicdownloader.util.ImmersiveUtils
import com.lanvaria.musicdownloader.util.MediaItemDownloader
import com.lanvaria.musicdownloader.util.SoundCloudDownloader
import com.lanvaria.musicdownloader.util.ToastUtils
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.activity_play.*

class PlayerActivity : BaseActivity(), PlaylistListener<MediaItem>, ProgressListener {

    // Set on every item change and cleared by the first progress update with a positive duration,
    // so the seek bar maximum and total time are set once per track.
    private var needsDuration: Boolean = false
    // True from the start to the end of a seek bar drag; read by onProgressUpdated.
    private var seeking: Boolean = false
    private lateinit var playlistManager: PlaylistManager
    private var needDialog: Boolean = false
    // Playlist position to play; handleIntent sets it to 0 when the extra is absent.
    private var startIndex = -1
    // Compared with "home_page", "download_page" and "sound_cloud_page" to choose playback and
    // download behaviour; null when the extra is missing.
    private var sourceFrom: String? = ""
    // The cached list last handed to the playlist manager by this screen.
    private var loadedSongList: List<SongInfo>? = null

    // handleIntent only reads extras, so it can run before setContentView, but the manager must be
    // assigned here before onStart and onResume use it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent()
        setContentView(R.layout.activity_play)
        playlistManager = (applicationContext as APP).getPlaylistManager()
        ImmersiveUtils.setImmersive(this)
        applyStatusBarPadding()
    }

    // Copies the extras into fields, so a missing index gives 0 and a missing flag gives false.
    private fun handleIntent() {
        if (null != intent) {
            startIndex = intent.getIntExtra("EXTRA_INDEX", 0)
            sourceFrom = intent.getStringExtra("source_from")
            needDialog = intent.getBooleanExtra("isNeedDialog", false)
        }
    }

    // The stored intent is replaced first so that handleIntent reads the new extras rather than
    // the ones that first started the activity.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.intent = intent
        handleIntent()
    }

    // Listeners are detached here and reattached in onResume, so no UI callbacks arrive while the
    // screen is not in the foreground.
    override fun onPause() {
        super.onPause()
        playlistManager.removeItemListener(this)
        playlistManager.removeProgressListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Opening from "home_page" keeps whatever is already playing. Every other source,
        // including a null one, rebuilds the playlist from a newly cached list and plays the
        // requested index, unless that list and index are already playing.
        if (sourceFrom != "home_page") {
            startPlayback(loadSongList())
        }
        // Only "download_page" hides the button; null and every other source show it.
        if (!TextUtils.isEmpty(sourceFrom) && "download_page" == sourceFrom) {
            iv_download.visibility = View.INVISIBLE
        } else {
            iv_download.visibility = View.VISIBLE
        }
    }

    // syncPlayerState runs after registration so the screen shows the current track, state and
    // progress without waiting for the next callback.
    override fun onResume() {
        super.onResume()
        playlistManager.addItemListener(this)
        playlistManager.addProgressListener(this)
        syncPlayerState()
    }

    // Called by the manager on a track change and by syncPlayerState. A null item only sets
    // needsDuration. Two image loads run: a circle-cropped bitmap for the cover view and a blurred
    // copy for the page background.
    override fun onPlaylistItemChanged(item: MediaItem?, hasNext: Boolean, hasPrevious: Boolean): Boolean {
        needsDuration = true
        item?.run {
            tv_play_title.text = title
            tv_play_artist.text = artist
            iv_next.isEnabled = hasNext
            iv_prev.isEnabled = hasPrevious
            ImageLoader.with(this@PlayerActivity)
                    .asBitmap()
                    .load(thumbnailUrl)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .placeholder(R.drawable.default_cover)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            iv_play_cover.setBmp(resource)
                        }
                    })
            ImageLoader.with(this@PlayerActivity)
                    .load(thumbnailUrl)
                    .placeholder(R.drawable.play_page_default_bg)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(40, 20)))
                    .into(iv_play_page_bg)
        }
        return true
    }

    // STOPPED closes the screen. The loading states hide the playback buttons and show the
    // spinner. PLAYING and PAUSED restore the buttons and set the play button's selected state.
    override fun onPlaybackStateChanged(playbackState: PlaybackState): Boolean {
        when (playbackState) {
            PlaybackState.STOPPED -> finish()
            PlaybackState.RETRIEVING,
            PlaybackState.PREPARING,
            PlaybackState.SEEKING ->
                showLoadingControls()
            PlaybackState.PLAYING ->
                updatePlayState(true)
            PlaybackState.PAUSED ->
                updatePlayState(false)
            else -> {
            }
        }
        return true
    }

    // Duration is applied only on the first update with a positive value after an item change,
    // because needsDuration is then cleared.
    override fun onProgressUpdated(mediaProgress: MediaProgress): Boolean {
        if (needsDuration && mediaProgress.duration > 0) {
            needsDuration = false
            setDuration(mediaProgress.duration)
        }
        // While the user drags the seek bar, progress updates must not move it
        if (!seeking) {
            // The secondary bar is duration scaled by bufferPercentFloat. For example, 200000 * 0.25 gives 50000.
            sb_progress.secondaryProgress = (mediaProgress.duration * mediaProgress.bufferPercentFloat).toInt()
            sb_progress.progress = mediaProgress.position.toInt()
            tv_current_time.text = TimeFormatUtil.formatMs(mediaProgress.position)
        }
        return true
    }

    // STOPPED is skipped here because passing it to onPlaybackStateChanged would finish the
    // activity.
    private fun syncPlayerState() {
        playlistManager.playlistData?.let { onPlaylistItemChanged(it.currentItem, it.hasNext, it.hasPrevious) }
        if (playlistManager.playbackState != PlaybackState.STOPPED) {
            onPlaybackStateChanged(playlistManager.playbackState)
        }
        playlistManager.mediaProgress?.let { onProgressUpdated(it) }
    }

    // The padding is set in a posted runnable so it runs once the title view has been laid out.
    // The click listeners are bound here, once per onCreate.
    private fun applyStatusBarPadding() {
        ll_play_title.post {
            ll_play_title.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0)
        }
        bindClickListeners()
    }

    private fun updatePlayState(playing: Boolean) {
        showPlayingControls()
        updatePlayButton(playing)
    }

    private fun updatePlayButton(playing: Boolean) {
        iv_play.isSelected = playing
        iv_play_cover.setPlaying(playing)
    }

    private fun showPlayingControls() {
        iv_play.visibility = View.VISIBLE
        iv_prev.visibility = View.VISIBLE
        iv_next.visibility = View.VISIBLE
        iv_play_cover.setPlaying(true)
        loading_play.visibility = View.INVISIBLE
    }

    private fun showLoadingControls() {
        iv_play.visibility = View.INVISIBLE
        iv_next.visibility = View.INVISIBLE
        iv_prev.visibility = View.INVISIBLE
        iv_play_cover.setPlaying(false)
        loading_play.visibility = View.VISIBLE
    }

    // Seek bar units are milliseconds, matching the position set in onProgressUpdated and the
    // value passed to seekTo by the drag listener.
    private fun setDuration(duration: Long) {
        sb_progress.max = duration.toInt()
        tv_total_time.text = TimeFormatUtil.formatMs(duration)
    }

    // The check is by identity, so a newly stored list with the same songs still replaces the
    // playlist. A true result makes startPlayback play whatever the current index is.
    private fun loadSongList(): Boolean {
        playlistManager = (applicationContext as APP).getPlaylistManager()
        // If the cache has no list, or only the list this screen already set, the playlist is left
        // unchanged and false is returned.
        val songInfoList: List<SongInfo>? = SongListCache.getInstance().get("song_info_list")
        if (songInfoList == null || songInfoList === loadedSongList) {
            return false
        }
        loadedSongList = songInfoList
        songInfoList?.map {
            MediaItem(it)
        }?.let {
            // startIndex is passed as the playlist's start position.
            playlistManager.setPlaylist(it, startIndex)
        }
        return true
    }

    private fun bindClickListeners() {
        sb_progress.setOnSeekBarChangeListener(SeekBarListener())
        iv_prev.setOnClickListener { playlistManager.playPrevious() }
        iv_play.setOnClickListener { playlistManager.togglePlayPause() }
        iv_next.setOnClickListener { playlistManager.playNext() }
        iv_back.setOnClickListener { onBackPressed() }
        // ClickUtils.isClickAllowed gates repeated taps. Sound cloud sources fetch a track record
        // first, while other sources download the current item directly.
        iv_download.setOnClickListener {
            if (ClickUtils.isClickAllowed()) {
                if ("sound_cloud_page" == sourceFrom) {
                    requestDownload(playlistManager.currentItem)
                } else {
                    MediaItemDownloader(this, playlistManager.currentItem)
                }
            }
        }
    }

    // A missing response, an empty stream_url and a request error all show the same failure toast;
    // only a response with a stream_url starts a download.
    private fun requestDownload(item: MediaItem?) {
        MusicRepository.getInstance().getSoundCloudTrack(this,
                (item?.songId),
                { response: SRModel? ->
                    if (response != null && !TextUtils.isEmpty(response.stream_url)) {
                        SoundCloudDownloader(this, response)
                    } else {
                        ToastUtils.showShortText(getString(R.string.download_fail))
                    }
                }, { error: Throwable ->
            run {
                ToastUtils.showShortText(getString(R.string.download_fail))
            }
        })
    }

    // Restarts playback at the requested index unless it is already the current one
    private fun startPlayback(needPlay: Boolean) {
        // For example, with needPlay false and both currentIndex and startIndex at 3, nothing
        // happens; with startIndex 5, playAt(5) runs and then play(0, false) is called.
        if (needPlay || playlistManager.currentIndex != startIndex) {
            playlistManager.playAt(startIndex)
            playlistManager.play(0, false)
            iv_play_cover.setPlaying(true)
        }
    }

    private inner class SeekBarListener : SeekBar.OnSeekBarChangeListener {

        /**
         * Position reached by the drag, kept for onStopTrackingTouch; -1 outside a drag.
         */
        private var lastProgress = -1

        /**
         * Programmatic changes come from onProgressUpdated and are ignored, so only a user drag
         * updates the time label.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (!fromUser) {
                return
            }
            lastProgress = progress
            tv_current_time.text = TimeFormatUtil.formatMs(progress.toLong())
        }

        /**
         * Playback is paused and seeking blocks progress updates for the length of the drag.
         * lastProgress starts at the current position in case the user does not move.
         */
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            seeking = true
            lastProgress = seekBar.progress
            playlistManager.pause()
        }

        /**
         * The seek target is the last dragged position in milliseconds, or the starting position
         * if the bar never moved.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seeking = false
            playlistManager.seekTo(lastProgress.toLong())
            lastProgress = -1
        }
    }

    companion object {
    }
}
