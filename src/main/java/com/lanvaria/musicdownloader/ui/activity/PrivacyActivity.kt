/*
 * Displays the privacy policy from a bundled HTML asset in a web view, under a toolbar whose up
 * arrow goes back.
 */
package com.lanvaria.musicdownloader.ui.activity

import android.os.Bundle
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.util.ImmersiveUtils
import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        setupToolbar()
        loadPrivacyPage()
    }

    private fun setupToolbar() {
        ImmersiveUtils.setStatusBarBackground(this, R.drawable.main_bg, true)
        privacy_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(privacy_toolbar)
        // supportActionBar is set by the previous call, so the toolbar must be installed before
        // these lines.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.privacy_policy)
        privacy_toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun loadPrivacyPage() {
        privacy_webview.loadUrl("file:///android_asset/privacy.html")
    }
}
