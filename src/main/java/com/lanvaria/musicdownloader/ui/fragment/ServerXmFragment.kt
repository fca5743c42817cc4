/*
 * Runs song searches through MusicRepository.searchXiami and shows the results in a paged
 * RecyclerView, with a native ad in the list header and a per-song menu to open a link, download
 * or play. onViewCreated starts the ad SDK and the native ad loader when there is a network, then
 * setupList builds the adapter, the header and the load-more listener. search sends the request,
 * and its success callback hands the data to handleSearchResult, which replaces or appends rows
 * and advances page and listSize. Tapping a row caches the playable songs and opens the menu.
 * Every third download goes through an interstitial ad before it starts.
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
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.data.MusicRepository
import com.lanvaria.musicdownloader.bean.model.SongInfo
import com.lanvaria.musicdownloader.bean.model.XMDataModel
import com.lanvaria.musicdownloader.bean.response.XMResponse
import com.lanvaria.musicdownloader.cache.SongListCache
import com.lanvaria.musicdownloader.ui.activity.BaseActivity
import com.lanvaria.musicdownloader.ui.activity.PlayerActivity
import com.lanvaria.musicdownloader.ui.activity.SearchActivity
import com.lanvaria.musicdownloader.ui.adapter.XmResultAdapter
import com.lanvaria.musicdownloader.ui.dialog.MenuDialog
import com.lanvaria.musicdownloader.ui.widget.EmptyView
import com.lanvaria.musicdownloader.ui.widget.refresh.MdRefreshLayout
import com.lanvaria.musicdownloader.util.ActivityUtils
import com.lanvaria.musicdownloader.util.AdsUtils
import com.lanvaria.musicdownloader.util.AnalyticsUtils
import com.lanvaria.musicdownloader.util.AppSettings
import com.lanvaria.musicdownloader.util.ClickUtils
import com.lanvaria.musicdownloader.util.ExtensionSongDownloader
import com.lanvaria.musicdownloader.util.KeyboardUtils
import com.lanvaria.musicdownloader.util.NetworkUtils
import com.lanvaria.musicdownloader.util.ProgressDialogUtils
import com.lanvaria.musicdownloader.util.RefreshUtils
import com.lanvaria.musicdownloader.util.SongInfoConverter
import com.lanvaria.musicdownloader.util.ToastUtils
import io.reactivex.functions.Consumer

/**
 * The load-more, empty-view and menu listeners cast the host activity to SearchActivity or
 * BaseActivity without checking, so on those paths any other host throws ClassCastException.
 */
class ServerXmFragment: Fragment() {

    /**
     * Holds the most recently built menu so that dismissMenu can close it from inside the menu's
     * own click listeners.
     */
    private var menuDialog: MenuDialog? = null
    /**
     * Created in setupList, so it is null until the view exists; the ?. calls in
     * handleSearchResult then do nothing.
     */
    private var resultAdapter: XmResultAdapter? = null
    /**
     * Built once in createAdapter and reused for the error, empty and data-error states. It is
     * attached to the adapter only when a search fails or returns nothing.
     */
    private var emptyView: EmptyView? = null

    /**
     * totalCount is replaced by each response's total. loadingMore is copied from search's
     * isLoadMore and decides whether results are appended or replace the list.
     */
    private var totalCount = 0
    private var loadingMore = false

    /**
     * Replaced by each loadInterstitial call; downloadSong reads its isLoaded to choose between
     * showing the ad and downloading directly.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Counts onAdLeftApplication calls across every interstitial this fragment creates, not per
     * ad.
     */
    private var leftAppCount: Int = 0
    /**
     * Kept so that the next loaded native ad and onDestroy can destroy it; at most one is held at
     * a time.
     */
    private var nativeAd: UnifiedNativeAd? = null
    /**
     * Built only when onViewCreated saw a network; otherwise it stays null, and setupList reads
     * that to hide the spinner.
     */
    private var adLoader: AdLoader? = null
    /**
     * Header inflated in setupList; it holds nativeAdLayout and loadingView and is hidden whenever
     * the list shows an empty or error state.
     */
    private var headerLayout: LinearLayout? = null
    private var nativeAdLayout: LinearLayout? = null
    private var loadingView: SpinKitView? = null
    /**
     * Counts native ad clicks; once it passes 1, the ad container and spinner are hidden.
     */
    private var nativeAdClickCount = 0
    /**
     * Counts download taps that passed the click gate and the network check; the menu's download
     * listener uses it modulo 3.
     */
    private var downloadClickCount = 0

