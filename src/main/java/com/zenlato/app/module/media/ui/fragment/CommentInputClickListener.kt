/*
 * Click handler that first hides the soft keyboard of the input field, then runs
 * PlayVideoFragment.showCommentSendMsg only inside the checkLogin callback, passing on the shared
 * Ref.IntRef comment count and the views it was built with.
 */
package com.zenlato.app.module.media.ui.fragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.utils.AppTools
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter

import kotlin.jvm.internal.Ref

internal class CommentInputClickListener(private val etInputComment: TextView, private val fragment: PlayVideoFragment, private val vodId: Long, private val videoCommentAdapter: VideoCommentAdapter, private val videoCommentListView: RecyclerView, private val commentCount: Ref.IntRef, private val tvCommentNumber: TextView) : (View) -> Unit {
    override fun invoke(view: View) {
        AppTools.hideSoftInput(etInputComment)
        checkLogin(fragment.requireContext(), {
            PlayVideoFragment.showCommentSendMsg(etInputComment, fragment, vodId, videoCommentAdapter, videoCommentListView, commentCount, tvCommentNumber)
        })
    }

}
