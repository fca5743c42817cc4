/*
 * Spins the cover image with one looping animator, which setPlaying starts, pauses or resumes and
 * which detaching from the window cancels.
 */
package com.lanvaria.musicdownloader.ui.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView

/**
 * The player's cover: turns once every 20 s while playing and stops where it is when paused.
 */
class CoverView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    /**
     * Turns linearly from 0 to 360 degrees every 20000 ms and repeats forever, so the speed stays
     * constant across loops.
     */
    private val turnAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
        duration = 20000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    fun setBmp(bmp: Bitmap) {
        setImageBitmap(bmp)
    }

    /**
     * Only the first play starts the animator; after a pause it resumes from the paused angle, and
     * a running animator is left alone.
     */
    fun setPlaying(playing: Boolean) {
        when {
            !playing -> turnAnimator.pause()
            turnAnimator.isPaused -> turnAnimator.resume()
            !turnAnimator.isStarted -> turnAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        turnAnimator.cancel()
        super.onDetachedFromWindow()
    }
}
