/*
 * Builds the download screen from activity_download, colours the status bar and toolbar, and makes
 * that toolbar the action bar, titled with tab_dd. Its up arrow calls onBackPressed.
 */
package com.lanvaria.musicdownloader.ui.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.util.ImmersiveUtils

/**
 * 下载页面
 */
class DownloadActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        supportFragmentManager.findFragmentById(R.id.download_fragment)
        ImmersiveUtils.setStatusBarBackground(this, R.drawable.main_bg, true)
        findViewById<Toolbar>(R.id.download_toolbar).setBackgroundResource(R.drawable.ic_home_bg)
        // The supportActionBar calls below reach this toolbar only after it has been set here.
        setSupportActionBar(findViewById(R.id.download_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.tab_dd)
        val toolbar = findViewById<Toolbar>(R.id.download_toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }
}
