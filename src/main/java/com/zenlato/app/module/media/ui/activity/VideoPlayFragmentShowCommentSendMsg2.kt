/*
 * Success step after a comment is posted. It clears the input, puts the new comment at the top of
 * the list, scrolls to it and bumps the shown comment count.
 */
package com.zenlato.app.module.media.ui.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.bean.media.VideoCommentResult
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter

class VideoPlayFragmentShowCommentSendMsg2(
    private val etInputComment: TextView,
    private val fragment: VideoPlayFragment,
    private val comment: String,
    private val videoCommentAdapter: VideoCommentAdapter,
    private val videoCommentListView: RecyclerView,
    private val tvCommentNumber: TextView
) : suspend (VideoCommentResult?) -> Unit {
    override suspend operator fun invoke(result: VideoCommentResult?) {
        etInputComment.text = null
        val videoComment = fragment.generateVideoCommentResult(comment, result)
        // The new comment goes at index 0, so it appears first and the scroll to position 0 shows
        // it.
        videoCommentAdapter.addData(0, videoComment)

        // The count is checked after the insert. For example, 9 loaded comments plus the new one
        // makes 10, so loadMoreComplete is called.
        if (videoCommentAdapter.data.size < 10) {
            videoCommentAdapter.loadMoreModule.loadMoreEnd(true)
        } else {
            videoCommentAdapter.loadMoreModule.loadMoreComplete()
        }
        videoCommentListView.smoothScrollToPosition(0)
        with(fragment) {
            // When the fragment holds no video data, the count is neither incremented nor redrawn.
            mVideoData?.let { video ->
                video.commentCount++
                VideoPlayFragment.showCommentUpdateCommentNumberText(this, tvCommentNumber, video.commentCount)
            }
        }
    }
}