    /**
     * A new search sets listSize to 0. Each non-empty result adds 20 to it and advances page, so
     * after three results listSize is 60 and page is 4. A new search does not reset page;
     * resetList resets both.
     */
    private var listSize = 20
    private var page = 1
    /**
     * Sent as the page size of every request and never changed in this class.
     */
    private var pageSize = 20

    companion object {
        fun newInstance(): ServerXmFragment {
            return ServerXmFragment()
        }
    }

    /**
     * The layout must contain xiami_search_list and xiami_search_refresh_view, which setupList and
     * search look up by id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_xm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a network no ad is requested and adLoader stays null. This must run before
        // setupList, which reads adLoader to set the spinner's visibility.
        if (NetworkUtils.isNetworkAvailable(activity)){
            AdsUtils.initAds(activity)
            loadNativeAd()
        }
        setupList()
    }

    /**
     * Shows a non-cancelable progress dialog while the interstitial loads. Both the onAdLoaded() override
     * and the load-failure path dismiss it. Any exception here is swallowed.
     */
    private fun loadInterstitial(item: SongInfo) {
        try {
            // requireActivity would throw if the fragment were detached, so attachment and
            // finishing are checked first.
            if (activity != null && !requireActivity().isFinishing) {
                val activity = requireActivity()
                // The dialog is not cancelable, so it stays until one of the load callbacks
                // dismisses it.
                ProgressDialogUtils.show(activity, resources?.getString(R.string.toast_loading), false, null)
                // A new ad object is made on each call and replaces any earlier reference.
                interstitialAd = InterstitialAd(activity).apply {
                    adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
                    loadAd(AdRequest.Builder().build())
                    adListener = object : AdListener() {
                        // Set when a leave has run onAdClosed(), so the close that follows skips it.
                        private var closedOnLeave = false

                        // Because the ad is now loaded, downloadSong only calls show(); the
                        // download itself starts later, from onAdClosed.
                        override fun onAdLoaded() {
                            ProgressDialogUtils.dismissInstance()
                            downloadSong(item)
                        }
                        // A failed load falls back to the same direct download or failure toast
                        // that a closed ad would give.
                        override fun onAdFailedToLoad(errorCode: Int) {
                            ProgressDialogUtils.dismissInstance()
                            if (item.downloadUrl.isNotBlank()) {
                                ExtensionSongDownloader(getActivity(), item)
                            } else {
                                ToastUtils.showShortText(getActivity()?.getString(R.string.download_fail))
                            }
                        }
                        // leftAppCount is never reset in this class. From the second call on, this
                        // runs onAdClosed(), which starts the download; the ad's own close then
                        // does not start it again.
                        override fun onAdLeftApplication() {
                            AnalyticsUtils.logEvent("server_xm_gp_inter_ad_onAdLeftApplication")
                            leftAppCount++
                            if (leftAppCount > 1) {
                                onAdClosed()
                                closedOnLeave = true
                            }
                        }
                        // Reached either from the SDK's close callback or from
                        // onAdLeftApplication.
                        override fun onAdClosed() {
                            if (closedOnLeave) {
                                closedOnLeave = false
                                return
                            }
                            AnalyticsUtils.logEvent("server_xm_gp_inter_ad_onAdClosed")
                            if (item.downloadUrl.isNotBlank()) {
                                ExtensionSongDownloader(getActivity(), item)
                            } else {
                                ToastUtils.showShortText(getActivity()?.getString(R.string.download_fail))
                            }
                        }
                        override fun onAdOpened() {
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The download starts here only when interstitialAd is null or its isLoaded is not true. Otherwise
     * only show() is called.
     */
    private fun downloadSong(item: SongInfo) {
        try {
            // isLoaded is true only when this is reached from onAdLoaded; a direct call before
            // loading goes to the plain download branch.
            if (interstitialAd?.isLoaded == true) {
                interstitialAd?.show()
            } else {
                if (item.downloadUrl.isNotBlank()) {
                    // The downloader is built for its effect, and the instance is not kept.
                    ExtensionSongDownloader(activity, item)
                } else {
                    ToastUtils.showShortText(activity?.getString(R.string.download_fail))
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun loadNativeAd() {
        try {
            // requireActivity throws when the fragment is not attached; that exception lands in
            // the catch below, so no ad is loaded.
            val activity = requireActivity()
            if (activity != null && !activity.isFinishing) {
                val builder = AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID")
                builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                        // The previous native ad is destroyed before the new one replaces it.
                        if (nativeAd != null) {
                            nativeAd?.destroy()
                        }
                        nativeAd = unifiedNativeAd
                        // The view is inflated without a parent and then replaces whatever
                        // nativeAdLayout held.
                        val adView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.ad_gp_native_small, null
                        ) as UnifiedNativeAdView
                        populateNativeAdView(unifiedNativeAd, adView)
                        nativeAdLayout?.removeAllViews()
                        nativeAdLayout?.addView(adView)
                    }
                })
                // Video ads start muted when Wi-Fi is connected and unmuted otherwise.
                val videoOptions = VideoOptions.Builder()
                    .setStartMuted(NetworkUtils.isWifiConnected(activity))
                    .build()
                builder.withNativeAdOptions(NativeAdOptions.Builder().setVideoOptions(videoOptions).build())
                adLoader = builder.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        nativeAdLayout?.visibility = View.GONE
                        loadingView?.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        // The container is shown only if the adapter reports items when the ad
                        // arrives; otherwise the ad view is placed but stays hidden.
                        if (resultAdapter != null && resultAdapter!!.itemCount > 0) {
                            nativeAdLayout?.visibility = View.VISIBLE
                            loadingView?.visibility = View.GONE
                        } else {
                            nativeAdLayout?.visibility = View.GONE
                            loadingView?.visibility = View.GONE
                        }
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        AnalyticsUtils.logEvent("server_xm_list_item_native_ad_onAdClicked")
                        nativeAdClickCount++
                        if (nativeAdClickCount > 1) {
                            nativeAdLayout?.visibility = View.GONE
                            loadingView?.visibility = View.GONE
                        }
                    }

                    override fun onAdClosed() {
                    }
                }).build()
                requestNativeAd()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * One request per call; loadNativeAd calls it once, right after the loader is built.
     */
    private fun requestNativeAd() {
        adLoader?.loadAd(AdRequest.Builder().build())
    }

    /**
     * The view ids are those of ad_gp_native_small. The casts below assume the headline is a
     * TextView, the call to action a Button and the icon an ImageView.
     */
    private fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        (adView.headlineView as TextView).text = nativeAd.headline
        // A missing call to action or advertiser uses INVISIBLE, which keeps its space in the
        // layout; a missing icon uses GONE, which removes it.
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }
        // Assigned only after every asset view has been registered. The body, price, stars and
        // store are registered but not filled.
        adView.nativeAd = nativeAd
        // Video callbacks are attached only when the ad carries video.
        val vc = nativeAd.videoController
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(VideoLifecycleListener())
        }
    }

    private fun setupList() {
        // The list is looked up by id three times; each lookup returns the same RecyclerView from
        // the fragment's view.
        val linearLayoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.xiami_search_list).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.xiami_search_list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.xiami_search_list).overScrollMode =
            RecyclerView.OVER_SCROLL_NEVER

        // Pull-to-refresh is off, so load-more is the only gesture. It pages with the activity's
        // keyword if one is set, and otherwise with the trimmed text of the search box.
        requireView().findViewById<MdRefreshLayout>(R.id.xiami_search_refresh_view)?.setEnableRefresh(false)
        requireView().findViewById<MdRefreshLayout>(R.id.xiami_search_refresh_view)?.setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (!TextUtils.isEmpty((activity as SearchActivity).getKeyWord())) {
                    (activity as SearchActivity).getKeyWord()?.let { search(true, it) }
                } else {
                    search(true, (activity as SearchActivity).getSearchInput()?.text.toString().trim())
                }
            }
        })

        RefreshUtils.bindRecyclerView(
            requireView().findViewById(R.id.xiami_search_refresh_view),
            requireView().findViewById(R.id.xiami_search_list)
        )
        resultAdapter = createAdapter()
        // Inflated without a parent, then added to the adapter as a header before the adapter is
        // set on the list.
        headerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.header_view_ad, null) as LinearLayout
        nativeAdLayout = headerLayout?.findViewById(R.id.gp_native_ad_layout)
        loadingView = headerLayout?.findViewById(R.id.gp_ad_loading)
        // The spinner stays visible until a native ad callback hides it. With no ad loader none
        // comes, so it is hidden at once.
        loadingView?.visibility = if (adLoader != null) View.VISIBLE else View.GONE
        resultAdapter?.addHeaderView(headerLayout)
        requireView().findViewById<RecyclerView>(R.id.xiami_search_list).adapter = resultAdapter

        resultAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {

                // Only songs with a non-blank songUrl are cached for the player, so the menu gets
                // the song's index in that list.
                val list = adapter.data.filter {
                    !((it as SongInfo).songUrl.isNullOrBlank())
                }

                // Every tap replaces the cached list under this key; openPlayer sends only an
                // index into it.
                SongListCache.getInstance().put("song_info_list", list)
                showSongMenu(adapter.data[position] as SongInfo, list.indexOf(adapter.data[position]))
            }
        })
    }

    private fun createAdapter(): XmResultAdapter {
        // Starts with no data; rows come only from handleSearchResult.
        var adapter = XmResultAdapter(null)

        val emptyView = EmptyView(requireActivity())

        // Tapping the empty or error view starts a fresh search, not a next-page load.
        emptyView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!TextUtils.isEmpty((activity as SearchActivity).getKeyWord())) {
                    (activity as SearchActivity).getKeyWord()?.let { search(false, it) }
                } else {
                    search(false, (activity as SearchActivity).getSearchInput()?.text.toString().trim())
                }
            }
        })

        // Load-more is off until the first successful response re-enables it in search.
        requireView().findViewById<MdRefreshLayout>(R.id.xiami_search_refresh_view)?.setEnableLoadMore(false)

        emptyView?.setEmptyBg(R.color.gray_f8f8)

        // Stored for handleSearchResult and search's error callback, which attach it to the
        // adapter.
        this.emptyView = emptyView

        return adapter
    }

    private fun showSongMenu(item: SongInfo, position: Int) {
        val builder = MenuDialog.Builder(requireContext())
        // This only drops the reference to an earlier dialog; it does not dismiss it.
        menuDialog?.run { menuDialog = null }
        menuDialog = builder.setTitle(item.songName).showCcItem(true).showDownloadItem(true).setOnCcClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Each item listener first passes ClickUtils' gate and then checks the network,
                // closing the menu and returning early if there is none.
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_no_network))
                        dismissMenu()
                        return
                    }
                    // The song's description is opened as a URL.
                    ActivityUtils.openUrl(activity, item.description)
                    dismissMenu()
                    val baseActivity = activity as BaseActivity
                    val bundle = Bundle()
                    bundle.putString("jump_click", "yes")
                    baseActivity.trackEvent("search_cc_title", bundle)
                    (activity as BaseActivity).validateKey(activity, "search_cc_click")
                }
            }
        }).setOnDownloadClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_no_network))
                        dismissMenu()
                        return
                    }
                    // Every third download goes through an interstitial ad first
                    downloadClickCount += 1
                    // Worked case: the 1st and 2nd taps download at once, the 3rd loads an
                    // interstitial, and the 6th does so again.
                    if ((downloadClickCount % 3) == 0) {
                        loadInterstitial(item)
                    } else{
                        if (item.downloadUrl.isNotBlank()) {
                            ExtensionSongDownloader(activity, item)
                        } else {
                            ToastUtils.showShortText(activity?.getString(R.string.download_fail))
                        }
                    }
                    // The menu closes right after either path starts, before the ad or download
                    // finishes; the tracking calls follow.
                    dismissMenu()
                    val baseActivity = activity as BaseActivity
                    val bundle = Bundle()
                    bundle.putString("download_click", "yes")
                    baseActivity.trackEvent("search_download", bundle)
                    (activity as BaseActivity).validateKey(activity, "search_download_click")
                }
            }
        }).showPlayItem(true).setOnPlayClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_no_network))
                        dismissMenu()
                        return
                    }
                    // On mobile data, playing needs the network-play setting; without it, only
                    // Wi-Fi allows play.
                    if (!AppSettings.isNetworkPlayEnabled() &&
                        !NetworkUtils.isWifiConnected(requireContext())
                    ) {
                        ToastUtils.showShortText(getString(R.string.str_play_only_wifi))
                        dismissMenu()
                        return
                    }
                    // position is this song's index in the cached playable list; a non-blank
                    // songUrl means it is in that list.
                    if (item.songUrl.isNotBlank()) {
                        openPlayer(position)
                    } else {
                        ToastUtils.showShortText(activity?.getString(R.string.not_play))
                    }
                    dismissMenu()
                    val baseActivity = activity as BaseActivity
                    val bundle = Bundle()
                    bundle.putString("play_click", "yes")
                    baseActivity.trackEvent("search_play", bundle)
                    (activity as BaseActivity).validateKey(activity, "search_play_click")
                }
            }
        }).show()
    }

    private fun dismissMenu() {
        if (menuDialog != null && menuDialog!!.isShowing) {
            menuDialog!!.dismiss()
        }
    }

    /**
     * The player gets only the index and its flags; the song list comes from the cache filled by
     * the item click.
     */
    private fun openPlayer(position: Int) {
        val intent = Intent(activity, PlayerActivity::class.java)
        intent.putExtra("isNeedDialog", true)
        intent.putExtra("EXTRA_INDEX", position)
        intent.putExtra("source_from", "search_page")
        startActivity(intent)
    }

    /**
     * isLoadMore true loads the next page for the same keyword. false starts a new search and
     * rejects an empty keyword with a toast.
     */
    fun search(isLoadMore: Boolean, keyWord: String) {
        try {
            // Set before any early return, so even a rejected call changes how the next response
            // is applied.
            loadingMore = isLoadMore

            if (activity != null) {
                KeyboardUtils.hideKeyboard(activity, (activity as? SearchActivity)?.getSearchInput())
            }

            if (isLoadMore) {
                // Paging stops once listSize reaches totalCount. Before any result arrives,
                // totalCount is 0, so a page request returns here at once.
                if (listSize >= totalCount) {
                    // Marks the footer as having no more data and sends no request.
                    view?.findViewById<MdRefreshLayout>(R.id.xiami_search_refresh_view)?.finishLoadMoreWithNoMoreData()
                    return
                }
            } else {
                // Resetting listSize lets the first page of a new search through the paging check
                // once totalCount is replaced.
                listSize = 0
                // Clears any earlier no-more-data state so paging can resume for the new keyword.
                view?.findViewById<MdRefreshLayout>(R.id.xiami_search_refresh_view)?.setNoMoreData(false)
                if (TextUtils.isEmpty(keyWord)) {
                    ToastUtils.showShortText(getString(R.string.search_not_empty_tip))
                    return
                } else {
                    (activity as? SearchActivity)?.getSearchInput()?.clearFocus()
                }
            }

            (activity as? SearchActivity)?.showTabLayoutAndPager()

            activity?.apply {
                // The current page counter is sent as a string; the fifth argument is true for a
                // new search and false for a page load.
                MusicRepository.getInstance().searchXiami(
                    activity,
                    page.toString(),
                    pageSize.toString(),
                    keyWord, !isLoadMore,
                    Consumer<XMResponse> {
                        // Load-more is re-enabled before the result is handled, because an empty
                        // page turns it off again in handleSearchResult.
                        ProgressDialogUtils.dismissInstance()
                        view?.findViewById<MdRefreshLayout>(R.id.xiami_search_refresh_view)?.finishLoadMore()
                        view?.findViewById<MdRefreshLayout>(R.id.xiami_search_refresh_view)?.setEnableLoadMore(true)

                        handleSearchResult(it.data)

                    },
                    Consumer<Throwable> {
                        // A failure shows the error view only when no rows are shown yet;
                        // otherwise the existing rows stay, and only the load-more animation ends.
                        ProgressDialogUtils.dismissInstance()
                        view?.findViewById<MdRefreshLayout>(R.id.xiami_search_refresh_view)?.finishLoadMore()
                        if (resultAdapter?.data?.size ?: 0 == 0) {
                            emptyView?.showError()
                            resultAdapter!!.setEmptyView(emptyView)
                            headerLayout?.visibility = View.GONE
                            view?.findViewById<MdRefreshLayout>(R.id.xiami_search_refresh_view)
                                ?.setEnableLoadMore(false)
                        }
                    })
            }

        } catch (ignored: Exception) {
        }
    }

    /**
     * A null model shows the data-error state. A model with no songs shows the empty state and calls
     * b(false). Only a non-empty page advances page and listSize.
     */
    private fun handleSearchResult(dataModel: XMDataModel?) {
        if (dataModel != null) {
            // totalCount is replaced even when this page has no songs.
            totalCount = dataModel.total
            if (dataModel.songs != null && !dataModel.songs.isNullOrEmpty()) {

                // Worked case with a total of 57: a new search replaces the rows, making listSize
                // 20 and page 2. Load-more sends page 2 and appends, making listSize 40. The next
                // page makes it 60, and the check in search then stops paging.
                if (loadingMore) {
                    resultAdapter?.addData(
                        SongInfoConverter.fromXMModels(dataModel.songs)
                    )
                } else {
                    resultAdapter?.setNewData(
                        SongInfoConverter.fromXMModels(dataModel.songs)
                    )
                }
                // The header comes back whenever rows arrive after an empty or error state hid it.
                headerLayout?.visibility = View.VISIBLE
                listSize += 20
                page += 1
            } else {
                // An empty page hides the header and turns off load-more, so paging stops until a
                // new search succeeds.
                emptyView?.showEmpty()
                resultAdapter?.setEmptyView(emptyView)
                headerLayout?.visibility = View.GONE
                view?.findViewById<MdRefreshLayout>(R.id.xiami_search_refresh_view)
                    ?.setEnableLoadMore(false)
            }
        } else {
            // Unlike the empty case, load-more is left as search set it, enabled.
            emptyView?.showDataError()
            resultAdapter?.setEmptyView(emptyView)
            headerLayout?.visibility = View.GONE
        }
    }

    /**
     * Clears the adapter's rows in place and restarts paging at page 1; totalCount and loadingMore
     * are not reset.
     */
    fun resetList() {
        resultAdapter?.run {
            data.clear()
            notifyDataSetChanged()
        }
        listSize = 0
        page = 1
    }

    /**
     * The native ad is destroyed with the fragment; the interstitial reference is only dropped.
     */
    override fun onDestroy() {
        nativeAd?.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
