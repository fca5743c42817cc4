package com.lanvaria.musicdownloader.ui.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanvaria.musicdownloader.util.activity.ActivityStackManager

/**
 * Common base activity: records each activity in the activity stack and provides no-op event and key hooks.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every subclass is pushed on create and popped on destroy, so overrides must keep calling
        // super in both methods to keep the stack accurate.
        ActivityStackManager.getInstance().pushActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.getInstance().popActivity(this)
    }

    fun validateKey(context: Context?, key: String) {}

    fun trackEvent(event: String, bundle: Bundle) {}
}
