/*
 * Shows a centered, non-cancelable dialog that loads a Google Mobile Ads unified native ad and
 * places it in the dialog's container. Builder.show() creates the dialog, which requests the ad
 * when the network is available, then shows it and resizes its window. AdLoader callbacks drive
 * the rest: populateNativeAdView renders a loaded ad into a fresh view, and success reveals the
 * close button and container. A failed load or a second ad open closes the dialog. The Builder's
 * fields hold the dialog, its views, the current ad and an open counter shared by these callbacks.
 */
package com.lanvaria.musicdownloader.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.util.AdsUtils
import com.lanvaria.musicdownloader.util.AnalyticsUtils
import com.lanvaria.musicdownloader.util.ClickUtils
import com.lanvaria.musicdownloader.util.DeviceUtils
import com.lanvaria.musicdownloader.util.LogUtils
import com.lanvaria.musicdownloader.util.NetworkUtils
import com.lanvaria.musicdownloader.util.ProgressDialogUtils
import com.lanvaria.musicdownloader.util.ToastUtils

class AdMenuDialog(context: Context?) : AlertDialog(context) {

    /**
     * Keeps the dialog, its views and the loaded ad between calls, so one Builder serves one
     * dialog. The ad request starts only through show().
     */
    class Builder(private val context: Context) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private var dialog : AdMenuDialog? = null
        private var dialogView : View? = null
        private var nativeAdContainer: LinearLayout? = null
        private var closeButton: ImageView? = null
        /**
         * Counts ad opens for this Builder; onAdOpened reads it to close the dialog on the second
         * open.
         */
        private var openCount = 0
        /// adMob
        private var nativeAd: UnifiedNativeAd? = null
        /**
         * Kept so requestAd() can issue the load after the listener and options are attached.
         * nativeAd holds the most recent ad so it can be destroyed.
         */
        private var adLoader: AdLoader? = null

