/*
 * Shows the goods of one category, paging by pageIndex. onCreate reads the category name and id
 * from the intent extras and runs the first load. The result replaces the status fragment with a
 * ClassifyListFragment that receives the goods as JSON. Later pages come through loadMore, which
 * hands the results to the fragment found in multiContainer. Failures show the error fragment, and
 * onRetry restarts from page zero.
 */
package com.zenlato.module.store.ui.fragment

import android.os.Bundle

import androidx.activity.viewModels

import com.google.gson.Gson
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.inter.OnLoadMoreCallback
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.module.store.ui.fragment.ClassifyListFragment
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R

/**
 *  <p>
 *  门店分类内容页面
 *  </p>
 */
class ClassifyListActivity : MultiStatusActivity(), OnLoadMoreCallback {

    // ViewModel
    val storeViewModel by viewModels<StoreViewModel>()

    // 分类id
    private var classifyId = 0L

    // 当前商品的页数
    private var pageIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras must be present, and the id must be stored as a Long. Otherwise the non-null
        // assertion or the cast throws.
        toolbarTitle.text = this.intent.extras!!["classify_name"] as String
        classifyId = this.intent.extras!!["classify_id"] as Long
        loadData()
    }

    fun loadData(loadMore: Boolean = false) {
        launchWithNullResult(
            { storeViewModel.classifyGoodsAsync(classifyId, pageIndex) },
            { result ->
                if (loadMore) {
                    // The page advances only when goods came back, so an empty page is requested
                    // again on the next loadMore.
                    if (!result.isNullOrEmpty()) pageIndex++
                    val fragment = supportFragmentManager.findFragmentById(R.id.multiContainer)
                    if (fragment is ClassifyListFragment) {
                        fragment.loadMoreSuccess(result)
                    }
                } else {
                    // The first load replaces the status fragment; pageIndex advances when goods arrived.
                    if (!result.isNullOrEmpty()) pageIndex++
                    showClassifyListFragment(result)
                }
            },
            { showErrorFragment() },
            false
        )
    }

    /**
     * 展示分类商品列表fragment
     */
    fun showClassifyListFragment(result: List<GoodInfo.Intro>?) {
        val bundle = Bundle()
        // A null result is sent as an empty JSON list.
        bundle.putString("good_info", Gson().toJson(result ?: listOf()))
        val transaction = supportFragmentManager.beginTransaction()
        transaction.remove(multiStatusFragment)
        transaction.add(R.id.multiContainer, ClassifyListFragment.newInstance(bundle))
        transaction.commit()
    }

    override fun onRetry() {
        // Retry repeats the first load from the first page.
        pageIndex = 0
        loadData()
    }

    override fun loadMore() {
        loadData(true)
    }
}
