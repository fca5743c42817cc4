/*
 * Shows search results for the keyword of the hosting SearchActivity, one page at a time, using
 * MusicRepository.searchQq, a SearchResultAdapter list and a load-more-only MdRefreshLayout.
 * search() either resets paging or checks that more rows remain, then sends the request. The
 * repository callbacks go to handleResponse or handleError, and handleSearchResult appends or
 * replaces rows and advances pageIndex and loadedCount. Tapping a row stores the whole list in
 * SongListCache and opens a MenuDialog with link, download and play actions, where play sends the
 * row position to PlayerActivity. The host must be a SearchActivity, and the view must exist
 * before initList runs because the setup code uses requireView().
 */
package com.lanvaria.musicdownloader.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.data.MusicRepository
import com.lanvaria.musicdownloader.bean.model.SongInfo
import com.lanvaria.musicdownloader.bean.model.TXSongInfo
import com.lanvaria.musicdownloader.bean.response.TXResponse
import com.lanvaria.musicdownloader.cache.SongListCache
import com.lanvaria.musicdownloader.ui.activity.BaseActivity
import com.lanvaria.musicdownloader.ui.activity.PlayerActivity
import com.lanvaria.musicdownloader.ui.activity.SearchActivity
import com.lanvaria.musicdownloader.ui.adapter.SearchResultAdapter
import com.lanvaria.musicdownloader.ui.dialog.MenuDialog
import com.lanvaria.musicdownloader.ui.widget.EmptyView
import com.lanvaria.musicdownloader.ui.widget.refresh.MdRefreshLayout
import com.lanvaria.musicdownloader.util.ActivityUtils
import com.lanvaria.musicdownloader.util.AppSettings
import com.lanvaria.musicdownloader.util.ClickUtils
import com.lanvaria.musicdownloader.util.KeyboardUtils
import com.lanvaria.musicdownloader.util.LogUtils
import com.lanvaria.musicdownloader.util.NetworkUtils
import com.lanvaria.musicdownloader.util.ProgressDialogUtils
import com.lanvaria.musicdownloader.util.RefreshUtils
import com.lanvaria.musicdownloader.util.SongDownloader
import com.lanvaria.musicdownloader.util.SongInfoConverter
import com.lanvaria.musicdownloader.util.ToastUtils
import io.reactivex.functions.Consumer

class ServerTxFragment : Fragment() {

