/*
 * Shows one category's products page by page: loadData fetches the page at pageIndex, the first
 * load swaps the status placeholder for a ClassifyListFragment, and later loads pass results to
 * its loadMoreSuccess.
 */
package com.zenlato.app.module.store.ui.fragment

import android.os.Bundle
import androidx.activity.viewModels
import com.google.gson.Gson
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.inter.OnLoadMoreCallback
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R

class ClassifyListActivity : MultiStatusActivity(), OnLoadMoreCallback {

    var classifyId = 0L
    /**
     * Next page to request; it only advances when a page comes back non-empty, so an empty page is
     * requested again on the next loadMore.
     */
    var pageIndex = 0
    val storeViewModel: StoreViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = intent.extras!!["classify_name"] as String
        // Both extras must be present with these types, or the !! and casts throw.
        classifyId = intent.extras!!["classify_id"] as Long
        loadData()
    }

    fun loadData(loadMore: Boolean = false) {
        launchWithNullResult2({
            storeViewModel.classifyGoodsAsync(classifyId, pageIndex)
        }, {
            if (!it.isNullOrEmpty()) {
                pageIndex++
            }
            if (loadMore) {
                (supportFragmentManager.findFragmentById(R.id.multiContainer) as? ClassifyListFragment)?.loadMoreSuccess(
                    it
                )
            } else {
                showClassifyListFragment(it)
            }
        }, {
            showErrorFragment()
        }, isShowLoading = false)
    }

    fun showClassifyListFragment(result: List<GoodInfo.Intro>?) {
        // A null result becomes an empty JSON array before it goes into the fragment's bundle.
        val json = Gson().toJson(result ?: emptyList<GoodInfo.Intro>())
        val bundle = Bundle()
        bundle.putString("good_info", json)
        supportFragmentManager.beginTransaction().remove(multiStatusFragment)
            .add(R.id.multiContainer, ClassifyListFragment.newInstance(bundle))
            .commit()
    }

    override fun onRetry() {
        // Retry starts over from the first page.
        pageIndex = 0
        loadData()
    }

    override fun loadMore() {
        loadData(true)
    }
}
