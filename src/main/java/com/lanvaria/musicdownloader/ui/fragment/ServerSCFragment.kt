/*
 * Shows SoundCloud search results inside a SearchActivity and acts on them. initViews builds the
 * list, the adapter and the empty view that search and setSearchResults later fill, so it must run
 * before any search. A search reads its keyword from the activity or its input field, calls
 * MusicRepository.searchSoundCloud, and its success callback replaces the rows while its error
 * callback only marks an empty list as failed. Tapping a row caches the whole result list and
 * opens a MenuDialog, held in menuDialog, whose three actions open the song's description as a
 * URL, fetch a SoundCloud track for download, or start PlayerActivity at the row's position.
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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.lanvaria.musicdownloader.R
import com.lanvaria.musicdownloader.data.MusicRepository
import com.lanvaria.musicdownloader.bean.model.SRModel
import com.lanvaria.musicdownloader.bean.model.SongInfo
import com.lanvaria.musicdownloader.cache.SongListCache
import com.lanvaria.musicdownloader.ui.activity.BaseActivity
import com.lanvaria.musicdownloader.ui.activity.PlayerActivity
import com.lanvaria.musicdownloader.ui.activity.SearchActivity
import com.lanvaria.musicdownloader.ui.adapter.SCResultAdapter
import com.lanvaria.musicdownloader.ui.dialog.MenuDialog
import com.lanvaria.musicdownloader.ui.widget.EmptyView
import com.lanvaria.musicdownloader.util.ActivityUtils
import com.lanvaria.musicdownloader.util.AppSettings
import com.lanvaria.musicdownloader.util.ClickUtils
import com.lanvaria.musicdownloader.util.KeyboardUtils
import com.lanvaria.musicdownloader.util.LogUtils
import com.lanvaria.musicdownloader.util.NetworkUtils
import com.lanvaria.musicdownloader.util.ProgressDialogUtils
import com.lanvaria.musicdownloader.util.RefreshUtils
import com.lanvaria.musicdownloader.util.SoundCloudDownloader
import com.lanvaria.musicdownloader.util.ToastUtils
import com.lanvaria.musicdownloader.util.fromSRModels
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_sc.*

class ServerSCFragment : Fragment() {

    // Sent to searchSoundCloud as a string, so every request asks for 50 results.
    private val pageSize = 50
    // Holds only the latest dialog so dismissMenuDialog can close it from any of its click
    // handlers.
    private var menuDialog: MenuDialog? = null
    private var adapter: SCResultAdapter? = null
    private var emptyView: EmptyView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        sc_search_list.layoutManager = LinearLayoutManager(requireContext())
        sc_search_list.setHasFixedSize(true)
        sc_search_list.overScrollMode = View.OVER_SCROLL_NEVER
        // Pull-to-refresh and load-more both start disabled, so the listener below fires only once
        // load-more is enabled on this view.
        sc_search_refresh_view.setEnableRefresh(false)
        sc_search_refresh_view.setEnableLoadMore(false)
        sc_search_refresh_view.setOnLoadMoreListener(OnLoadMoreListener {
            val activity = activity as SearchActivity
            // A keyword stored on the activity wins; only when it is empty is the input field's
            // trimmed text used. The same choice is made when the empty view is tapped.
            if (!TextUtils.isEmpty(activity.getKeyWord())) {
                activity.getKeyWord()?.let { search(true, it) }
            } else {
                val keyWord = activity.getSearchInput()?.text.toString().trim()
                search(true, keyWord)
            }
        })

        RefreshUtils.bindRecyclerView(sc_search_refresh_view, sc_search_list)

        adapter = createAdapter()
        sc_search_list.adapter = adapter
        adapter!!.setOnItemClickListener { adapter, view, position ->
            SongListCache.getInstance().put("song_info_list", adapter.data as MutableList<SongInfo>)
            val songInfo = adapter.data[position] as SongInfo
            showSongMenu(songInfo, position)
        }
    }

    private fun createAdapter(): SCResultAdapter {
        val adapter = SCResultAdapter(null)
        // The empty view doubles as a retry button: a tap runs a first-page search again with the
        // same keyword rules as load-more.
        emptyView = EmptyView(requireActivity())
        emptyView?.setOnClickListener(View.OnClickListener {
            val activity = activity as SearchActivity
            if (!TextUtils.isEmpty(activity.getKeyWord())) {
                activity.getKeyWord()?.let { search(false, it) }
            } else {
                val keyWord = activity.getSearchInput()?.text.toString().trim()
                search(false, keyWord)
            }
        })
        emptyView?.setEmptyBg(R.color.gray_f8f8)
        return adapter
    }

    private fun showSongMenu(song: SongInfo, position: Int) {
        val builder = MenuDialog.Builder(requireContext())

        // Any earlier dialog reference is dropped, not dismissed, before a new dialog is built and
        // stored.
        menuDialog?.let {
            menuDialog = null
        }

        menuDialog = builder
            .setTitle(song.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setOnCcClickListener {
                // Each menu action runs only when ClickUtils.isClickAllowed() returns true. With
                // no network it shows a toast and closes the menu without logging an event or
                // calling validateKey.
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_no_network))
                        dismissMenuDialog()
                        return@setOnCcClickListener
                    }

                    // The song's description field is what gets opened as a URL here, not songUrl.
                    ActivityUtils.openUrl(requireActivity(), song.description)
                    dismissMenuDialog()

                    (activity as BaseActivity).trackEvent("search_cc_title", Bundle().apply {
                        putString("jump_click", "yes")
                    })
                    (activity as BaseActivity).validateKey(requireActivity(), "search_cc_click")
                }
            }
            .setOnDownloadClickListener {
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_no_network))
                        dismissMenuDialog()
                        return@setOnDownloadClickListener
                    }

                    // The download request is sent before the menu closes; its result arrives
                    // later through requestDownload's callbacks.
                    requestDownload(song)
                    dismissMenuDialog()

                    (activity as BaseActivity).trackEvent("search_download", Bundle().apply {
                        putString("download_click", "yes")
                    })
                    (activity as BaseActivity).validateKey(requireActivity(), "search_download_click")
                }
            }
            .setShowDivider(true)
            .setOnPlayClickListener {
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_no_network))
                        dismissMenuDialog()
                        return@setOnPlayClickListener
                    }

                    // Playback is refused only when network play is turned off in AppSettings and
                    // Wi-Fi is not connected. For example, with the setting off on mobile data the
                    // user sees the Wi-Fi-only toast; with the setting on, any connection passes.
                    if (!AppSettings.isNetworkPlayEnabled() && !NetworkUtils.isWifiConnected(requireContext())) {
                        ToastUtils.showShortText(getString(R.string.str_play_only_wifi))
                        dismissMenuDialog()
                        return@setOnPlayClickListener
                    }

                    // With a blank songUrl only a toast appears, yet the menu still closes and the
                    // play event and validateKey still run.
                    if (song.songUrl.isBlank()) {
                        ToastUtils.showShortText(getActivity()?.getString(R.string.not_play))
                    } else {
                        openPlayer(position)
                    }
                    dismissMenuDialog()

                    (activity as BaseActivity).trackEvent("search_play", Bundle().apply {
                        putString("play_click", "yes")
                    })
                    (activity as BaseActivity).validateKey(requireActivity(), "search_play_click")
                }
            }.show()
    }

    private fun requestDownload(songInfo: SongInfo) {
        MusicRepository.getInstance()
            .getSoundCloudTrack(activity, songInfo.songId,
                Consumer { srTrack ->
                    if (srTrack != null && !TextUtils.isEmpty(srTrack.stream_url)) {
                        SoundCloudDownloader(activity, srTrack)
                    } else {
                        ToastUtils.showShortText(getActivity()?.getString(R.string.download_fail))
                    }
                }, Consumer {
                    ToastUtils.showShortText(getActivity()?.getString(R.string.download_fail))
                })
    }

    private fun dismissMenuDialog() {
        menuDialog?.let {
            // Does nothing when no dialog has been built or it is already closed.
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    private fun openPlayer(position: Int) {
        val intent = Intent(requireActivity(), PlayerActivity::class.java)
        intent.putExtra("EXTRA_INDEX", position)
        // Tags the player launch as coming from the SoundCloud page; EXTRA_INDEX is the tapped
        // row's position.
        intent.putExtra("source_from", "sound_cloud_page")
        startActivity(intent)
    }

    fun search(isLoadMore: Boolean, keyWord: String) {
        try {
            (activity as? SearchActivity)?.showTabLayoutAndPager()
            activity?.let { KeyboardUtils.hideKeyboard(requireContext(), (activity as SearchActivity).getSearchInput()) }

            // The keyboard is hidden before the empty check, so an empty keyword still closes the
            // keyboard, shows a toast and sends no request.
            if (TextUtils.isEmpty(keyWord)) {
                ToastUtils.showShortText(getString(R.string.search_not_empty_tip))
                return
            }
            val searchInput = (activity as SearchActivity).getSearchInput()
            searchInput?.clearFocus()

            MusicRepository.getInstance()
                .searchSoundCloud(activity, pageSize.toString(), keyWord, Consumer { srList ->
                    ProgressDialogUtils.dismissInstance()
                    sc_search_refresh_view.finishLoadMore()
                    LogUtils.logError("sr result: $srList")
                    setSearchResults(srList)
                }, Consumer { t ->
                    ProgressDialogUtils.dismissInstance()
                    LogUtils.logError("search sr error: ${t.message}")
                    sc_search_refresh_view.finishLoadMore()

                    // An error replaces the list with the error view only when no rows are shown.
                    // With 20 rows already listed, a failed request leaves those 20 rows on
                    // screen.
                    if ((adapter?.data?.size ?: 0) == 0) {
                        emptyView?.showError()
                        adapter?.setEmptyView(emptyView)
                    }
                })
        } catch (e: Exception) {
            // Failures while starting a search are ignored
        }
    }

    private fun setSearchResults(results: List<SRModel>?) {
        // A null reply and an empty list are handled alike: the rows are cleared and the empty
        // view is attached.
        if (results.isNullOrEmpty()) {
            emptyView?.showEmpty()
            // Passing null clears every row, so the empty view set next is the only thing
            // displayed.
            adapter?.setNewData(null)
            adapter?.setEmptyView(emptyView)
        } else {
            // Each result replaces the previous rows instead of being appended, because setNewData
            // is used even when the call came from load-more.
            adapter?.setNewData(results.fromSRModels())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
