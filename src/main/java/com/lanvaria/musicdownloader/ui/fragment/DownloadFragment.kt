/*
 * Shows the songs stored on the device as a list sorted by name, with a native ad in a header row
 * and a per-song menu for play, share, ringtone and delete. onViewCreated builds the ad loader
 * only when a network is available, then wires the RecyclerView and adapter and calls loadSongs.
 * loadSongs fills the adapter, or shows the empty or error view. A tap opens MoreMenuDialog, whose
 * delete path may go through a confirmation dialog before FileUtils deletes the file and the list
 * reloads. The ad callbacks and the song-loading callbacks share adapter, headerView, adContainer
 * and adLoadingView, so each of them null-checks those fields before touching them.
 */
package com.lanvaria.musicdownloader.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.bean.model.SongInfo
import com.lanvaria.musicdownloader.cache.SongListCache
import com.lanvaria.musicdownloader.data.MusicRepository
import com.lanvaria.musicdownloader.ui.activity.BaseActivity
import com.lanvaria.musicdownloader.ui.activity.PlayerActivity
import com.lanvaria.musicdownloader.ui.adapter.DownloadResultAdapter
import com.lanvaria.musicdownloader.ui.dialog.MoreMenuDialog
import com.lanvaria.musicdownloader.ui.widget.EmptyView
import com.lanvaria.musicdownloader.util.AdsUtils
import com.lanvaria.musicdownloader.util.AnalyticsUtils
import com.lanvaria.musicdownloader.util.AppSettings
import com.lanvaria.musicdownloader.util.AppUtils
import com.lanvaria.musicdownloader.util.ClickUtils
import com.lanvaria.musicdownloader.util.FileUtils
import com.lanvaria.musicdownloader.util.LogUtils
import com.lanvaria.musicdownloader.util.NetworkUtils
import com.lanvaria.musicdownloader.util.ProgressDialogUtils
import com.lanvaria.musicdownloader.util.ToastUtils
import io.reactivex.functions.Consumer
import java.io.File
import java.util.Collections
import java.util.Comparator

/**
 * Owns both the song list and the ad header, and releases the current native ad in onDestroy.
 */
class DownloadFragment : Fragment() {
    companion object {
    }

