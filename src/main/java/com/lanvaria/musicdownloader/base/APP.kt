package com.lanvaria.musicdownloader.base

import android.app.Application
import android.content.Context
import com.lanvaria.musicdownloader.manager.PlaylistManager
import com.lanvaria.musicdownloader.util.DisplayUtils
import com.lanvaria.musicdownloader.util.PrefsHelper
import org.xutils.x

/**
 * instance is set when the application object is built; its context only once onCreate has run.
 */
class APP : Application() {

    private var context: Context? = null
    private lateinit var playlistManager: PlaylistManager

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        PrefsHelper.init(this)
        DisplayUtils.setContext(this)
        x.Ext.init(this)
        playlistManager = PlaylistManager(this)
    }

    fun getContext(): Context? = context

    fun getAppContext(): Context? = context?.applicationContext

    fun getPlaylistManager(): PlaylistManager = playlistManager

    companion object {
        /**
         * A lateinit property is also a public static field, so Java reads it as APP.instance too.
         */
        lateinit var instance: APP
    }
}
