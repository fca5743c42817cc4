package com.lanvaria.musicdownloader.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanvaria.musicdownloader.R

/**
 * Fills the list when there is nothing to show. Each state sets its message; the host sets the
 * click listener that retries.
 */
class EmptyView(context: Context) : FrameLayout(context) {

    private val messageView = TextView(context)

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        messageView.gravity = Gravity.CENTER
        addView(messageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        showEmpty()
    }

    fun setEmptyBg(colorRes: Int) {
        setBackgroundColor(ContextCompat.getColor(context, colorRes))
    }

    fun showEmpty() {
        messageView.setText(R.string.empty_view_empty)
    }

    fun showError() {
        messageView.setText(R.string.empty_view_error)
    }

    fun showDataError() {
        messageView.setText(R.string.empty_view_data_error)
    }
}