        /**
         * Creates the dialog, shows it, then sizes the window to wrap its height at five sixths of
         * the screen width, centered. A 1080-pixel-wide screen gives 1080 * 5 / 6 = 900; integer
         * math truncates, so 1000 gives 833.
         */
        fun show():AdMenuDialog{
            val dialog = createDialog()
            dialog.show()
            val window = dialog.window
            val params = window?.attributes
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params?.width =
                    DeviceUtils.getScreenWidth(context) * 5 / 6
            params?.gravity = Gravity.CENTER
            window?.setAttributes(params)

            // Set after show() so the inflated layout replaces the content the AlertDialog
            // installs while showing. The transparent background leaves only the layout's own
            // drawing visible.
            window?.setContentView(dialogView)
            window?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.transparent))
            return dialog

        }

        private fun createDialog(): AdMenuDialog {
            dialog = AdMenuDialog(context)
            dialogView = inflater.inflate(R.layout.ad_menu_dialog,null)
            closeButton = dialogView?.findViewById(R.id.iv_close)
            nativeAdContainer = dialogView?.findViewById(R.id.native_ad_container)
            closeButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Analytics
                    AnalyticsUtils.logEvent("home_menu_gp_native_ad_close")
                    // The close event is logged on every tap. The ad is released and the dialog
                    // closed only when ClickUtils.isClickAllowed() returns true.
                    if (ClickUtils.isClickAllowed()){
                        destroyNativeAd()
                        dialog!!.dismiss()
                    }
                }
            })
            // Ads are initialized and requested only when a network is available; offline, the
            // shared progress dialog is dismissed here instead.
            if (NetworkUtils.isNetworkAvailable(context)){
                AdsUtils.initAds(context)
                loadNativeAd()
            }else{
                ProgressDialogUtils.dismissInstance()
                dialog?.dismiss()
            }
            // Back presses and taps outside are ignored. In the shown code the dialog closes
            // through the close button, a failed load or a second ad open.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            return dialog!!
        }


        // AdMob
        private fun loadNativeAd(){
            val builder = AdLoader.Builder(context,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                // Each loaded ad releases the one it replaces and gets a freshly inflated view,
                // which becomes the only child of the container.
                override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                    nativeAd?.destroy()
                    nativeAd = unifiedNativeAd
                    val nativeAdView =LayoutInflater.from(context)
                        .inflate(R.layout.ad_gp_native_big,null) as UnifiedNativeAdView
                    populateNativeAdView(unifiedNativeAd, nativeAdView)
                    nativeAdContainer?.removeAllViews()
                    nativeAdContainer?.addView(nativeAdView)
                }
            })
            // Video ads start muted while Wi-Fi is connected (NetworkUtils.isWifiConnected).
            val videoOptions = VideoOptions.Builder()
                .setStartMuted(NetworkUtils.isWifiConnected(context))
                .build()
            val nativeAdOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()
            builder.withNativeAdOptions(nativeAdOptions)
            // The listener drives the dialog's state: failure closes it with a toast, success
            // reveals the close button and ad container, and ad opens are counted.
            adLoader = builder.withAdListener(object : AdListener(){
                // Both the dialog and the shared progress dialog are dismissed, so nothing is left
                // waiting; errCode is only logged.
                override fun onAdFailedToLoad(errCode: Int) {
                    super.onAdFailedToLoad(errCode)
                    LogUtils.logError("dialog onAdFailedToLoad: ${errCode}")
                    dialog?.dismiss()
                    ProgressDialogUtils.dismissInstance()
                    ToastUtils.showShortText("No Ad")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    closeButton?.visibility = View.VISIBLE
                    nativeAdContainer?.visibility = View.VISIBLE
                    ProgressDialogUtils.dismissInstance()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                }

                override fun onAdLeftApplication() {
                    super.onAdLeftApplication()
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    // Analytics
                    AnalyticsUtils.logEvent("home_menu_gp_native_ad_onAdOpened")
                    // The first open leaves the dialog up with a count of 1. The second makes the
                    // count 2, which releases the ad and dismisses the dialog.
                    openCount++
                    if (openCount > 1){
                        destroyNativeAd()
                        dialog?.dismiss()
                    }
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    // Analytics
                    AnalyticsUtils.logEvent("home_menu_gp_native_ad_onAdClicked")
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                }
            }).build()
            // Called last so the loader already carries the listener and video options.
            requestAd()
        }

        /**
         * Uses a default AdRequest; if adLoader was never built, the safe call does nothing.
         */
        private fun requestAd(){
            adLoader?.loadAd(AdRequest.Builder().build())
        }

        /**
         * Registers each asset view with the UnifiedNativeAdView, fills it from the ad and hides
         * views whose asset is null, then hands the ad to the view.
         */
        private fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView){
            // Set the media view.
            adView.setMediaView(adView.findViewById<View>(R.id.ad_media) as MediaView)

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline))
            adView.setBodyView(adView.findViewById(R.id.ad_body))
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
            adView.setIconView(adView.findViewById(R.id.ad_app_icon))
            adView.setPriceView(adView.findViewById(R.id.ad_price))
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars))
            adView.setStoreView(adView.findViewById(R.id.ad_store))
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser))

            (adView.headlineView as TextView).text = nativeAd.headline

            // Body, call to action, icon and star rating switch between GONE and VISIBLE depending
            // on whether the asset is present.
            if (nativeAd.body == null) {
                adView.bodyView.visibility = View.GONE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }

            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility = View.GONE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = nativeAd.callToAction
            }

            if (nativeAd.icon == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable)
                adView.iconView.visibility = View.VISIBLE
            }

            if (nativeAd.price == null) {
                adView.priceView.visibility = View.GONE
            } else {
                adView.priceView.visibility = View.GONE
                (adView.priceView as TextView).text = nativeAd.price
            }

            if (nativeAd.store == null) {
                adView.storeView.visibility = View.GONE
            } else {
                adView.storeView.visibility = View.GONE
                (adView.storeView as TextView).text = nativeAd.store

            }

            // The rating is narrowed to Float for the RatingBar.
            if (nativeAd.starRating == null) {
                adView.starRatingView.visibility = View.GONE
            } else {
                (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }

            if (nativeAd.advertiser == null) {
                // INVISIBLE rather than GONE, so the advertiser slot keeps its space in the
                // layout.
                adView.advertiserView.visibility = View.INVISIBLE
            } else {
                (adView.advertiserView as TextView).text = nativeAd.advertiser
                adView.advertiserView.visibility = View.VISIBLE
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd)

            // Get the video controller for the ad. One will always be provided, even if the ad doesn't
            // have a video asset.
            val vc = nativeAd.videoController

            // Callbacks are attached only when the ad carries video.
            if (vc.hasVideoContent()) {
                // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
                // VideoController will call methods on this object when events occur in the video
                // lifecycle.
                vc.setVideoLifecycleCallbacks(AdLifecycleCallback())
            }
        }

         /**
          * Nested rather than inner, so it holds no Builder reference; onVideoEnd only defers to
          * the base class.
          */
         class AdLifecycleCallback : VideoController.VideoLifecycleCallbacks(){
            override fun onVideoEnd() {
                super.onVideoEnd()
            }
        }

        /**
         * Releases the current ad if one has loaded and does nothing before that. In the shown
         * code it runs from the close button and on the second ad open.
         */
        fun destroyNativeAd(){
            if (nativeAd!= null){
                nativeAd!!.destroy()
            }
        }

    }
}
