/*
 * Runs the settings screen: it reads stored preferences into switches and labels, writes each
 * change back, and reports every change through the hosting BaseActivity's trackEvent. The on/off
 * preferences, except the notification-clean one, are stored as ints, where 0 means never stored,
 * 1 means off and 2 means on. Clearing the cache is routed through an interstitial ad: the confirm
 * dialog calls showInterstitialAd, which either shows a loaded ad or clears at once. When an ad is
 * shown, the clear runs from the ad listener's close path, which also requests the next ad.
 */
package com.lanvaria.musicdownloader.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.kyleduo.switchbutton.SwitchButton
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.ui.activity.BaseActivity
import com.lanvaria.musicdownloader.ui.activity.PrivacyActivity
import com.lanvaria.musicdownloader.util.ActivityUtils
import com.lanvaria.musicdownloader.util.AdsUtils
import com.lanvaria.musicdownloader.util.AnalyticsUtils
import com.lanvaria.musicdownloader.util.AppSettings
import com.lanvaria.musicdownloader.util.AppUtils
import com.lanvaria.musicdownloader.util.AudioTypeUtils
import com.lanvaria.musicdownloader.util.CacheUtils
import com.lanvaria.musicdownloader.util.ClickUtils
import com.lanvaria.musicdownloader.util.NetworkUtils
import com.lanvaria.musicdownloader.util.PrefsHelper
import com.lanvaria.musicdownloader.util.ToastUtils

/**
 * Holds the two labels that dialogs rewrite, plus the ad and its leave counter, which outlive one
 * ad showing and are shared by the listener callbacks.
 */
class SettingFragment : Fragment() {

    /**
     * Set in initViews and rewritten by the folder chooser callback, so initViews must run before
     * any dialog can open.
     */
    private var downloadPathView: TextView? = null
    private var playQualityView: TextView? = null
    /**
     * Stays null when the network check failed at view creation or loadInterstitialAd threw;
     * showInterstitialAd then clears the cache directly.
     */
    private var interstitialAd : InterstitialAd ? = null
    /**
     * Only ever incremented and never reset, so it counts departures across every ad shown while
     * this fragment instance lives.
     */
    private var leftAppCount = 0 //插页广告离开应用的次数

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    /**
     * Ads are set up before initViews, and only when NetworkUtils reports a connection; otherwise
     * interstitialAd stays null for this view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 检查网络连接状态后再初始化广告
        if (NetworkUtils.isNetworkAvailable(activity)) {
            AdsUtils.initAds(activity)
            loadInterstitialAd() // 加载插页广告
        }
        initViews()

    }

    /**
     * Any exception is swallowed, which leaves interstitialAd null or unloaded, so a later clear
     * request falls back to clearing at once.
     */
    private fun loadInterstitialAd() {
        try {
            // Skips the setup when the fragment has no activity or the activity is finishing,
            // because the ad is built on that activity.
            if(activity != null && !activity!!.isFinishing) {
                AdsUtils.initAds(activity)
                interstitialAd = InterstitialAd(activity)
                interstitialAd?.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX") //广告单元ID
                interstitialAd?.loadAd(AdRequest.Builder().build())
                // The cache is cleared from this listener rather than before the ad, so the clear
                // a user asked for waits until the ad goes away.
                val adCloseListener : AdListener = object: AdListener(){
                    // Set when a leave has run the close path, so the close that follows skips it.
                    private var closedOnLeave = false

                    override fun onAdLoaded() {
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                    }

                    override fun onAdOpened() {
                    }

                    override fun onAdClosed() {
                        // The flag is consumed here, so only the one close that follows a counted
                        // leave is skipped.
                        if (closedOnLeave) {
                            closedOnLeave = false
                            return
                        }
                        AnalyticsUtils.logEvent("clean cache gp inter ad onAdClosed")
                        // Clears first, then requests a new ad, so the next clear request can
                        // again show a loaded ad.
                        cleanCache()
                        interstitialAd?.loadAd(AdRequest.Builder().build()) //关闭广告后再次加载广告
                    }

                    // The first departure only counts. From the second one on, the close path runs
                    // here, so the cache is cleared and a new ad is loaded; the ad's own close then
                    // does nothing.
                    override fun onAdLeftApplication() {
                        // Logged on every departure, including the first one, which does not
                        // trigger a clear.
                        AnalyticsUtils.logEvent("clean cache gp inter ad onAdLeftApplication")
                        leftAppCount++
                        if (leftAppCount > 1){
                            onAdClosed()
                            closedOnLeave = true
                        }
                    }
                }
                // The listener is attached after loadAd has been requested, and the same object
                // serves every later reload of this ad.
                interstitialAd?.setAdListener(adCloseListener)
            }
        }catch (e : Exception){
        }
    }

