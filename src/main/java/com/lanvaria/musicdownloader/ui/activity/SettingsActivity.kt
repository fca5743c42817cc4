/*
 * Shows the settings screen by inflating a layout that holds the settings fragment. It then sets
 * the status bar and toolbar backgrounds and the toolbar title. The toolbar's back icon is routed
 * to onBackPressed.
 */
package com.lanvaria.musicdownloader.ui.activity

import android.os.Bundle
import com.lanvaria.musicdownloader.util.ImmersiveUtils
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lanvaria.musicdownloader.R.layout.activity_settings)
        supportFragmentManager.findFragmentById(com.lanvaria.musicdownloader.R.id.setting_fragment)
        ImmersiveUtils.setStatusBarBackground(this, com.lanvaria.musicdownloader.R.drawable.main_bg, true)
        settings_toolbar.setBackgroundResource(com.lanvaria.musicdownloader.R.drawable.ic_home_bg)
        setSupportActionBar(settings_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(com.lanvaria.musicdownloader.R.string.tab_settings))
        settings_toolbar.setNavigationOnClickListener({ this.onBackPressed() })
    }
}