    /**
     * Total number of songs from the server's totalnum, replaced on every successful response and
     * used as the upper bound for load-more.
     */
    private var totalCount: Int = 0
    private var isLoadMore = false
    /**
     * Counts requested rows, not received rows: it goes up by pageSize for each non-empty page,
     * and every fresh search sets it back to 0.
     */
    private var loadedCount: Int = 20
    /**
     * One-based page number sent as a string with each request; a fresh search resets it to 1.
     */
    private var pageIndex: Int = 1
    private var pageSize: Int = 20
    /**
     * Holds the menu now open so that dismissMenu can close it from inside its own click handlers.
     */
    private var menuDialog: MenuDialog? = null
    private var adapter: SearchResultAdapter? = null
    /**
     * Built once in createAdapter and reused for the empty, error and data-error states.
     */
    private var emptyView: EmptyView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tx, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // initList runs here rather than in onCreateView because it and createAdapter look up
        // child views through requireView().
        initList()
    }

    /**
     * Pull-to-refresh is turned off, so load-more is the only gesture. Its listener uses the
     * activity's getKeyWord() when that is non-empty and otherwise the trimmed text of the search
     * input, always with loadmore set to true.
     */
    private fun initList() {
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.tx_search_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.tx_search_list)
            .setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.tx_search_list).overScrollMode =
            View.OVER_SCROLL_NEVER

        requireView().findViewById<MdRefreshLayout>(R.id.tx_search_refresh_view).setEnableRefresh(false)
        requireView().findViewById<MdRefreshLayout>(R.id.tx_search_refresh_view)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    if (!TextUtils.isEmpty((getActivity() as SearchActivity).getKeyWord())) {
                        (getActivity() as SearchActivity).getKeyWord()?.let {
                            search(
                                true,
                                it
                            )
                        }
                    } else {
                        search(
                            true,
                            (activity as SearchActivity).getSearchInput()?.text.toString().trim()
                        )
                    }
                }
            })
        RefreshUtils.bindRecyclerView(
            requireView().findViewById(R.id.tx_search_refresh_view),
            requireView().findViewById(R.id.tx_search_list)
        )
        adapter = createAdapter()
        requireView().findViewById<RecyclerView>(R.id.tx_search_list).adapter = adapter
        // The whole adapter list is cached under "song_info_list" before the menu opens. The
        // position later passed to PlayerActivity therefore indexes that same cached list.
        adapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                SongListCache.getInstance().putSongList("song_info_list", adapter.data as MutableList<SongInfo>)
                val songInfo: SongInfo = (adapter.data as MutableList<SongInfo>)[position]
                showSongMenu(songInfo, position)
            }

        })
    }


    /**
     * The adapter starts with no data, and the empty view is not attached yet; only the empty or
     * error paths attach it. Tapping the empty view runs a fresh search (loadmore false) with the
     * same keyword choice as load-more.
     */
    private fun createAdapter(): SearchResultAdapter {
        val adapter = SearchResultAdapter(null)
        val emptyView = EmptyView(requireActivity())
        val emptyOnClickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!TextUtils.isEmpty((getActivity() as SearchActivity).getKeyWord())) {
                    (getActivity() as SearchActivity).getKeyWord()?.let {
                        search(
                            false,
                            it
                        )
                    }
                } else {
                    search(
                        false,
                        (activity as SearchActivity).getSearchInput()?.text.toString().trim()
                    )
                }
            }
        }
        emptyView.setOnClickListener(emptyOnClickListener)
        // Load-more stays off until the first handleResponse turns it on, so no load-more can fire
        // before any results exist.
        requireView().findViewById<MdRefreshLayout>(R.id.tx_search_refresh_view).setEnableLoadMore(false)
        emptyView.setEmptyBg(R.color.gray_f8f8)
        this.emptyView = emptyView
        return adapter
    }

    /**
     * Each call builds a new dialog and replaces the stored reference. All three actions follow
     * the same order: return early if ClickUtils.isClickAllowed() is false, show a toast and close
     * the menu when offline, do the action, close the menu, then record a tracking event and call
     * validateKey.
     */
    private fun showSongMenu(
        songInfo: SongInfo,
        position: Int
    ) {
        val builder = MenuDialog.Builder(requireContext())
        if (menuDialog != null) {
            menuDialog = null
        }
        menuDialog = builder
            .setTitle(songInfo.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setOnCcClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    if (!ClickUtils.isClickAllowed()) {
                        return
                    }
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_no_network))
                        dismissMenu()
                        return
                    }
                    // The song's description field is opened as a URL.
                    ActivityUtils.openUrl(requireActivity(), songInfo.description)
                    dismissMenu()
                    val bundle = Bundle()
                    bundle.putString("jump_click", "yes")
                    (activity as BaseActivity).trackEvent("search_cc_title", bundle)
                    (activity as BaseActivity).validateKey(
                        requireActivity(),
                        "search_cc_click"
                    )
                }
            })
            .setOnDownloadClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!ClickUtils.isClickAllowed()) {
                        return
                    }
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_no_network))
                        dismissMenu()
                        return
                    }
                    // A download starts only when the song has a non-blank download URL; otherwise
                    // a failure toast appears and the menu still closes.
                    if (!songInfo.getDownloadUrl().isBlank()) {
                        SongDownloader(requireActivity(), songInfo)
                    } else {
                        ToastUtils.showShortText(activity?.getString(R.string.download_fail))
                    }
                    dismissMenu()
                    val bundle = Bundle()
                    bundle.putString("download_click", "yes")
                    (activity as BaseActivity).trackEvent("search_download", bundle)
                    (activity as BaseActivity).validateKey(
                        requireActivity(),
                        "search_download_click"
                    )
                }
            })
            .showDownloadItem(true)
            .setOnPlayClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!ClickUtils.isClickAllowed()) {
                        return
                    }
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_no_network))
                        dismissMenu()
                        return
                    }

                    // When network playback is disabled in AppSettings, playing needs Wi-Fi; when
                    // it is enabled, any available connection is enough.
                    if (!AppSettings.isNetworkPlayEnabled()) {
                        if (!NetworkUtils.isWifiConnected(requireContext())) {
                            ToastUtils.showShortText(getString(R.string.str_play_only_wifi))
                            dismissMenu()
                            return
                        }
                    }
                    // The player opens only for songs with a non-blank song URL, and it gets the
                    // row position, not the song itself.
                    if (!songInfo.getSongUrl().isBlank()) {
                        openPlayer(position)
                    } else {
                        ToastUtils.showShortText(activity?.getString(R.string.not_play))
                    }
                    dismissMenu()
                    val bundle = Bundle()
                    bundle.putString("play_click", "yes")
                    (activity as BaseActivity).trackEvent("search_play", bundle)
                    (activity as BaseActivity).validateKey(
                        requireActivity(),
                        "search_play_click"
                    )
                }
            })
            .show()
    }

    private fun dismissMenu() {
        // Checking both null and isShowing lets every action path call this whether or not the
        // menu is still open.
        if (menuDialog != null && menuDialog!!.isShowing()) {
            menuDialog!!.dismiss()
        }
    }

    private fun openPlayer(position: Int) {
        val intent = Intent(requireActivity(), PlayerActivity::class.java)
        // EXTRA_INDEX is the row position in the list cached when the row was tapped.
        intent.putExtra("EXTRA_INDEX", position)
        intent.putExtra("source_from", "search_page")
        startActivity(intent)
    }

    /**
     * With loadmore true, requests the next page unless loadedCount has reached totalCount. With
     * loadmore false, resets paging and needs a non-empty keyword. The flag is stored in
     * isLoadMore so handleSearchResult knows whether to append or replace rows.
     */
    fun search(
        loadmore: Boolean,
        keyword: String
    ) {
        if (activity is SearchActivity) {
            (activity as SearchActivity?)?.showTabLayoutAndPager()
        }
        // Set before the early returns below, so a load-more stopped at the end still leaves
        // isLoadMore true.
        isLoadMore = loadmore
        if (activity != null) {
            KeyboardUtils.hideKeyboard(
                requireContext(),
                (getActivity() as SearchActivity).getSearchInput()
            )
        }
        if (loadmore) {
            // Load-more stops once loadedCount reaches totalCount. Before any result arrives
            // totalCount is 0, so an early load-more returns at once (0 >= 0).
            if (loadedCount >= totalCount) {
                requireView().findViewById<MdRefreshLayout>(R.id.tx_search_refresh_view)
                    .finishLoadMoreWithNoMoreData()
                return
            }
        } else {
            // A fresh search starts again from page 1 with no rows counted.
            loadedCount = 0
            pageIndex = 1
            // Clears the no-more-data state left by an earlier search that reached its end, so
            // load-more works again.
            view?.findViewById<MdRefreshLayout>(R.id.tx_search_refresh_view)?.setNoMoreData(false)
            if (!TextUtils.isEmpty(keyword)) {
                (getActivity() as SearchActivity).getSearchInput()?.clearFocus()
            } else {
                ToastUtils.showShortText(getString(R.string.search_not_empty_tip))
                return
            }
        }


        //按关键词搜索
        MusicRepository.getInstance().searchQq(
            activity,
            pageIndex.toString(),
            pageSize.toString(),
            keyword,
            Consumer<TXResponse> { response -> handleResponse(response) },
            Consumer<Throwable> { throwable -> handleError(throwable) })
    }

    /**
     * Ends the load-more animation and turns load-more on before handling the data. When data is
     * null, handleSearchResult gets null and shows the data-error state.
     */
    private fun handleResponse(txResponse: TXResponse) {
        ProgressDialogUtils.dismissInstance()
        requireView().findViewById<MdRefreshLayout>(R.id.tx_search_refresh_view).finishLoadMore()
        requireView().findViewById<MdRefreshLayout>(R.id.tx_search_refresh_view).setEnableLoadMore(true)
        LogUtils.logError("xm result: " + txResponse.data)
        handleSearchResult(txResponse.data?.song)
    }

    /**
     * Closes the progress dialog and ends the load-more animation whether or not rows are already
     * shown.
     */
    private fun handleError(throwable: Throwable) {
        ProgressDialogUtils.dismissInstance()
        LogUtils.logError("search xiami error: " + throwable.message)
        requireView().findViewById<MdRefreshLayout>(R.id.tx_search_refresh_view).finishLoadMore()
        // shownCount counts rows already shown. The error view appears only when nothing is
        // shown, so a failed load-more keeps the existing rows.
        val shownCount: Int = adapter?.data?.size ?: 0
        if (shownCount == 0) {
            emptyView?.showError()
            adapter!!.setEmptyView(emptyView)
            requireView().findViewById<MdRefreshLayout>(R.id.tx_search_refresh_view)
                .setEnableLoadMore(false)
        }
    }

    /**
     * 在线搜索结果
     */
    private fun handleSearchResult(searchResult: TXSongInfo?) {
        //判断result对象不为空
        if (null != searchResult) {
            // Example with totalnum 45: page 1 gives loadedCount 20 and pageIndex 2, page 2 gives
            // 40 and 3, and page 3 gives 60 and 4. The next load-more sees 60 >= 45 and reports no
            // more data.
            totalCount = searchResult.totalnum
            val songs = searchResult.list!!
            if (songs.isNotEmpty()) {
                // Both branches advance paging in the same way; they differ only in that load-more
                // appends the converted songs while a fresh search replaces the list.
                if (isLoadMore) {
                    adapter!!.addData(SongInfoConverter.fromTXSongs(songs))
                    loadedCount += pageSize
                    pageIndex++
                } else {
                    adapter!!.setNewData(SongInfoConverter.fromTXSongs(songs))
                    loadedCount += pageSize
                    pageIndex++
                }
            } else {
                // An empty page shows the empty state; on a fresh search the old rows go first.
                emptyView!!.showEmpty()
                if (!isLoadMore) adapter!!.setNewData(null)
                adapter!!.setEmptyView(emptyView)
                requireView().findViewById<MdRefreshLayout>(R.id.tx_search_refresh_view)
                    .setEnableLoadMore(false)
            }
        } else {
            // A null result shows the data-error state but leaves load-more and any existing rows
            // as they are.
            emptyView?.showDataError()
            adapter?.setEmptyView(emptyView)
        }
    }

    companion object
}