    /**
     * Three cases: a loaded ad is shown and clearing waits for its close; an ad not yet loaded, or
     * no ad at all, clears immediately.
     */
    private fun showInterstitialAd() {
        try {
            if(interstitialAd != null) {
                if (interstitialAd!!.isLoaded) {
                    interstitialAd?.show()
                } else {
                    // Not waiting for a pending load here means a slow or failed load never blocks
                    // the clear.
                    cleanCache()
                }
            }else{
                cleanCache()
            }
        }catch (e : Exception){
        }
    }


    /**
     * Must run after onCreateView has returned a view, because every lookup here uses view!! or
     * requireView.
     */
    private fun initViews() {
        downloadPathView = view!!.findViewById(R.id.tv_download_path)
        playQualityView = view!!.findViewById(R.id.tv_play_quality)
        // Each switch setup reads its own preference key and attaches its own listener, so their
        // order does not matter.
        setupNetPlaySwitch()
        setupNetDownloadSwitch()
        setupNotiCleanSwitch()
        setupNotiShowSwitch()
        setupDeleteTipSwitch()
        // 播放品质设置
        playQualityView!!.text = AudioTypeUtils.getAudioTypeName(requireContext(), PrefsHelper.getInstance().playSoundQuality)
        requireView().findViewById<LinearLayout>(R.id.ll_sound_quality).setOnClickListener {
                // Each click handler here acts only when ClickUtils.isClickAllowed returns true.
                if(ClickUtils.isClickAllowed()) {
                    showSoundQualityDialog()
                }
        }

        // 下载路径设置
        downloadPathView!!.text = AppSettings.getDownloadPath()
        requireView().findViewById<LinearLayout>(R.id.ll_download_path).setOnClickListener {
                if(ClickUtils.isClickAllowed()) {
                    showDownloadPathDialog()
                }
        }

        // 评分设置
        requireView().findViewById<LinearLayout>(R.id.ll_rate_us).setOnClickListener {
            if(ClickUtils.isClickAllowed()) {
                AppUtils.openGooglePlay(requireActivity())
                    (activity as BaseActivity).trackEvent(
                        "set_rate_us", Bundle().apply {
                            putString("jump_gp", "run")
                        }
                    )
            }
        }

        // 分享应用
        requireView().findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            if(ClickUtils.isClickAllowed()) {
                AppUtils.shareApp(requireActivity())
                (activity as BaseActivity).trackEvent(
                    "set_share", Bundle().apply { putString("share", "run") })
            }
        }

        // 隐私政策
        requireView().findViewById<LinearLayout>(R.id.ll_privacy).setOnClickListener {
            if(ClickUtils.isClickAllowed()) {
                ActivityUtils.startActivity(requireActivity(), PrivacyActivity::class.java)
                (activity as BaseActivity).trackEvent(
                    "set_privacy", Bundle().apply { putString("privacy_policy", "run") })
            }
        }

        // 版本信息
        requireView().findViewById<TextView>(R.id.tv_version).text = " ${AppUtils.getVersionName(requireActivity())}"
        // If reading the size throws, the label keeps whatever text the layout gave it.
        try {
            //显示缓存
            val cacheSize = CacheUtils.getCacheSize(requireContext())
            requireView().findViewById<TextView>(R.id.tv_cache_size).text = cacheSize
        } catch (e : Exception) {
        }

