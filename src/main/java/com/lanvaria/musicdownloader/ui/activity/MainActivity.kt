/*
 * Hosts the home screen: a toolbar, shortcut cards that open search, downloads and settings, and a
 * bottom playback bar that mirrors the shared PlaylistManager taken from the APP application
 * object. onResume passes the manager's current item, state and progress through the same
 * callbacks the manager calls, so the bar shows any changes made while the screen was paused. Back
 * presses are caught in onKeyDown, and the app exits only on a second press within two seconds.
 */
package com.lanvaria.musicdownloader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.mymusic.playlistcore.data.MediaProgress
import com.mymusic.playlistcore.data.PlaybackState
import com.mymusic.playlistcore.listener.PlaylistListener
import com.mymusic.playlistcore.listener.ProgressListener
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.base.APP
import com.lanvaria.musicdownloader.base.ImageLoader
import com.lanvaria.musicdownloader.bean.model.MediaItem
import com.lanvaria.musicdownloader.manager.PlaylistManager
import com.lanvaria.musicdownloader.ui.dialog.AdMenuDialog
import com.lanvaria.musicdownloader.util.activity.ActivityStackManager
import com.lanvaria.musicdownloader.util.AnalyticsUtils
import com.lanvaria.musicdownloader.util.ClickUtils
import com.lanvaria.musicdownloader.util.ImmersiveUtils
import com.lanvaria.musicdownloader.util.NetworkUtils
import com.lanvaria.musicdownloader.util.ProgressDialogUtils
import com.lanvaria.musicdownloader.util.ToastUtils
import java.util.Timer
import java.util.TimerTask

/**
 * Receives playlist callbacks through PlaylistListener<MediaItem> and ProgressListener, which are registered only between
 * onResume and onPause.
 */
class MainActivity : BaseActivity(), PlaylistListener<MediaItem>, ProgressListener {
    /**
     * Set by the first back press and cleared 2000 ms later on the Timer's own thread; a second
     * press while it is true exits the app.
     */
    private var isExit = false
    /**
     * Assigned in each onResume before it is used. onPause and the play button listener both rely
     * on that assignment having happened.
     */
    private lateinit var playlistManager: PlaylistManager
    /**
     * Only PLAYING and PAUSED change the button; every other state leaves it as it was. Every
     * branch returns true.
     */
    override fun onPlaybackStateChanged(playbackState: PlaybackState): Boolean {
        when (playbackState) {
            PlaybackState.PLAYING -> updatePlayButton(true)
            PlaybackState.PAUSED -> updatePlayButton(false)
            else -> {}
        }
        return true
    }

    /**
     * The selected state stands for "playing". The event is sent on every PLAYING or PAUSED
     * callback, including the ones refreshPlayback makes from onResume, not only on taps.
     */
    private fun updatePlayButton(playing: Boolean) {
        val ivBottomPlay = findViewById<View>(R.id.iv_bottom_play)
        ivBottomPlay.isSelected = playing
        if (playing) {
            val bundle = Bundle()
            bundle.putString("play_click", "yes")
            trackEvent("home_play_bottom_bar", bundle)
        } else {
            val bundle = Bundle()
            bundle.putString("pause_click", "yes")
            trackEvent("home_play_bottom_bar", bundle)
        }
    }

    /**
     * Each call makes the bottom bar visible, even when mediaItem is null; a null item gives an
     * empty title and artist and a null thumbnail URL.
     */
    override fun onPlaylistItemChanged(mediaItem: MediaItem?, hasNext: Boolean, hasPrevious: Boolean): Boolean {
        val llBottomPlay = findViewById<View>(R.id.ll_bottom_play)
        llBottomPlay?.visibility = View.VISIBLE
        val tvBottomTitle = findViewById<TextView>(R.id.tv_bottom_title)
        tvBottomTitle?.text = mediaItem?.title ?: ""
        val tvBottomArtist = findViewById<TextView>(R.id.tv_bottom_artist)
        tvBottomArtist?.text = mediaItem?.artist ?: ""
        val ivBottomIcon = findViewById<ImageView>(R.id.iv_bottom_icon)
        val fileUrl = mediaItem?.thumbnailUrl
        ImageLoader.with(this)
            .asDrawable()
            .load(fileUrl)
            .placeholder(R.drawable.default_cover)
            .into(ivBottomIcon)
        return true
    }

