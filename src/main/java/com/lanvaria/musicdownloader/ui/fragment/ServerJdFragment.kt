/*
 * Shows search results from MusicRepository.searchJamendo in a paged RecyclerView, with a Google
 * native ad in the list header and an interstitial ad shown before some downloads. searchTracks
 * drives paging: nextOffset marks where the next 20-result page ends, and handleTrackResponse
 * replaces or appends rows and then advances it. The refresh layout's load-more listener calls
 * searchTracks again. Tapping a row caches the playable songs in SongListCache and opens a
 * MenuDialog whose buttons open the song's description link, download the song, or start
 * PlayerActivity at its index. The host activity is cast to SearchActivity and BaseActivity
 * throughout, so it must be both.
 */
package com.lanvaria.musicdownloader.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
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

import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.bean.model.SongInfo
import com.lanvaria.musicdownloader.bean.response.TrackResponse
import com.lanvaria.musicdownloader.cache.SongListCache
import com.lanvaria.musicdownloader.data.MusicRepository
import com.lanvaria.musicdownloader.ui.activity.BaseActivity
import com.lanvaria.musicdownloader.ui.activity.PlayerActivity
import com.lanvaria.musicdownloader.ui.activity.SearchActivity
import com.lanvaria.musicdownloader.ui.adapter.SearchResultAdapter
import com.lanvaria.musicdownloader.ui.dialog.MenuDialog
import com.lanvaria.musicdownloader.ui.widget.EmptyView
import com.lanvaria.musicdownloader.ui.widget.refresh.MdRefreshLayout
import com.lanvaria.musicdownloader.util.ActivityUtils
import com.lanvaria.musicdownloader.util.AdsUtils
import com.lanvaria.musicdownloader.util.AnalyticsUtils
import com.lanvaria.musicdownloader.util.AppSettings
import com.lanvaria.musicdownloader.util.AudioTypeUtils
import com.lanvaria.musicdownloader.util.ClickUtils
import com.lanvaria.musicdownloader.util.ExtensionSongDownloader
import com.lanvaria.musicdownloader.util.KeyboardUtils
import com.lanvaria.musicdownloader.util.NetworkUtils
import com.lanvaria.musicdownloader.util.ProgressDialogUtils
import com.lanvaria.musicdownloader.util.RefreshUtils
import com.lanvaria.musicdownloader.util.SongInfoConverter
import com.lanvaria.musicdownloader.util.ToastUtils

import io.reactivex.functions.Consumer

class ServerJdFragment : Fragment() {

    companion object {
        fun newInstance(): ServerJdFragment = ServerJdFragment()
    }

    /**
     * Assigned in setupRecyclerView; lateinit, so no other method may touch it before
     * onViewCreated has run.
     */
    private lateinit var searchList: RecyclerView
    private var searchRefresh: MdRefreshLayout? = null
    private var menuDialog: MenuDialog? = null

    private var adapter: SearchResultAdapter? = null
    private var emptyView: EmptyView? = null
    /**
     * Records whether the request now in flight is a load-more, so handleTrackResponse knows
     * whether to append rows or replace them.
     */
    private var loadingMore = false

    // GP广告相关
    private var interstitialAd: InterstitialAd? = null
    /**
     * Counts leave-application events from every interstitial this fragment shows. It is never
     * reset, so after the first leave each later one takes the early-close path in the listener.
     */
    private var leftAppCount = 0
    private var nativeAd: UnifiedNativeAd? = null
    private var adLoader: AdLoader? = null
    private var headerView: LinearLayout? = null
    private var nativeAdLayout: LinearLayout? = null
    private var loadingView: SpinKitView? = null
    /**
     * Counts native-ad clicks. From the second click onward the ad layout and spinner are hidden.
     */
    private var nativeAdClickCount = 0

    /**
     * Counts download clicks that had network. Every third one (3, 6, 9, …) goes through
     * loadInterstitialAd instead of downloading directly.
     */
    private var downloadClickCount = 0