    /**
     * Created in createAdapter and attached to the adapter only by loadSongs, when the list comes
     * back empty or loading fails.
     */
    private var emptyView: EmptyView? = null
    private var adapter: DownloadResultAdapter? = null
    private var moreMenuDialog: MoreMenuDialog? = null
    /**
     * Most recently loaded ad, kept so it can be destroyed when a newer one replaces it and again
     * in onDestroy.
     */
    private var nativeAd: UnifiedNativeAd? = null
    /**
     * Stays null when no network was available at view creation or when initAds threw first, and
     * while it is null requestAd does nothing.
     */
    private var adLoader: AdLoader? = null
    /**
     * Header row holding the ad container and spinner; loadSongs hides it whenever there are no
     * songs, which also hides the ad.
     */
    private var headerView: LinearLayout? = null
    private var adContainer: LinearLayout? = null
    private var adLoadingView: SpinKitView? = null
    /**
     * Counts ad clicks for the fragment's lifetime across every loaded ad.
     */
    private var clickCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Network availability is checked only here, so a fragment created offline never gets an
        // ad loader, even after a refresh.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            AdsUtils.initAds(activity)
            initAds()
        }
        // Refresh reloads the songs and requests another ad, whose arrival replaces the ad shown
        // in the container.
        view.findViewById<FloatingActionButton>(R.id.refresh_btn).setOnClickListener(View.OnClickListener {
            loadSongs()
            requestAd()
        })
        val listView = view.findViewById<RecyclerView>(R.id.download_list_view)
        if (listView != null) {
            listView.layoutManager = LinearLayoutManager(activity)
            listView.setHasFixedSize(true)
        }
        // Must run before loadSongs, because createAdapter is what creates emptyView.
        adapter = createAdapter()
        // initAds has already run above, and its callbacks may read adContainer and adLoadingView,
        // which is why every callback checks them for null.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_view_ad, null) as LinearLayout?
        adContainer = headerView?.findViewById(R.id.gp_native_ad_layout)
        adLoadingView = headerView?.findViewById(R.id.gp_ad_loading)
        // With an ad loader, the spinner stays visible until onAdLoaded or onAdFailedToLoad hides
        // it. Without one no callback comes, so it is hidden at once.
        adLoadingView?.setVisibility(if (adLoader != null) View.VISIBLE else View.GONE)
        adapter?.addHeaderView(headerView)
        requireView().findViewById<RecyclerView>(R.id.download_list_view).setAdapter(adapter)
        loadSongs()
        // The clicked SongInfo and its position go to the menu, and the position later indexes
        // adapter data in openAudioFile.
        adapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { quickAdapter, _, position ->
            showMoreMenu(quickAdapter.data.get(position) as SongInfo, position)
        })
    }

    /**
     * Builds an AdLoader for small unified native ads and requests the first one. Any exception is
     * swallowed, leaving adLoader null if it was thrown before the assignment.
     */
    private fun initAds() {
        try {
            val activity = getActivity()
            if (activity != null && !activity.isFinishing()) {
                val builder = AdLoader.Builder(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                // For each loaded ad, the previous ad is destroyed, a fresh layout is inflated and
                // filled by populateAdView, and it becomes the container's only child.
                builder.forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { unifiedNativeAd ->
                        nativeAd?.destroy()
                        nativeAd = unifiedNativeAd
                        val nativeAdLayout = LayoutInflater.from(getActivity())
                                .inflate(R.layout.ad_gp_native_small, null) as UnifiedNativeAdView
                        populateAdView(unifiedNativeAd, nativeAdLayout)
                        if (adContainer != null) {
                            adContainer!!.removeAllViews()
                            adContainer!!.addView(nativeAdLayout)
                        }
                })
                val videoOptions: VideoOptions = VideoOptions.Builder()
                        .setStartMuted(NetworkUtils.isWifiConnected(activity))
                        .build()
                builder.withNativeAdOptions(NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build())
                adLoader = builder.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        if (adContainer != null) {
                            adContainer!!.visibility = View.GONE
                        }
                        if (adLoadingView != null) {
                            adLoadingView!!.visibility = View.GONE
                        }
                        LogUtils.logError("onAdFailedToLoad run: $errorCode")
                    }

                    // The container is shown only when the adapter reports at least one item. The
                    // spinner is hidden in both branches.
                    override fun onAdLoaded() {
                        if ((adapter != null) && adapter!!.getItemCount() > 0) {
                            if (adContainer != null) {
                                adContainer!!.visibility = View.VISIBLE
                            }
                            if (adLoadingView != null) {
                                adLoadingView!!.visibility = View.GONE
                            }
                            LogUtils.logError("onAdLoaded run")
                        } else {
                            if (adContainer != null) {
                                adContainer!!.visibility = View.GONE
                            }
                            if (adLoadingView != null) {
                                adLoadingView!!.visibility = View.GONE
                            }
                            LogUtils.logError("onAdLoaded run")
                        }
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                    }

                    override fun onAdLeftApplication() {
                        super.onAdLeftApplication()
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        AnalyticsUtils.logEvent("download_list_item_native_ad_onAdClicked")
                        // Because the counter is never reset, clicks on earlier ads count too. The
                        // first click keeps the ad visible, and the second (count 2) hides it.
                        clickCount++
                        // Hide the ad once it has been clicked more than once
                        if (clickCount > 1) {
                            if (adContainer != null) {
                                adContainer!!.visibility = View.GONE
                            }
                            if (adLoadingView != null) {
                                adLoadingView!!.visibility = View.GONE
                            }
                        }
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    override fun onAdClosed() {}
                }).build()
                requestAd()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Builds a default request, so each call asks for a new ad through the same listener.
     */
    private fun requestAd() {
        adLoader?.loadAd(AdRequest.Builder()
                .build())
    }

    /**
     * Registers each asset view with adView, then fills headline, call to action, icon and
     * advertiser; price, stars and store are registered but not filled. The !! calls require the
     * layout to contain those ids.
     */
    private fun populateAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline))
        adView.setBodyView(adView.findViewById(R.id.ad_body))
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
        adView.setIconView(adView.findViewById(R.id.ad_app_icon))
        adView.setPriceView(adView.findViewById(R.id.ad_price))
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars))
        adView.setStoreView(adView.findViewById(R.id.ad_store))
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser))
        (adView.getHeadlineView() as TextView).setText(nativeAd.getHeadline())
        // A missing call to action or advertiser becomes INVISIBLE and keeps its space, while a
        // missing icon is GONE and collapses.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView()!!.setVisibility(View.INVISIBLE)
        } else {
            adView.getCallToActionView()!!.setVisibility(View.VISIBLE)
            (adView.getCallToActionView() as Button).setText(nativeAd.getCallToAction())
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView()!!.setVisibility(View.GONE)
        } else {
            (adView.getIconView() as ImageView).setImageDrawable(
                    nativeAd.getIcon()?.getDrawable())
            adView.getIconView()!!.setVisibility(View.VISIBLE)
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView()!!.setVisibility(View.INVISIBLE)
        } else {
            (adView.getAdvertiserView() as TextView).setText(nativeAd.getAdvertiser())
            adView.getAdvertiserView()!!.setVisibility(View.VISIBLE)
        }
        // Called after the asset views are filled and registered.
        adView.setNativeAd(nativeAd)
        val vc = nativeAd.getVideoController()
        // Video callbacks are registered only when the ad actually carries video.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            })
        }
    }

    /**
     * Reloading makes the deleted song drop out of the list before the success toast.
     */
    private fun onDeleteSuccess() {
        loadSongs()
        ToastUtils.showShortText(activity?.getString(R.string.success_delete_file))
    }

    /**
     * Tries an external player through ACTION_VIEW with a file URI built from the song's songUrl.
     * Any exception, such as no matching app or a null path reaching File, falls back to the
     * in-app PlayerActivity with the same index.
     */
    private fun openAudioFile(position: Int) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Relax the VM policy so a file:// URI can be handed to another app
                val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
                // A fresh Builder yields a policy with no checks, and setVmPolicy applies it to
                // the whole process, so it stays in effect after this call.
                StrictMode.setVmPolicy(builder.build())
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The position is used directly as an index into the adapter's data list.
            val list: MutableList<SongInfo?> = adapter!!.data as MutableList<SongInfo?>
            val filePath = list[position]?.songUrl
            val file = File(filePath)
            intent.setDataAndType(Uri.fromFile(file), "audio/*")
            startActivity(intent)
        } catch (e: Exception) {
            openPlayer(position)
        }
    }

    /**
     * Passes only the index and a source tag; the list itself was put in SongListCache by the play
     * handler before openAudioFile ran.
     */
    private fun openPlayer(index: Int) {
        val playerIntent = Intent(activity, PlayerActivity::class.java)
        playerIntent.putExtra("EXTRA_INDEX", index)
        playerIntent.putExtra("source_from", "download_page")
        startActivity(playerIntent)
    }

    /**
     * The adapter starts with no data. activity!! requires the fragment to be attached when this
     * runs.
     */
    private fun createAdapter(): DownloadResultAdapter {
        val adapter = DownloadResultAdapter(null)
        emptyView = EmptyView(activity!!)
        emptyView?.setEmptyBg(R.color.white)
        return adapter
    }

    /**
     * Does nothing when the fragment is detached. Both callbacks dismiss the shared progress
     * dialog before updating the list.
     */
    private fun loadSongs() {
        if (activity != null) {
            MusicRepository.getInstance().loadLocalSongs(activity, Consumer<MutableList<SongInfo?>?> { songInfos ->
                ProgressDialogUtils.dismissInstance()
                if (songInfos != null && songInfos.size > 0) {
                    // compareValues orders null names first, so names b, null, a become null, a,
                    // b; a null SongInfo also sorts first.
                    if (songInfos.size > 1) {
                        Collections.sort(songInfos, object : Comparator<SongInfo?> {
                            override fun compare(o1: SongInfo?, o2: SongInfo?): Int {
                                return compareValues(o1?.songName, o2?.songName)
                            }
                        })
                    }
                    adapter?.setNewData(songInfos)
                    headerView?.setVisibility(View.VISIBLE)
                } else {
                    // A null or empty result clears the adapter, shows the empty state and hides
                    // the header with its ad.
                    emptyView?.showEmpty()
                    adapter?.setNewData(null)
                    adapter?.setEmptyView(emptyView)
                    headerView?.setVisibility(View.GONE)
                }
            }, Consumer<Throwable?> {
                ProgressDialogUtils.dismissInstance()
                headerView?.setVisibility(View.GONE)
                // On failure, any previously loaded list is kept and the error view appears only
                // when there is nothing to show.
                val count = adapter?.data?.size ?: 0
                if (count == 0) {
                    emptyView?.showError()
                    adapter?.setEmptyView(emptyView)
                }
            })
        }
    }

    /**
     * Builds a new dialog on every call and drops the reference to the previous one. Each action
     * runs only if ClickUtils.isClickAllowed passes, then dismisses the menu, and most actions log
     * an event through the activity cast to BaseActivity.
     */
    private fun showMoreMenu(item: SongInfo, position: Int) {
        val builder = MoreMenuDialog.Builder(activity)
        if (moreMenuDialog != null) {
            moreMenuDialog = null
        }
        moreMenuDialog = builder.setTitle(item.songName)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnDeleteClickListener(View.OnClickListener {
                    if (ClickUtils.isClickAllowed()) {
                        // The delete flow is started before the menu is dismissed.
                        showDeleteDialog(item)
                        dismissMoreMenu()
                    }
                })
                .setOnShareClickListener(View.OnClickListener {
                    if (ClickUtils.isClickAllowed()) {
                        AppUtils.shareFile(activity, item.songUrl)
                        dismissMoreMenu()
                        (activity as BaseActivity).trackEvent("download_menu", Bundle().apply { putString("share_click", "yes") })
                    }
                })
                .setOnPlayClickListener(View.OnClickListener {
                    if (ClickUtils.isClickAllowed()) {
                        val cache = SongListCache.getInstance()
                        // The whole adapter list is cached under song_info_list first, because
                        // openAudioFile's fallback hands PlayerActivity only an index.
                        cache.put("song_info_list", adapter!!.getData())
                        openAudioFile(position)
                        dismissMoreMenu()
                        (activity as BaseActivity).trackEvent("download_menu", Bundle().apply { putString("play_click", "yes") })
                    }
                })
                .setOnRingtoneClickListener(View.OnClickListener {
                    if (ClickUtils.isClickAllowed()) {
                        AppUtils.setRingtone(activity, item.songUrl)
                        dismissMoreMenu()
                        (activity as BaseActivity).trackEvent("download_menu", Bundle().apply { putString("ringtone_click", "yes") })
                    }
                })
                .show()
    }

    /**
     * Asks for confirmation only when the delete tip setting is on, and in that branch does
     * nothing if the fragment is detached. Otherwise it deletes at once and logs a separate event.
     */
    private fun showDeleteDialog(song: SongInfo) {
        if (AppSettings.isDeleteTipEnabled()) {
            val activity = activity ?: return
            val dialog: MaterialDialog = MaterialDialog(activity)
            dialog.title(text = getString(R.string.download_delete_song))
            dialog.message(text = getString(R.string.download_delete_song_tip))
            dialog.positiveButton(click = {
                deleteSong(song)
                dialog.dismiss()
                (getActivity() as BaseActivity).trackEvent("download_menu", Bundle().apply{putString("delete_click_dialog", "yes")})
            })
            dialog.negativeButton(click = {dialog.dismiss()})
            dialog.show()
        } else {
            deleteSong(song)
            (getActivity() as BaseActivity).trackEvent("download_menu", Bundle().apply {putString("delete_click_no_dialog", "yes")})
        }
    }

    /**
     * Success needs a non-null true result, which reloads the list. False, null or an error all
     * show the same failure toast.
     */
    private fun deleteSong(song: SongInfo) {
        FileUtils.deleteSongAsync(activity, song, Consumer<Boolean?> { deleted ->
            if ((deleted != null) && deleted) {
                onDeleteSuccess()
            } else {
                ToastUtils.showShortText(activity?.getString(R.string.error_delete_file_fail))
            }
        }, Consumer<Throwable?> { ToastUtils.showShortText(activity?.getString(R.string.error_delete_file_fail)) })
    }

    /**
     * Dismisses only a dialog that is currently showing, so it can be called from each menu action
     * and again from onDestroy.
     */
    private fun dismissMoreMenu() {
        if (moreMenuDialog != null && moreMenuDialog!!.isShowing()) {
            moreMenuDialog?.dismiss()
        }
    }

    /**
     * The native ad is released here, not in onDestroyView, so it lives as long as the fragment.
     */
    override fun onDestroy() {
        dismissMoreMenu()
        if (nativeAd != null) {
            nativeAd!!.destroy()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
