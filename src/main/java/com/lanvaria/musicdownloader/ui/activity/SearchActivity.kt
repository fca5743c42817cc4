/*
 * Runs a search screen where one query is sent to four result pages, each shown in its own tab.
 * onCreate reads the keyword extra, inflates the layout and calls initViews, which styles the
 * toolbar, builds the pager and attaches the editor-action listener. The four fragments are
 * created once in setupViewPager and kept in fields. The pager adapter and the search listener
 * both use those same instances. When the keyboard's search, done or send action fires, the
 * trimmed text goes to every fragment if a network is available; otherwise a toast is shown.
 */
package com.lanvaria.musicdownloader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lanvaria.musicdownloader.ui.fragment.ServerJdFragment
import com.lanvaria.musicdownloader.ui.fragment.ServerSCFragment
import com.lanvaria.musicdownloader.ui.fragment.ServerTxFragment
import com.lanvaria.musicdownloader.ui.fragment.ServerXmFragment
import com.lanvaria.musicdownloader.util.ImmersiveUtils
import com.lanvaria.musicdownloader.util.KeyboardUtils
import com.lanvaria.musicdownloader.util.NetworkUtils
import com.lanvaria.musicdownloader.util.ToastUtils
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {

    // Set only in onCreate from the "search_key_word" extra, which makes it null when the extra is
    // absent. onNewIntent stores a new intent but does not read it again, so this keeps the first
    // value.
    private var keyWord: String? = ""

    // Null until setupViewPager runs; getPageTitle dereferences it with !!.
    private var tabTitles: Array<String>? = null

    // These four fields stay null until setupViewPager; the ?. calls in the search listener
    // tolerate that.
    private var xmFragment: ServerXmFragment? = null
    private var jdFragment: ServerJdFragment? = null
    private var scFragment: ServerSCFragment? = null
    private var txFragment: ServerTxFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initViews creates the fragments, so getKeyWord already returns the extra by
        // the time any fragment can ask for it.
        readKeyWordFromIntent()
        setContentView(com.lanvaria.musicdownloader.R.layout.activity_search)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Each resume puts focus back in the search box so typing goes there.
        search_input.requestFocus()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent)
    }

    fun getKeyWord(): String? {
        return keyWord
    }

    private fun readKeyWordFromIntent() {
        keyWord = intent?.getStringExtra("search_key_word")
    }

    private fun initViews() {
        ImmersiveUtils.setStatusBarBackground(this, com.lanvaria.musicdownloader.R.drawable.main_bg, true)
        search_toolbar.setBackgroundResource(com.lanvaria.musicdownloader.R.drawable.ic_home_bg)
        setSupportActionBar(search_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The navigation icon goes through onBackPressed, which also hides the keyboard.
        search_toolbar.setNavigationOnClickListener({ onBackPressed() })
        setupViewPager()
        setupListeners()
    }

    private fun setupListeners() {
        setupSearchInputListener()
    }

    private fun setupViewPager() {
        xmFragment = ServerXmFragment.newInstance()
        jdFragment = ServerJdFragment.newInstance()
        scFragment = ServerSCFragment()
        txFragment = ServerTxFragment()
        // Title order matches createFragmentList: index 0 is the Xm page, 1 Jd, 2 SC, 3 Tx.
        tabTitles = arrayOf(getString(com.lanvaria.musicdownloader.R.string.search_tab_one), getString(com.lanvaria.musicdownloader.R.string.search_tab_two), getString(com.lanvaria.musicdownloader.R.string.search_tab_three), getString(com.lanvaria.musicdownloader.R.string.search_tab_four))

        // With four pages, a limit of 3 keeps all fragments alive, so no page is rebuilt when
        // switching tabs.
        search_view_pager.offscreenPageLimit = 3
        search_view_pager.adapter = SearchPagerAdapter(supportFragmentManager)
        // The tab strip takes its tab count and titles from the adapter set on the line above.
        search_tab_layout.setViewPager(search_view_pager)

        // A tapped tab moves the pager to that page; tapping the current tab again does nothing.
        search_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {
                search_view_pager.currentItem = position
            }
        })
        search_view_pager.currentItem = 0
    }

    // Builds a new list on each call from the same four instances. The order must match tabTitles.
    // The !! calls require setupViewPager to have run first.
    private fun createFragmentList(): ArrayList<Fragment> {
        val list = ArrayList<Fragment>()
        list.add(xmFragment!!)
        list.add(jdFragment!!)
        list.add(scFragment!!)
        list.add(txFragment!!)
        return list
    }

    private fun setupSearchInputListener() {
        search_input.setOnEditorActionListener({ _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_SEND -> {
                    // All four pages get the same trimmed query. The first two are cleared first; the
                    // other two replace their rows when a new search returns.
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        xmFragment?.resetList()
                        xmFragment?.search(false, search_input.text.toString().trim())
                        jdFragment?.clearResults()
                        jdFragment?.searchTracks(false, search_input.text.toString().trim())
                        scFragment?.search(false, search_input.text.toString().trim())
                        txFragment?.search(false, search_input.text.toString().trim())
                    } else
                        ToastUtils.showShortText(getString(com.lanvaria.musicdownloader.R.string.str_no_network))
                }
            }
            // Returning false leaves every action unconsumed, so the editor's default handling
            // still runs, even after a search is started.
            false
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home item finishes the activity; super's result is returned for every item.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun getSearchInput(): EditText {
        return search_input
    }

    fun showTabLayoutAndPager() {
        search_tab_layout.visibility = View.VISIBLE
        search_view_pager.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The keyboard is hidden after super has started finishing the activity.
        KeyboardUtils.hideKeyboard(this, search_input)
    }

    private inner class SearchPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            // Always 4, the size of the freshly built list.
            return createFragmentList().size
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Position is 0 to 3, matching the four titles set in setupViewPager.
            return tabTitles!![position]
        }

        override fun getItem(position: Int): Fragment {
            // Returns one of the existing instances, never a new fragment. FragmentPagerAdapter
            // asks for an item only when it holds no fragment for that position.
            return createFragmentList()[position]
        }
    }
}
