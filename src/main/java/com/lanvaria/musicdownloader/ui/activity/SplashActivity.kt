/*
 * Splash screen that requires storage write permission before opening MainActivity, and may show
 * an interstitial ad first. With a network, ads are initialized and an interstitial starts loading
 * in onCreate; checkPermission runs 2500 ms later. With permission, showInterstitialOrOpenMain
 * shows the ad if it has loaded, else opens MainActivity; closing the ad also opens it. On denial
 * the screen finishes, or after a permanent denial opens the settings dialog, whose return is
 * handled under request code 1003.
 */
package com.lanvaria.musicdownloader.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.lanvaria.musicdownloader.util.AdsUtils
import com.lanvaria.musicdownloader.util.AnalyticsUtils
import com.lanvaria.musicdownloader.util.ImmersiveUtils
import com.lanvaria.musicdownloader.util.NetworkUtils
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Stays null when there was no network in onCreate; showInterstitialOrOpenMain then opens
     * MainActivity directly.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Counts every time the ad sends the user out of the app during this activity's life.
     */
    private var leaveCount: Int = 0

    companion object {
        private const val RC_PERMISSION: Int = 123
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (NetworkUtils.isNetworkAvailable(this)) {
            AdsUtils.initAds(this)
            loadInterstitialAd()
        }
        setContentView(com.lanvaria.musicdownloader.R.layout.activity_splash)
        ImmersiveUtils.setImmersiveMode(this)
        // The permission check, and with it the isLoaded test, happens 2500 ms after onCreate.
        Handler().postDelayed({
            checkPermission()
        }, 2500)
    }

    private fun loadInterstitialAd() {
        try {
            interstitialAd = InterstitialAd(this)
            interstitialAd?.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            val adRequest = AdRequest.Builder().build()
            interstitialAd?.loadAd(adRequest)
            interstitialAd?.setAdListener(object : AdListener() {
                // Set when a leave has run the close path, so the close that follows skips it.
                private var closedOnLeave = false

                override fun onAdLeftApplication() {
                    AnalyticsUtils.logEvent("splash gp inter ad onAdLeftApplication")
                    // First leave: count 1, nothing happens and the later close opens
                    // MainActivity. Second leave: count 2, the close path runs now.
                    leaveCount++
                    if (leaveCount > 1) {
                        // Called before the flag is set, since with the flag already true this
                        // call would return early without opening MainActivity.
                        onAdClosed()
                        closedOnLeave = true
                    }
                }

                override fun onAdClosed() {
                    // Skips the one close that follows a leave which already opened MainActivity,
                    // and clears the flag for any later close.
                    if (closedOnLeave) {
                        closedOnLeave = false
                        return
                    }
                    AnalyticsUtils.logEvent("splash gp inter ad onAdClosed")
                    openMainActivity()
                }

                override fun onAdFailedToLoad(errorCode: Int) {

                }

                override fun onAdLoaded() {

                }

                override fun onAdOpened() {

                }
            })
        } catch (e: Exception) {

        }
    }

    private fun showInterstitialOrOpenMain() {
        try {
            // If the ad is still loading or failed, MainActivity opens at once without waiting for
            // it.
            if (interstitialAd != null && interstitialAd?.isLoaded!!) {
                interstitialAd?.show()
            } else
                openMainActivity()
        } catch (e: Exception) {

        }
    }

    /**
     * EasyPermissions calls this method again once every permission requested under RC_PERMISSION
     * is granted.
     */
    @AfterPermissionGranted(RC_PERMISSION)
    private fun checkPermission() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this, getString(com.lanvaria.musicdownloader.R.string.permission_request),
                    RC_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else
            showInterstitialOrOpenMain()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // For RC_PERMISSION EasyPermissions also runs checkPermission, which goes on from there.
        if (requestCode != RC_PERMISSION) {
            showInterstitialOrOpenMain()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Checks the real permission state again; if it is held, nothing is done here.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // After a permanent denial only the system settings can grant it, so the dialog is
            // shown; a plain denial closes the splash.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showSettingsDialog()
            } else
                finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1003 is the code given to the settings dialog in showSettingsDialog; on return the
        // permission is read directly and resultCode is not used.
        if (requestCode == 1003) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                showInterstitialOrOpenMain()
            else
                finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showSettingsDialog() {
        AppSettingsDialog.Builder(this).setRequestCode(1003).build().show()
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash, so going back from MainActivity does not return here.
        finish()
    }
}
