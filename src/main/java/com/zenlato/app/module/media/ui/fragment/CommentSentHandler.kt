/*
 * Applies a newly sent comment to the screen: clears the input, puts the built comment item first
 * in the adapter, scrolls to it, and raises both the shared count and the video's own comment
 * count.
 */
package com.zenlato.app.module.media.ui.fragment

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenlato.app.base.bean.media.VideoCommentResult
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter

import kotlin.jvm.internal.Ref

fun onCommentSent(result: VideoCommentResult, etInputComment: TextView, fragment: PlayVideoFragment, comment: String, videoCommentAdapter: VideoCommentAdapter, videoCommentListView: RecyclerView, commentCount: Ref.IntRef, tvCommentNumber: TextView) {
    etInputComment.text = null
    val videoComment = fragment.generateVideoCommentResult(comment, result)
    videoCommentAdapter.addData(0, videoComment)
    if (videoCommentAdapter.data.size < 10) {
        videoCommentAdapter.loadMoreModule.loadMoreEnd(true)
    } else {
        videoCommentAdapter.loadMoreModule.loadMoreComplete()
    }
    videoCommentListView.smoothScrollToPosition(0)
    // The pre-increment writes the shared Ref.IntRef before the label is set, so a count of 4
    // shows as 5.
    PlayVideoFragment.showCommentUpdateCommentNumberText(tvCommentNumber, ++commentCount.element)
    fragment.mVideoData.commentCount += 1
    fragment.tvVideoComment.text = "${fragment.mVideoData.commentCount}"
}
