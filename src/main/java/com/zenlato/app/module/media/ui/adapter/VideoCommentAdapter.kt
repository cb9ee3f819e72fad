/*
 * Shows a video's comments with load more, and the avatar and like count views report child
 * clicks. A full bind fills date, name, text and avatar and calls updateCommentNumber, which marks
 * the like icon active when the comment's id is in likeCommentIdList. After a like changes,
 * notifyChildViewChanged stores the new id list and sends the like view's id as a payload, so the
 * payload bind redraws only the like row.
 */
package com.zenlato.app.module.media.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.media.VideoComment
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.utils.NumUtils
import com.prinoza.hhw.android.R

class VideoCommentAdapter :
    BaseQuickAdapter<VideoComment, BaseViewHolder>(R.layout.adapter_video_comment), LoadMoreModule {
    internal var likeCommentIdList: List<Long>? = null

    init {
        addChildClickViewIds(R.id.tvCommentNumber, R.id.ivCommentAvatar)
    }

    override fun convert(holder: BaseViewHolder, item: VideoComment) {
        updateCommentNumber(holder, item)

        // Drops everything up to the first '-' and after the last ':', so a yyyy-MM-dd HH:mm:ss
        // string shows as MM-dd HH:mm; text without a '-' is kept whole before the ':' cut.
        val date = item.createtime?.substringAfter("-")?.substringBeforeLast(":")
        holder.setText(R.id.tvCommentDate, date)
            .setText(R.id.tvCommentName, item.nickname)
            .setText(R.id.tvCommentContent, item.text)

        Glide.with(context).load(generateImgPath(item.userImg ?: ""))
            .placeholder(R.drawable.touxiang)
            .error(R.drawable.touxiang)
            .into(holder.getView<ImageView>(R.id.ivCommentAvatar))
    }

    override fun convert(holder: BaseViewHolder, videoComment: VideoComment, payloads: List<Any>) {
        super.convert(holder, videoComment, payloads)
        payloads.forEach {
            // Each payload must be an Int view id, as notifyChildViewChanged sends; ids other than
            // tvCommentNumber are ignored.
            val payload = it as Int
            when (payload) {
                R.id.tvCommentNumber -> {
                    updateCommentNumber(holder, videoComment)
                }
            }
        }
    }

    fun updateCommentNumber(holder: BaseViewHolder, comment: VideoComment) {
        val tvCommentNumber = holder.getView<TextView>(R.id.tvCommentNumber)
        // index holds the matching id or null; a null list also leaves tag at 0, meaning not
        // liked.
        val index = likeCommentIdList?.firstOrNull { it == comment.commentId }
        var tag = 0
        if (index != null) {
            tag = 1
        }
        val drawableInactive = ContextCompat.getDrawable(context, R.drawable.video_comments_like)
        val drawableActive = ContextCompat.getDrawable(context, R.drawable.video_comments_like_active)
        // setCompoundDrawables uses the drawables' existing bounds, so both are sized to their
        // minimum width and height first.
        drawableInactive?.setBounds(
            0,
            0,
            drawableInactive.minimumWidth,
            drawableInactive.minimumHeight
        )
        drawableActive?.setBounds(
            0,
            0,
            drawableActive.minimumWidth,
            drawableActive.minimumHeight
        )
        // The tag keeps the liked state on the view: 1 for liked, 0 for not.
        tvCommentNumber.tag = tag
        tvCommentNumber.setCompoundDrawables(
            null,
            if (tag == 1) {
                drawableActive
            } else {
                drawableInactive
            },
            null,
            null
        )
        // The like count is formatted by NumUtils into the view's text.
        tvCommentNumber.text = NumUtils.format("{0}","点赞",comment.likeCount.toLong())
    }

    fun notifyChildViewChanged(likeCommentIdList:List<Long>,position: Int, viewId: Int) {
        this.likeCommentIdList = likeCommentIdList
        notifyItemChanged(position, viewId)
    }

    /**
     * Only stores the list; rows show it on their next bind.
     */
    fun setLikeCommentIdList(likeCommentIdList: List<Long>) {
        this.likeCommentIdList = likeCommentIdList
    }
}