    //上限
    private var maxResultCount = 200
    /**
     * This is the end offset of the next page to fetch; the request offset is nextOffset − 20. A
     * new search resets it to 20, which gives offset 0. Each non-empty success adds 20.
     */
    private var nextOffset = 20

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_jd, container, false)
    }

    /**
     * The native ad loader is built before setupRecyclerView so that adLoader is already set when
     * the header spinner's visibility is chosen. Without network, no ads are initialized or
     * requested.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (NetworkUtils.isNetworkAvailable(activity)) {
            AdsUtils.initAds(activity)
            loadNativeAd()
        }

        setupRecyclerView()

        setupPlaceholder()
    }

    private fun setupPlaceholder() {
    }

    /**
     * 显示插屏广告
     */
    private fun loadInterstitialAd(info: SongInfo) {
        // Each call builds a new InterstitialAd and shows a blocking progress dialog. The dialog
        // is dismissed in onAdLoaded or onAdFailedToLoad. Any exception is swallowed, and no
        // download starts in that case.
        try {
            if (activity != null && !activity!!.isFinishing) {
                ProgressDialogUtils.show(
                    activity,
                    activity?.resources?.getString(R.string.toast_loading),
                    false,
                    null
                )
                interstitialAd = InterstitialAd(activity)
                interstitialAd?.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
                interstitialAd?.loadAd(AdRequest.Builder().build())
                interstitialAd?.adListener = object : AdListener() {
                    // Set when a leave has run onAdClosed(), so the close that follows skips it.
                    private var closedOnLeave = false

                    override fun onAdLeftApplication() {
                        AnalyticsUtils.logEvent("server_jd_gp_inter_ad_onAdLeftApplication")
                        // From the second leave-application event onward, this runs the onAdClosed
                        // path, which starts the download; the ad's own close then skips it.
                        leftAppCount++
                        if (leftAppCount > 1) {
                            onAdClosed()
                            closedOnLeave = true
                        }
                    }

                    // If the ad fails, the download still goes ahead directly, or a failure toast
                    // is shown when the song has no download URL.
                    override fun onAdFailedToLoad(errorCode: Int) {
                        ProgressDialogUtils.dismissInstance()
                        if (info.downloadUrl.isNotBlank()) {
                            ExtensionSongDownloader(activity, info)
                        } else {
                            ToastUtils.showShortText(activity?.getString(R.string.download_fail))
                        }
                    }

                    // Once the ad has loaded, downloadSong finds it ready and shows it. The
                    // download then waits for onAdClosed, or for the early-close path in
                    // onAdLeftApplication.
                    override fun onAdLoaded() {
                        ProgressDialogUtils.dismissInstance()
                        downloadSong(info)
                    }

                    override fun onAdClosed() {
                        if (closedOnLeave) {
                            closedOnLeave = false
                            return
                        }
                        AnalyticsUtils.logEvent("server_jd_gp_inter_ad_onAdClosed")
                        if (info.downloadUrl.isNotBlank()) {
                            ExtensionSongDownloader(activity, info)
                        } else {
                            ToastUtils.showShortText(activity?.getString(R.string.download_fail))
                        }
                    }

                    override fun onAdOpened() {}
                }
            }
        } catch (e: Exception) {
            // 广告加载失败
        }
    }

    /**
     * 开始下载音乐
     */
    private fun downloadSong(info: SongInfo) {
        // Shows the interstitial if one has loaded and returns; the listener's close handling
        // starts the download afterwards. Otherwise it downloads at once when downloadUrl is
        // non-blank, or shows a failure toast.
        try {
            if (interstitialAd != null) {
                if (interstitialAd!!.isLoaded) {
                    interstitialAd?.show()
                    return
                }
            }
            if (info.downloadUrl.isNotBlank()) {
                ExtensionSongDownloader(activity, info)
            } else {
                ToastUtils.showShortText(activity?.getString(R.string.download_fail))
            }
        } catch (e: Exception) {
            // 下载失败
        }
    }

    /**
     * 加载GP原生广告
     */
    private fun loadNativeAd() {
        // Builds an AdLoader for a small unified native ad and stores it in adLoader, then fires
        // the first request through loadAdRequest. The loaded view goes into nativeAdLayout. That
        // field is set later in setupRecyclerView, so every view access here uses null-checked
        // calls.
        try {
            if (activity != null && !activity!!.isFinishing) {
                val builder = AdLoader.Builder(
                    activity,
                    "YOUR_NATIVE_AD_UNIT_ID"
                )
                builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                        // The earlier native ad is destroyed before the new one replaces it, so
                        // only one ad object is held at a time.
                        if (nativeAd != null) {
                            nativeAd?.destroy()
                        }
                        nativeAd = unifiedNativeAd
                        val adView =
                            LayoutInflater.from(activity).inflate(R.layout.ad_gp_native_small, null)
                                    as UnifiedNativeAdView
                        bindNativeAdView(unifiedNativeAd, adView)
                        nativeAdLayout?.removeAllViews()
                        nativeAdLayout?.addView(adView)
                    }
                })
                // setStartMuted receives the Wi-Fi state, so video starts muted on Wi-Fi and
                // unmuted otherwise.
                val videoOptions =
                    VideoOptions.Builder().setStartMuted(NetworkUtils.isWifiConnected(activity)).build()
                val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
                builder.withNativeAdOptions(adOptions)
                adLoader = builder.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        nativeAdLayout?.visibility = View.GONE
                        loadingView?.visibility = View.GONE
                    }

                    // The ad layout is shown only when the list already has rows, which stops an
                    // ad from sitting above an empty list. The spinner is hidden in both cases.
                    override fun onAdLoaded() {
                        if (adapter != null && adapter!!.itemCount > 0) {
                            nativeAdLayout?.visibility = View.VISIBLE
                            loadingView?.visibility = View.GONE
                        } else {
                            nativeAdLayout?.visibility = View.GONE
                            loadingView?.visibility = View.GONE
                        }
                    }

                    override fun onAdClosed() {
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        AnalyticsUtils.logEvent("server_jd_list_item_native_ad_onAdClicked")
                        nativeAdClickCount += 1
                        if (nativeAdClickCount > 1) {
                            nativeAdLayout?.visibility = View.GONE
                            loadingView?.visibility = View.GONE
                        }
                    }
                }).build()
                loadAdRequest()
            }
        } catch (e: Exception) {
            // 加载广告失败
        }
    }

    /**
     * 刷新原生广告请求
     */
    private fun loadAdRequest() {
        // Sends a new request through the loader built in loadNativeAd. It does nothing if that
        // loader was never created, for example when there was no network.
        adLoader?.loadAd(AdRequest.Builder().build())
    }

    /**
     * Registers each asset view with the ad view, then fills the headline, call to action, icon
     * and advertiser. A missing call to action or advertiser becomes INVISIBLE and keeps its
     * space, while a missing icon becomes GONE and collapses. setNativeAd is called only after the
     * views are registered and filled.
     */
    private fun bindNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        (adView.headlineView as TextView).text = nativeAd.headline
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }
        adView.setNativeAd(nativeAd)
        val vc = nativeAd.videoController
        // Video callbacks are attached only when the ad carries video content.
        if (vc.hasVideoContent()) {
            vc.videoLifecycleCallbacks = VideoLifecycleListener()
        }
    }

    /**
     * Its only override defers to the base callback, so attaching it does not change video
     * playback.
     */
    class VideoLifecycleListener : VideoController.VideoLifecycleCallbacks() {
        override fun onVideoEnd() {
            super.onVideoEnd()
        }
    }

    /**
     * 设置列表数据
     */
    private fun setupRecyclerView() {
        // Builds the list: a load-more-only refresh layout, an adapter with the ad header, and an
        // item click listener. createAdapter then turns load-more off until the first successful
        // search turns it back on.
        val layoutManager = LinearLayoutManager(requireContext())
        searchList = requireView().findViewById(R.id.search_list)
        searchList.layoutManager = layoutManager
        searchList.setHasFixedSize(true)
        searchList.overScrollMode = View.OVER_SCROLL_NEVER
        searchRefresh = view?.findViewById(R.id.search_refresh_view)
        searchRefresh?.setEnableRefresh(false)
        searchRefresh?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more prefers the activity's stored keyword. When that is empty it falls
                // back to the trimmed text of the search box.
                if (!TextUtils.isEmpty((activity as SearchActivity).getKeyWord())) {
                    searchTracks(
                        true, (activity as SearchActivity).getKeyWord()!!
                    )
                } else {
                    searchTracks(
                        true, (activity as SearchActivity).getSearchInput()?.text.toString().trim()
                    )
                }
            }
        })
        RefreshUtils.bindRecyclerView(searchRefresh, searchList)

        adapter = createAdapter()
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_view_ad, null) as LinearLayout?
        nativeAdLayout = headerView?.findViewById(R.id.gp_native_ad_layout)
        loadingView = headerView?.findViewById(R.id.gp_ad_loading)
        // The spinner stays visible in the list header until the native ad either loads or fails.
        // With no ad loader neither happens, so it is hidden at once.
        loadingView?.visibility = if (adLoader != null) View.VISIBLE else View.GONE
        adapter?.addHeaderView(headerView)
        searchList.adapter = adapter
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            // The cached list drops songs without a songUrl. For example, with rows A(url), B(no
            // url) and C(url), the cache holds [A, C] and tapping C passes index 1. Tapping B
            // passes -1, but the play handler checks songUrl before it opens the player.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                @Suppress("UNCHECKED_CAST")
                val mutableList = adapter.data as MutableList<SongInfo>
                // Only songs with a non-blank songUrl are cached for the player, so the menu gets
                // the song's index in that list.
                val list = mutableList.filter { it.songUrl != null && !it.songUrl.isNullOrBlank() }
                SongListCache.getInstance().put("song_info_list", list)
                showSongMenu(adapter.data[position] as SongInfo, list.indexOf(adapter.data[position]))
            }

        })
    }

    /**
     * PlayerActivity receives only an index into the "song_info_list" cache entry written on item
     * click. That entry must be stored before this is called.
     */
    private fun openPlayer(position: Int) {
        val intent = Intent(activity, PlayerActivity::class.java)
        intent.putExtra("EXTRA_INDEX", position)
        intent.putExtra("source_from", "search_page")
        startActivity(intent)
    }

    /**
     * The empty view, when tapped, retries as a new search (isLoadMore false) with the same
     * keyword fallback used for load-more. It is attached to the adapter only on an empty or
     * failed result.
     */
    private fun createAdapter(): SearchResultAdapter {
        val searchResultAdapter = SearchResultAdapter(null)
        val emptyView = EmptyView(activity!!)
        emptyView.setOnClickListener {
            if (!TextUtils.isEmpty((activity as SearchActivity).getKeyWord())) {
                searchTracks(
                    false, (activity as SearchActivity).getKeyWord()!!
                )
            } else {
                searchTracks(
                    false, (activity as SearchActivity).getSearchInput()?.text.toString().trim()
                )
            }
        }
        searchRefresh = view?.findViewById(R.id.search_refresh_view)
        // Load-more stays off until a successful response turns it on in searchTracks.
        searchRefresh?.setEnableLoadMore(false)

        emptyView.setEmptyBg(R.color.gray_f8f8)
        this.emptyView = emptyView
        return searchResultAdapter
    }

    /**
     * Builds a fresh MenuDialog for the tapped song. Each button runs only if
     * ClickUtils.isClickAllowed returns true, shows a no-network toast and closes when offline,
     * and otherwise acts, closes the dialog and logs an analytics event.
     */
    private fun showSongMenu(item: SongInfo, position: Int) {
        val builder = MenuDialog.Builder(requireContext())

        if (menuDialog != null) {
            menuDialog = null
        }

        menuDialog = builder.setTitle(item.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setOnCcClickListener(View.OnClickListener {
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_no_network))
                        dismissMenuDialog()
                    } else {
                        // The CC button opens item.description as a URL in the host activity.
                        ActivityUtils.openUrl(this.activity, item.description)
                        dismissMenuDialog()

                        val bd = Bundle()
                        bd.putString("jump_click", "yes")
                        (activity as BaseActivity).trackEvent("search_cc_title", bd)
                        (activity as BaseActivity).validateKey(
                            activity, "search_cc_click"
                        )
                    }
                }

            }).setOnDownloadClickListener(View.OnClickListener {

                if (ClickUtils.isClickAllowed()) {

                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_no_network))
                        dismissMenuDialog()
                    } else {
                        downloadClickCount += 1
                        // For example, the third, sixth and ninth online download taps go through
                        // loadInterstitialAd. All other taps download at once, or show a failure
                        // toast when downloadUrl is blank.
                        if (downloadClickCount % 3 == 0) {
                            loadInterstitialAd(item)
                        } else {
                            if (item.downloadUrl.isNotBlank()) {
                                ExtensionSongDownloader(this.activity, item)
                            } else {
                                ToastUtils.showShortText(activity?.getString(R.string.download_fail))
                            }
                        }
                        dismissMenuDialog()

                        val bd = Bundle()
                        bd.putString("download_click", "yes")
                        (activity as BaseActivity).trackEvent("search_download", bd)
                        (activity as BaseActivity).validateKey(
                            activity, "search_download_click"
                        )
                    }
                }

            }).setOnPlayClickListener(View.OnClickListener {

                if (ClickUtils.isClickAllowed()) {

                    // Playback checks run in order: network first, then, if network play is off in
                    // AppSettings, a Wi-Fi requirement. The early returns skip the analytics
                    // below, so only a tap that reaches the player or the not-playable toast gets
                    // logged.
                    when {
                        !NetworkUtils.isNetworkAvailable(requireContext()) -> {
                            ToastUtils.showShortText(getString(R.string.str_no_network))
                            dismissMenuDialog()
                            return@OnClickListener
                        }
                        !AppSettings.isNetworkPlayEnabled() -> {
                            // 用户未开启非Wi‑Fi播放，检查是否为Wi‑Fi
                            if (!NetworkUtils.isWifiConnected(requireContext())) {
                                ToastUtils.showShortText(getString(R.string.str_play_only_wifi))
                                dismissMenuDialog()
                                return@OnClickListener
                            }
                            // A blank songUrl here means the song was left out of the cached list,
                            // so position would be -1. The check keeps openPlayer from receiving
                            // that index.
                            if (item.songUrl.isNotBlank()) {
                                openPlayer(position)
                            } else {
                                ToastUtils.showShortText(activity?.getString(R.string.not_play))
                            }
                            dismissMenuDialog()
                        }
                        else -> {
                            // 用户已开启非Wi‑Fi播放，直接播放
                            if (item.songUrl.isNotBlank()) {
                                openPlayer(position)
                            } else {
                                ToastUtils.showShortText(activity?.getString(R.string.not_play))
                            }
                            dismissMenuDialog()
                        }
                    }

                    val bd = Bundle()
                    bd.putString("play_click", "yes")
                    (activity as BaseActivity).trackEvent("search_play", bd)
                    (activity as BaseActivity).validateKey(
                        activity, "search_play_click"
                    )
                }

            }).show()
    }

    /**
     * Safe to call at any time: it dismisses only a dialog that exists and is showing.
     */
    private fun dismissMenuDialog() {
        if (menuDialog != null && menuDialog!!.isShowing()) {
            menuDialog?.dismiss()
        }
    }

    /**
     * 搜索
     */
    fun searchTracks(isLoadMore: Boolean, keyword: String) {
        try {
            val searchActivity = activity as? SearchActivity
            searchActivity?.showTabLayoutAndPager()

            loadingMore = isLoadMore

            KeyboardUtils.hideKeyboard(
                requireContext(),
                (activity as SearchActivity).getSearchInput()
            )

            // Worked limit: the pages run at offsets 0, 20, …, 160, which is nine pages and at
            // most 180 songs. After that page nextOffset is 200, and the next load-more ends with
            // no more data before any request.
            nextOffset = if (isLoadMore) {
                if (nextOffset < maxResultCount) {
                    nextOffset
                } else {
                    view?.findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.finishLoadMoreWithNoMoreData()
                    return
                }
            } else {
                view?.findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.setNoMoreData(false)
                20
            }

            // The empty-keyword check applies only to new searches. It runs after nextOffset has
            // already been reset to 20, so a rejected empty search still resets paging.
            if (!isLoadMore) {
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.showShortText(getString(R.string.search_not_empty_tip))
                    return
                }
                (activity as SearchActivity).getSearchInput()?.clearFocus()
            }

            // The second-to-last flag is true only for a new search. It is passed to
            // searchJamendo, whose handling of it is not visible from here.
            MusicRepository.getInstance().searchJamendo(
                activity,
                20.toString(),
                "",
                (nextOffset - 20).toString(),
                "",
                "",
                "",
                "",
                AudioTypeUtils.getAudioFormat(),
                "",
                keyword,
                "popularity_total",
                !isLoadMore,
                Consumer<TrackResponse> { trackResponse ->
                    ProgressDialogUtils.dismissInstance()
                    // Every successful response ends the load-more spinner and turns load-more
                    // back on. handleTrackResponse may turn it off again when the results are
                    // empty.
                    view?.findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.finishLoadMore()
                    view?.findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.setEnableLoadMore(true)
                    handleTrackResponse(trackResponse)
                },
                Consumer<Throwable> { error ->
                    ProgressDialogUtils.dismissInstance()
                    // On failure the ad header is hidden. The error view replaces the list only
                    // when no rows exist, so a failed load-more keeps the rows already shown.
                    headerView?.visibility = View.GONE
                    view?.findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.finishLoadMore()
                    if ((adapter?.data?.size ?: 0) == 0) {
                        emptyView?.showError()
                        adapter?.emptyView = emptyView
                        view?.findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.setEnableLoadMore(false)
                    }
                }
            )
        } catch (e: Exception) {
        }
    }

    /**
     * It ignores responses with no headers and any header code other than 0, leaving the list and
     * nextOffset unchanged. An empty result shows the empty view, hides the ad header and turns
     * off load-more. Otherwise it appends rows for a load-more or replaces them for a new search,
     * advances nextOffset by 20 and shows the header.
     */
    private fun handleTrackResponse(response: TrackResponse?) {
        if (response == null || response.headers == null) return

        if (response.headers!!.code == 0) {
            if (response.results == null || response.results!!.isEmpty()) {
                emptyView?.showEmpty()
                adapter?.emptyView = emptyView
                headerView?.visibility = View.GONE
                view?.findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.setEnableLoadMore(false)
            } else {
                if (loadingMore) {
                    adapter?.addData(SongInfoConverter.fromTrackModels(response.results!!))
                } else {
                    adapter?.setNewData(SongInfoConverter.fromTrackModels(response.results!!))
                }
                nextOffset += 20
                headerView?.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        // The menu dialog is closed and the native ad released before the fragment goes away.
        dismissMenuDialog()
        if (nativeAd != null) {
            nativeAd?.destroy()
        }
        super.onDestroy()
    }

    /**
     * Empties the list and resets paging to the first page. loadingMore and the refresh layout's
     * no-more-data state are left as they are until the next new search resets the latter.
     */
    fun clearResults() {
        adapter?.data?.clear()
        adapter?.notifyDataSetChanged()
        nextOffset = 20
    }
}
