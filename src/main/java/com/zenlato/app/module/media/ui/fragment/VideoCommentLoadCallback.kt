/*
 * Handles each page of comments loaded for a video. A successful page is appended to the adapter
 * and advances the shared page index. A failure shows an error view, and a tap on it reloads
 * through PlayVideoFragment.showCommentLoad. The liked-comment id list and the page index are
 * mutable objects shared with the caller, so both keep their values across pages and retries.
 */
package com.zenlato.app.module.media.ui.fragment

import android.view.View
import android.widget.FrameLayout

import com.zenlato.app.base.bean.media.VideoComment
import com.zenlato.app.base.bean.media.VideoCommentWrapper
import com.zenlato.app.module.media.callback.OnLoadMoreVideoCommentCallback
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter
import com.prinoza.hhw.android.R

import kotlin.jvm.internal.Ref

/**
 * 评论列表加载回调
 */
class VideoCommentLoadCallback(private val likeCommentIdList: MutableList<Long>, private val videoCommentAdapter: VideoCommentAdapter, private val videoCommentPageIndex: Ref.IntRef, private val fragment: PlayVideoFragment, private val vodId: Long) : OnLoadMoreVideoCommentCallback {
    override fun onLoadSuccess(videoComment: VideoCommentWrapper?) {
        val commentList = videoComment?.comments
        // Ids accumulate across pages and are added even when this page has no comments.
        likeCommentIdList.addAll(videoComment?.likeCommentIds ?: emptyList())
        // An empty or missing page, including a null wrapper, ends paging and sets the
        // empty-comment layout without advancing the page index.
        if (commentList.isNullOrEmpty()) {
            videoCommentAdapter.loadMoreModule.loadMoreEnd(true)
            videoCommentAdapter.setEmptyView(R.layout.layout_empty_comment)
            return
        }
        videoCommentPageIndex.element++
        // a page holds 10 comments; fewer means the list has ended
        if (commentList.size < 10) {
            videoCommentAdapter.loadMoreModule.loadMoreEnd(true)
        } else {
            videoCommentAdapter.loadMoreModule.loadMoreComplete()
        }
        videoCommentAdapter.likeCommentIdList = likeCommentIdList
        videoCommentAdapter.addData(commentList)
    }

    override fun onFail(throwable: Throwable) {
        videoCommentAdapter.setEmptyView(R.layout.fragment_error)
        videoCommentAdapter.loadMoreModule.loadMoreEnd(true)
        videoCommentAdapter.emptyLayout?.setOnClickListener {
            PlayVideoFragment.showCommentLoad(fragment, vodId, videoCommentPageIndex, likeCommentIdList, videoCommentAdapter)
        }
    }

}