        //清除缓存
        requireView().findViewById<LinearLayout>(R.id.ll_clean_cache).setOnClickListener {
            if(ClickUtils.isClickAllowed()) {
                showClearCacheDialog()
            }
        }
    }

    /**
     * A stored 0 is taken as never set: the switch is shown on and 2 is written, so later launches
     * take the else branch.
     */
    private fun setupDeleteTipSwitch() {
        val prefsHelper = PrefsHelper.getInstance()
        val status = prefsHelper.getInt("status_delete_tip")

        if(status == 0){
            //没有设置默认为开启
            requireView().findViewById<SwitchButton>(R.id.sb_delete_tip).isChecked = true
            prefsHelper.putInt("status_delete_tip", toSwitchStatus(true))
        }else {
            // isSwitchOn maps 2 to on; 1, and any other nonzero value, to off.
            val isOn = isSwitchOn(status)
            requireView().findViewById<SwitchButton>(R.id.sb_delete_tip).isChecked = isOn
        }

        // The listener is attached only after the initial isChecked is set, so restoring the saved
        // state neither writes the preference nor logs an event.
        requireView().findViewById<SwitchButton>(R.id.sb_delete_tip)
            .setOnCheckedChangeListener { _, isChecked ->
                prefsHelper.putInt("status_delete_tip", toSwitchStatus(isChecked))
                if (isChecked) {
                    (activity as BaseActivity).trackEvent("set_status_delete_tip", Bundle().apply {
                        putString("status_delete_tip_status_switch", "on")
                    })
                } else {
                    (activity as BaseActivity).trackEvent("set_status_delete_tip", Bundle().apply {
                        putString("status_delete_tip_status_switch", "off")
                    })
                }
            }

    }

    /**
     * The chosen row index is stored as playSoundQuality, and the label shows that row's text from
     * R.array.play_quality.
     */
    private fun showSoundQualityDialog() {
        MaterialDialog(requireContext()).show {
            title(R.string.sound_quality_type)
            listItemsSingleChoice(
                R.array.play_quality,
                initialSelection = PrefsHelper.getInstance().playSoundQuality
            ) { _, index, text ->
                playQualityView!!.text = text
                PrefsHelper.getInstance().playSoundQuality = index
                (activity as BaseActivity).trackEvent(
                    "set_sound_quality", Bundle().apply { putString("sound_type", "$text") }
                )
            }
            positiveButton { dismiss() }
        }
    }

    private fun showClearCacheDialog() {
        MaterialDialog(requireContext()).show {
            // Passing -1 as the resource id makes the dialog use the given string instead.
            title(-1, getString(R.string.set_clear_cache_title))
            message(-1, getString(R.string.set_clear_cache_tip))
            positiveButton{
                // The confirm button starts the ad-or-clear path; the clear itself may happen
                // later, when the ad closes.
                showInterstitialAd() //显示插页广告或直接清除缓存
                dismiss()
                (activity as BaseActivity).trackEvent(
                    "set_clear_cache", Bundle().apply { putString("clean_cache", "run") })
            }
            negativeButton{
                dismiss()
            }
        }
    }

    /**
     * May run after the ad closes, when the view could be gone: requireView then throws, the catch
     * uses a null-tolerant lookup that does nothing without a view, and no toast is shown.
     */
    private fun cleanCache() {
        try {
            CacheUtils.clearCache(context)
            // The size is read again after clearing, so the label shows what remains rather than a
            // fixed zero.
            val cacheSize = CacheUtils.getCacheSize(context)
            requireView().findViewById<TextView>(R.id.tv_cache_size).text = cacheSize
            ToastUtils.showShortText("Clean successfully!")
        }catch (e : Exception){
            // On any failure, with the view still present, the label is set to a fixed zero size
            // whether or not the clear itself finished.
            view?.findViewById<TextView>(R.id.tv_cache_size)?.text = "0.00KB"
        }
    }

    /**
     * The folder filter hides entries whose names start with a dot, and folder creation is allowed
     * from inside the chooser.
     */
    private fun showDownloadPathDialog() {
        MaterialDialog(requireActivity()).show {
            folderChooser(
                context = requireContext(),
                filter = { it.name.startsWith(".", ignoreCase = true).not() },
                allowFolderCreation = true,
                folderCreationLabel = R.string.setting_create_folder
            ) { dialog, folder ->
                // 回调选择的文件夹
                if(!TextUtils.isEmpty(folder.absolutePath)){
                    // Stored under "download_path"; the label is updated from the same
                    // absolutePath, so label and preference agree after a choice.
                    PrefsHelper.getInstance().putString("download_path", folder.absolutePath)
                    downloadPathView!!.text = folder.absolutePath
                    (activity as BaseActivity).trackEvent(
                        "set_download_path", Bundle().apply { putString("final_path", "${folder.absolutePath}") })
                }
            }
            negativeButton(android.R.string.cancel)
            positiveButton(android.R.string.ok)
        }
    }

    /**
     * Same int scheme as the other switches: 0 is treated as unset and defaults to on, with the
     * listener attached after the initial state.
     */
    private fun setupNotiShowSwitch() {
        val prefsHelper = PrefsHelper.getInstance()
        val status = prefsHelper.getInt("status_noti_show")

        if(status == 0){
            //没有设置默认为开启
            requireView().findViewById<SwitchButton>(R.id.sb_noti_show).isChecked = true
            prefsHelper.putInt("status_noti_show", toSwitchStatus(true))
        }else {
            val isOn = isSwitchOn(status)
            requireView().findViewById<SwitchButton>(R.id.sb_noti_show).isChecked = isOn
        }

        requireView().findViewById<SwitchButton>(R.id.sb_noti_show)
            .setOnCheckedChangeListener { _, isChecked ->
                prefsHelper.putInt("status_noti_show", toSwitchStatus(isChecked))
                if (isChecked) {
                    (activity as BaseActivity).trackEvent("set_notification_show", Bundle().apply {
                        putString("notification_show_status_switch", "on")
                    })
                } else {
                    (activity as BaseActivity).trackEvent("set_notification_show", Bundle().apply {
                        putString("notification_show_status_switch", "off")
                    })
                }
            }

    }

    /**
     * Unlike the int-based switches, this one stores a Boolean and has no first-run branch, so an
     * unset key shows whatever getBoolean returns by default.
     */
    private fun setupNotiCleanSwitch() {
        val prefsHelper = PrefsHelper.getInstance()
        val statusSwitch = prefsHelper.getBoolean("status_download_finish_clean_noti")

        requireView().findViewById<SwitchButton>(R.id.sb_noti_clean).isChecked = statusSwitch
        requireView().findViewById<SwitchButton>(R.id.sb_noti_clean)
            .setOnCheckedChangeListener { _, isChecked ->
                prefsHelper.putBoolean("status_download_finish_clean_noti", isChecked)
                if (isChecked) {
                    (activity as BaseActivity).trackEvent("set_notification_finish_download", Bundle().apply {
                        putString("finish_download_status_switch", "on")
                    })
                } else {
                    (activity as BaseActivity).trackEvent("set_notification_finish_download", Bundle().apply {
                        putString("finish_download_status_switch", "off")
                    })
                }
            }

    }

    /**
     * Follows the same unset/off/on scheme under "status_network_play", defaulting to on when the
     * stored value is 0.
     */
    private fun setupNetPlaySwitch() {
        val prefsHelper = PrefsHelper.getInstance()
        val status = prefsHelper.getInt("status_network_play")

        if(status == 0){
            //没有设置默认为开启
            requireView().findViewById<SwitchButton>(R.id.sb_net_play).isChecked = true
            prefsHelper.putInt("status_network_play", toSwitchStatus(true))
        }else {
            val isOn = isSwitchOn(status)
            requireView().findViewById<SwitchButton>(R.id.sb_net_play).isChecked = isOn
        }

        requireView().findViewById<SwitchButton>(R.id.sb_net_play)
            .setOnCheckedChangeListener { _, isChecked ->
                prefsHelper.putInt("status_network_play", toSwitchStatus(isChecked))
                if (isChecked) {
                    (activity as BaseActivity).trackEvent("set_network_play", Bundle().apply {
                        putString("play_status_switch", "on")
                    })
                } else {
                    (activity as BaseActivity).trackEvent("set_network_play", Bundle().apply {
                        putString("play_status_switch", "off")
                    })
                }
            }
    }

    /**
     * Follows the same scheme under "status_network_download", defaulting to on when the stored
     * value is 0.
     */
    private fun setupNetDownloadSwitch() {
        val prefsHelper = PrefsHelper.getInstance()
        val status = prefsHelper.getInt("status_network_download")

        if(status == 0){
            //没有设置默认为开启
            requireView().findViewById<SwitchButton>(R.id.sb_net_download).isChecked = true
            prefsHelper.putInt("status_network_download", toSwitchStatus(true))
        }else {
            val isOn = isSwitchOn(status)
            requireView().findViewById<SwitchButton>(R.id.sb_net_download).isChecked = isOn
        }

        requireView().findViewById<SwitchButton>(R.id.sb_net_download)
            .setOnCheckedChangeListener { _, isChecked ->
                prefsHelper.putInt("status_network_download", toSwitchStatus(isChecked))
                if (isChecked) {
                    (activity as BaseActivity).trackEvent("set_network_download", Bundle().apply {
                        putString("download_status_switch", "on")
                    })
                } else {
                    (activity as BaseActivity).trackEvent("set_network_download", Bundle().apply {
                        putString("download_status_switch", "off")
                    })
                }
            }
    }

    /*
    false 关闭，true 打开
     */
    private fun toSwitchStatus(isSwitch :Boolean) : Int{
        // Off is 1, not 0, because 0 is kept to mean the preference was never written.
        return if(isSwitch) 2 else 1
    }

    /*
    true 打开，false 关闭
     */
    private fun isSwitchOn(statusSwitch: Int) : Boolean{
        // For example 2 gives true, 1 gives false, and 0 or any other value also gives false.
        return if(statusSwitch == 1) false else statusSwitch == 2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
