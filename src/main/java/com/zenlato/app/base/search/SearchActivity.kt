/*
 * Runs a search screen with one container, searchRootLayout, that first holds a history fragment
 * and is replaced by a results fragment when the first page of results arrives. A key from the
 * keyboard or from callers goes through search(), which saves it to the Room search table on the
 * IO dispatcher, refreshes the history list if it is showing, and calls loadData. loadData runs
 * the goods query when searchType is 2 or the video query when it is 1, sending pageIndex. A first
 * page goes to showSearchResult, and later pages go to the results fragment's load-more methods.
 * search() must run before loadMore, since loadMore reuses the saved searchKey.
 */
package com.zenlato.app.base.search

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.SearchKey
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.ui.ErrorFragment
import com.zenlato.app.base.utils.AppTools
import com.prinoza.hhw.android.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchActivity : AbstractActivity(), ErrorFragment.OnErrorRetryCallback {

    companion object

    val searchView: EditText by lazy {
        findViewById(R.id.searchView)
    }
    val searchViewModel: SearchViewModel by viewModels()

    override fun getLayout(): Int {
        return R.layout.activity_search
    }

    /**
     * Page number sent with the next query. It is reset to 0 on each new search and incremented
     * after each successful response, so a search sends 0 and the following loadMore sends 1.
     */
    private var pageIndex = 0

    //搜索类型 1:视频搜索 2:电商商品搜索
    private var searchType = 1

    /**
     * Last submitted key. loadMore queries it again, and showSearchResult passes it to the results
     * fragment.
     */
    private var searchKey = ""

    /**
     * Fragment now in searchRootLayout. showSearchResult removes it, so onCreate must set it
     * first.
     */
    private lateinit var currentFragment: AbstractFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        searchType = intent.getIntExtra("search_type", 1)
        // After recreation the fragment manager already holds a fragment, so it is reused instead
        // of stacking a second history fragment on top.
        currentFragment = supportFragmentManager.findFragmentById(R.id.searchRootLayout) as? AbstractFragment
            ?: SearchHistoryFragment.newInstance(Bundle()).also {
                supportFragmentManager.beginTransaction().add(R.id.searchRootLayout, it).commit()
            }
        // The listener returns true for every editor action, so all actions count as handled, but
        // only the search action triggers a search.
        searchView.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //1.收起键盘
                AppTools.hideSoftInput(v)
                //2.执行搜索api
                search(v.text.toString().trim(), false)
            }
            return@OnEditorActionListener true
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the paging state so nothing carries over from the previous search.
        searchKey = ""
        pageIndex = 0
        AppTools.hideSoftInput(searchView)
    }

    fun search(key: String, nativeSubmit: Boolean = false) {
        // Typing only spaces trims to an empty key, so no search starts and nothing is saved.
        if (key.isEmpty()) {
            return
        }
        AppTools.hideSoftInput(searchView)
        pageIndex = 0
        searchKey = key
        // With nativeSubmit true the key is also written into the box, so onRetry, which reads the
        // box, repeats this same search.
        if (nativeSubmit) {
            searchView.setText(key)
        }
        // The empty handler swallows any exception from the insert. loadData is called outside
        // this coroutine, so the search itself still runs.
        lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            withContext(Dispatchers.IO) {
                AppApplication.roomClient.searchDao
                    .insertSearchKey(SearchKey(key))
                // The history refresh touches the fragment, so it switches back to the main
                // thread.
                withContext(Dispatchers.Main) {
                    if (currentFragment is SearchHistoryFragment) {
                        (currentFragment as SearchHistoryFragment).notifyRefreshHistory(key)
                    }
                }
            }
            Unit
        }
        loadData(key, false)
    }

    fun cancel(view: View) {
        AppTools.hideSoftInput(searchView)
        finish()
    }

    fun loadData(key: String, nextPage: Boolean = false) {
        if (searchType == 2) {
            launchWithNullResult2({
                searchViewModel.searchGoodsAsync(key, pageIndex)
            }, {
                // pageIndex increases before the branch, on every success, even when the returned
                // list is empty.
                pageIndex++
                if (!nextPage) {
                    showSearchResult(it)
                } else {
                    val topFragment = supportFragmentManager.findFragmentById(R.id.searchRootLayout)
                    if (topFragment is SearchResultFragment) {
                        if (it.isNullOrEmpty()) {
                            //加载更多完毕无数据
                            topFragment.loadMoreGoodComplete()
                        } else {
                            //加载更多成功
                            topFragment.loadMoreGoodSuccess(searchType, it)
                        }
                    }
                }
            }, {
                // Only load-more failures are reported. A failed first page leaves the current
                // fragment as it is.
                if (nextPage) {
                    val topFragment = supportFragmentManager.findFragmentById(R.id.searchRootLayout)
                    if (topFragment is SearchResultFragment) {
                        topFragment.loadMoreGoodFail()
                    }
                }
            }, false)
        }
        if (searchType == 1) {
            launchWithNullResult2({
                searchViewModel.searchVideoAsync(key, pageIndex)
            }, {
                pageIndex++
                if (!nextPage) {
                    showSearchResult(it)
                } else {
                    val topFragment = supportFragmentManager.findFragmentById(R.id.searchRootLayout)
                    if (topFragment is SearchResultFragment) {
                        if (it.isNullOrEmpty()) {
                            //加载更多完毕无数据
                            topFragment.loadMoreVideoComplete()
                        } else {
                            //加载更多成功
                            topFragment.loadMoreVideoSuccess(searchType, it)
                        }
                    }
                }
            }, {
                if (nextPage) {
                    val topFragment = supportFragmentManager.findFragmentById(R.id.searchRootLayout)
                    if (topFragment is SearchResultFragment) {
                        topFragment.loadMoreVideoFail()
                    }
                }
            }, false)
        }
    }

    /**
     * The results travel to the new fragment as a JSON string in its arguments, together with the
     * type and key.
     */
    fun <T> showSearchResult(it: List<T>?) {
        val bundle = Bundle().also { bun ->
            val gson = Gson()
            val jsonString = gson.toJson(
                it,
                object : TypeToken<List<T>>() {}.type
            )
            bun.putString("search_result", jsonString)
            bun.putInt("search_type", searchType)
            bun.putString("video_search_key", searchKey)
        }
        val searchResultFragment = SearchResultFragment.newInstance(bundle)
        supportFragmentManager.beginTransaction().apply {
            // Removing and then adding in one transaction swaps the history view for the results
            // view.
            remove(currentFragment)
            add(R.id.searchRootLayout, searchResultFragment)
            commit()
        }
        currentFragment = searchResultFragment
    }

    /**
     * Retry reads the text box, so it repeats whatever key is shown there.
     */
    override fun onRetry() {
        search(searchView.text.toString().trim(), false)
    }

    fun loadMore(searchType: Int) {
        // Overwrites searchType so that this and later loads use the type that the results
        // fragment asks for.
        this.searchType = searchType
        loadData(searchKey, true)
    }


}
