/*
 * Binds each product comment row. The row shows the commenter's nickname and avatar, the formatted
 * creation time, the text and the SKU spec after a fixed label. The comment's image list is
 * converted into CommentPicture items for the picture grid.
 */
package com.zenlato.app.module.store.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.CommentPicture
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.widget.CommentPictureListView
import com.prinoza.hhw.android.R
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil

class EvaluationAdapter : BaseQuickAdapter<GoodInfo.Comment, BaseViewHolder>(
    R.layout.adapter_comment
) {
    override fun convert(holder: BaseViewHolder, item: GoodInfo.Comment) {
        val user = item.user
        val comment = item.comment
        val sku = item.sku
        holder.setText(R.id.tvCommentUsername, user.nickname)
            .setText(R.id.tvCommentDate, DateTimeUtil.getTimeFormatText(comment.createtime))
            .setText(R.id.tvCommentContent, comment.text)
        // The spec is joined to the label even when it is empty, so the label always appears.
        holder.setText(
            R.id.tvCommentSpecification,
            "规格：" + sku.spec
        )
        // The avatar shows the default head drawable while loading and when loading fails.
        Glide.with(context)
            .load(generateImgPath(user.userImg))
            .placeholder(R.drawable.touxiang)
            .error(R.drawable.touxiang)
            .into(holder.getView<ImageView>(R.id.ivCommentUserIcon))
        // A null image list becomes an empty list, so a recycled row's picture grid is cleared
        // instead of keeping the old pictures.
        holder.getView<CommentPictureListView>(R.id.commentPictureListView)
            .setData(comment.imgs?.map { CommentPicture(1, it, 0) } ?: emptyList())
    }
}
