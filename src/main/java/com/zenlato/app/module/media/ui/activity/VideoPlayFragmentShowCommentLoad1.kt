/*
 * Handles the result of loading one page of video comments into the adapter. The like-id list and
 * the page counter are shared by reference with the caller, so changes here carry into the next
 * request. A failed load swaps in an error view, and tapping it retries the load.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.base.bean.media.VideoCommentWrapper
import com.zenlato.app.module.media.callback.OnLoadMoreVideoCommentCallback
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter
import com.prinoza.hhw.android.R
import kotlin.jvm.internal.Ref

class VideoPlayFragmentShowCommentLoad1 (
    private val likeCommentIdList: MutableList<Long>,
    private val videoCommentAdapter: VideoCommentAdapter,
    private val videoCommentPageIndex: Ref.IntRef,
    private val fragment: VideoPlayFragment,
    private val vodId: Long
) : OnLoadMoreVideoCommentCallback {
    override fun onLoadSuccess(videoCommentWrapper: VideoCommentWrapper?) {
        val dataList = videoCommentWrapper?.comments
        val dataLikeCommentIdList = videoCommentWrapper?.likeCommentIds
        // Like ids from every page build up in the shared list, even when a page has no comments.
        likeCommentIdList.addAll(dataLikeCommentIdList ?: emptyList())
        // A null wrapper and an empty page are handled the same way: load-more stops and the empty
        // layout is shown.
        if (dataList.isNullOrEmpty()) {
            videoCommentAdapter.loadMoreModule.loadMoreEnd(true)
            videoCommentAdapter.setEmptyView(R.layout.layout_empty_comment)
        } else {
            // Ref.IntRef makes the caller see this increment, so the next request asks for the
            // next page. The counter only moves forward when a page returns comments.
            videoCommentPageIndex.element++

            if (dataList.size < 10) {
                videoCommentAdapter.loadMoreModule.loadMoreEnd(true)
            } else {
                videoCommentAdapter.loadMoreModule.loadMoreComplete()
            }

            // The adapter gets the whole list of like ids, not just this page's, before the new
            // rows are added.
            videoCommentAdapter.setLikeCommentIdList(likeCommentIdList)

            videoCommentAdapter.addData(dataList)
        }
    }

    override fun onFail(throwable: Throwable) {
        videoCommentAdapter.setEmptyView(R.layout.fragment_error)
        videoCommentAdapter.loadMoreModule.loadMoreEnd(true)
        // Tapping the error view retries the load
        videoCommentAdapter.emptyLayout?.setOnClickListener {
            // The retry reuses the same page counter and like list, so it asks for the page that
            // failed.
            VideoPlayFragment.showCommentLoad(
                fragment,
                vodId,
                videoCommentPageIndex,
                likeCommentIdList,
                videoCommentAdapter
            )
        }

    }
}