    /**
     * duration becomes the max and position the progress, both via toInt(); e.g. 215000 and 61500 put the
     * thumb just past a quarter.
     */
    override fun onProgressUpdated(mediaProgress: MediaProgress): Boolean {
        val sbBottomProgress = findViewById<SeekBar>(R.id.sb_bottom_progress)
        // The max is set before the progress because a SeekBar clamps progress to its current max.
        // Suppose the old max is 100: setting 61500 first would store 100.
        sbBottomProgress.max = mediaProgress.duration.toInt()
        sbBottomProgress.progress = mediaProgress.position.toInt()
        return true
    }

    /**
     * The bottom bar is hidden after the base class removes this activity from the activity stack.
     */
    override fun onDestroy() {
        super.onDestroy()
        val llBottomPlay = findViewById<View>(R.id.ll_bottom_play)
        llBottomPlay.visibility = View.GONE
    }

    /**
     * Removing both listeners here balances the adds in onResume, so the manager holds no
     * callbacks to this activity while it is in the background.
     */
    override fun onPause() {
        super.onPause()
        playlistManager.removeItemListener(this)
        playlistManager.removeProgressListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The manager is fetched again on every resume, and both listeners are added before
        // refreshPlayback. This way changes missed while paused are shown at once.
        playlistManager = (applicationContext as APP).getPlaylistManager()
        playlistManager.addItemListener(this)
        playlistManager.addProgressListener(this)
        refreshPlayback()
    }

    /**
     * Each step is guarded. With no playlist data, a STOPPED state or no available progress, the
     * matching views keep their current contents.
     */
    private fun refreshPlayback() {
        // Show the current item, if there is one
        val itemChange = playlistManager.playlistData
        if (itemChange != null) {
            onPlaylistItemChanged(itemChange.currentItem, itemChange.hasNext, itemChange.hasPrevious)
        }
        if (playlistManager.playbackState != PlaybackState.STOPPED) {
            onPlaybackStateChanged(playlistManager.playbackState)
        }

        // Update progress only if it can be retrieved
        val mediaProgress = playlistManager.mediaProgress
        if (mediaProgress != null) {
            onProgressUpdated(mediaProgress)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupViews()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return the newest one, not the
        // intent that first created the activity.
        setIntent(intent)
    }

    private fun setupViews() {
        ImmersiveUtils.setStatusBarBackground(this, R.drawable.main_bg, true)
        findViewById<Toolbar>(R.id.activity_main_toolbar).setBackgroundResource(R.drawable.main_bg)
        setSupportActionBar(findViewById(R.id.activity_main_toolbar))
        // Removing the default padding lets the progress bar reach the edges of the bottom bar.
        findViewById<SeekBar>(R.id.sb_bottom_progress).setPadding(0, 0, 0, 0)
        // A tap on the bottom bar opens PlayerActivity with source_from set to home_page, then
        // records the jump.
        findViewById<View>(R.id.ll_bottom_play).setOnClickListener {
            val intent = Intent(this, PlayerActivity::class.java)
            intent.putExtra("source_from", "home_page")
            startActivity(intent)
            val bundle = Bundle()
            bundle.putString("jump_click", "yes")
            trackEvent("home_play_bottom_bar", bundle)
        }
        findViewById<ImageView>(R.id.iv_bottom_play).setOnClickListener { playlistManager.togglePlayPause() }
        findViewById<LinearLayout>(R.id.ll_home_search).setOnClickListener {
            // Each card opens its screen only when ClickUtils.isClickAllowed returns true.
            if (ClickUtils.isClickAllowed()) {
                startActivity(Intent(this, SearchActivity::class.java))
            }
        }
        findViewById<CardView>(R.id.cv_download).setOnClickListener {
            if (ClickUtils.isClickAllowed()) {
                startActivity(Intent(this, DownloadActivity::class.java))
            }
        }
        findViewById<CardView>(R.id.cv_settings).setOnClickListener {
            if (ClickUtils.isClickAllowed()) {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The ad item always logs its click. The progress dialog and ad dialog appear only when a
        // network is available, and super's result is returned in every case.
        if (item.itemId == R.id.action_ad) {
            AnalyticsUtils.logEvent("home_menu_ad_click")
            if (NetworkUtils.isNetworkAvailable(this)) {
                ProgressDialogUtils.show(this, "", false, null)
                showAdDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showAdDialog() {
        AdMenuDialog.Builder(this)
            .show()
    }

    /**
     * Example: a press at 0 ms shows the toast, and a second press at 1500 ms finishes this
     * activity and calls exitApp. If the second press comes at 2500 ms, the flag has already been
     * cleared, so it shows the toast again.
     */
    private fun handleBackPress() {
        if (!isExit) {
            isExit = true
            ToastUtils.showShortResource(R.string.str_exit_app)
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                }
            }, 2000)
        } else {
            finish()
            ActivityStackManager.getInstance().exitApp()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so the default back handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
