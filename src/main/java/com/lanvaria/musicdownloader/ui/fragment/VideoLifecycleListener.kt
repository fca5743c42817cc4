package com.lanvaria.musicdownloader.ui.fragment

import com.google.android.gms.ads.VideoController

/**
 * The onVideoEnd() override only calls super.
 */
internal class VideoLifecycleListener : VideoController.VideoLifecycleCallbacks() {
    override fun onVideoEnd() {
        super.onVideoEnd()
    }
}
