/*
 * Fetches a good's comments page by page and shows them in a CommentListFragment. onCreate reads
 * the good id and comment count from the intent extras, sets the title, then loads the first page.
 * That first successful page is turned into JSON and the list fragment replaces the multi-status
 * fragment. Later pages arrive through loadMore, which the fragment triggers, and are handed back
 * to it via loadMoreSuccess. pageIndex is shared by both paths and only advances after a
 * successful response.
 */
package com.zenlato.app.module.store.ui

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.inter.OnLoadMoreCallback
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.base.utils.NumUtils
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R
import kotlinx.coroutines.launch

class CommentListActivity : MultiStatusActivity(), OnLoadMoreCallback {
    val storeViewModel by viewModels<StoreViewModel>()
    var goodId = 0L

    /**
     * Next page to request; starts at 0.
     */
    var pageIndex = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras must hold "comment_count" and "good_id" as Long values, or the !! and casts
        // throw.
        val args = intent.extras!!
        val commentCount = args["comment_count"] as Long
        toolbarTitle.text = NumUtils.format("全部评价({0})", "全部评价", commentCount)
        intent.extras!!.apply {
            goodId = this["good_id"] as Long
        }
        loadData(false)
    }

    fun showCommentList(comments: List<GoodInfo.Comment>?) {
        // A null list is sent as an empty JSON array, so the fragment always receives a string it
        // can parse.
        val jsonString = Gson().toJson(comments ?: emptyList<GoodInfo.Comment>())
        val args = Bundle()
        args.putString("comment_list", jsonString)
        val fragment = CommentListFragment.newInstance(args)
        // The list goes into R.id.multiContainer, the id loadData later uses to find it for
        // appending pages.
        supportFragmentManager
            .beginTransaction()
            .remove(multiStatusFragment)
            .add(R.id.multiContainer, fragment)
            .commit()
    }

    override fun loadMore() {
        loadData(true)
    }

    fun loadData(more: Boolean) {
        lifecycleScope.launch {
            val result = storeViewModel.commentList(goodId, pageIndex)
            if (result.isSuccess()) {
                val list = result.data as List<GoodInfo.Comment>?
                if (more) {
                    // If the container holds no CommentListFragment, the page is dropped and
                    // pageIndex stays the same.
                    val fragment = supportFragmentManager.findFragmentById(R.id.multiContainer)
                    if (fragment is CommentListFragment) {
                        // Advances even when the page is empty; the fragment then ends paging.
                        pageIndex++
                        fragment.loadMoreSuccess(list)
                    }
                } else {
                    // An empty first page keeps pageIndex at 0; a page of 5 comments moves it to
                    // 1, so the next loadMore requests page 1.
                    if (!list.isNullOrEmpty()) {
                        pageIndex++
                    }
                    showCommentList(list)
                }
            } else {
                // Any failure, on the first page or on a later one, shows the error fragment.
                showErrorFragment()
            }
        }
    }
}
