/*
 * Binds typed message rows, using the same codes MessageListActivity maps to its titles. The
 * constructor maps 500, 201, 202, 203 and 1 to delivery, comment and system layouts. convert
 * switches on item.msgType, casts the item to that type's data class and fills its views. The
 * three social types share the comment layout and differ only in which fields feed the avatar,
 * cover, name and text. Times are trimmed inline to the part between the first '-' and the last
 * ':'.
 */
package com.zenlato.app.module.message.ui.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.module.message.data.CommentMessageInfo
import com.zenlato.app.module.message.data.DeliveryMessageInfo
import com.zenlato.app.module.message.data.MessageListInfo
import com.zenlato.app.module.message.data.PraiseMessageInfo
import com.zenlato.app.module.message.data.ShareVideoMessageInfo
import kotlin.text.substringAfter
import kotlin.text.substringBeforeLast

class MessageListAdapter : BaseMultiItemQuickAdapter<MessageListInfo, BaseViewHolder>() {
    init {
        addItemType(500, com.prinoza.hhw.android.R.layout.adapter_delivery_message)
        addItemType(201, com.prinoza.hhw.android.R.layout.adapter_comment_message)
        addItemType(202, com.prinoza.hhw.android.R.layout.adapter_comment_message)
        addItemType(203, com.prinoza.hhw.android.R.layout.adapter_comment_message)
        // Type 1 gets a layout here, but convert has no branch for it, so system rows show their
        // layout as inflated.
        addItemType(1, com.prinoza.hhw.android.R.layout.adapter_system_message)
    }

    /**
     * The base adapter picks the layout from the item's itemType, while this switch reads msgType.
     * Each cast assumes both agree with the item's class; otherwise it throws ClassCastException.
     */
    override fun convert(holder: BaseViewHolder, item: MessageListInfo) {
        when (item.msgType) {
            // 物流消息
            500 -> {
                // Delivery rows show content as the product name and title as the status. The
                // image keeps the default placeholder while loading and on failure.
                item as DeliveryMessageInfo
                holder.setText(com.prinoza.hhw.android.R.id.tvProductName, item.content)
                    .setText(com.prinoza.hhw.android.R.id.tvDeliveryStatus, item.title)
                Glide.with(context)
                    .load(item.img)
                    .placeholder(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .error(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .into(holder.getView(com.prinoza.hhw.android.R.id.ivProductIcon))
            }
            //评论消息
            201 -> {
                // Comment rows take the avatar from img, the commenter from name and the video
                // cover from cover. The time is trimmed as in IMMessageListAdapter.subTime, so
                // "yyyy-MM-dd HH:mm:ss" becomes "MM-dd HH:mm".
                item as CommentMessageInfo
                Glide.with(context)
                    .load(item.img)
                    .error(com.prinoza.hhw.android.R.drawable.touxiang)
                    .placeholder(com.prinoza.hhw.android.R.drawable.touxiang)
                    .into(holder.getView(com.prinoza.hhw.android.R.id.ivCommentUserIcon))
                holder.setText(com.prinoza.hhw.android.R.id.tvCommentUsername, item.name)
                    .setText(com.prinoza.hhw.android.R.id.tvCommentContent, item.content)
                    .setText(com.prinoza.hhw.android.R.id.tvCommentDate, item.time.substringAfter("-").substringBeforeLast(":"))
                Glide.with(context).load(item.cover)
                    .error(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .placeholder(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .into(holder.getView(com.prinoza.hhw.android.R.id.ivProductIcon))
            }
            //点赞消息
            202 -> {
                // Like and share rows carry no message text, so a fixed line is shown instead:
                // "liked your work" here and "reposted your work" for 203.
                item as PraiseMessageInfo
                Glide.with(context).load(item.userImg)
                    .error(com.prinoza.hhw.android.R.drawable.touxiang)
                    .placeholder(com.prinoza.hhw.android.R.drawable.touxiang)
                    .into(holder.getView(com.prinoza.hhw.android.R.id.ivCommentUserIcon))
                Glide.with(context).load(item.vodImg)
                    .error(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .placeholder(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .into(holder.getView(com.prinoza.hhw.android.R.id.ivProductIcon))
                holder.setText(com.prinoza.hhw.android.R.id.tvCommentUsername, item.nickname)
                    .setVisible(com.youth.banner.R.id.title,false)
                    .setText(com.prinoza.hhw.android.R.id.tvCommentContent, "赞了您的作品")
                    .setText(com.prinoza.hhw.android.R.id.tvCommentDate, item.createTime.substringAfter("-").substringBeforeLast(":"))
            }
            //转发消息
            203 -> {
                // Fills the same views as the 202 branch, read from ShareVideoMessageInfo.
                item as ShareVideoMessageInfo
                Glide.with(context).load(item.userImg)
                    .error(com.prinoza.hhw.android.R.drawable.touxiang)
                    .placeholder(com.prinoza.hhw.android.R.drawable.touxiang)
                    .into(holder.getView(com.prinoza.hhw.android.R.id.ivCommentUserIcon))
                Glide.with(context).load(item.vodImg)
                    .error(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .placeholder(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .into(holder.getView(com.prinoza.hhw.android.R.id.ivProductIcon))
                holder.setText(com.prinoza.hhw.android.R.id.tvCommentUsername, item.nickname)
                    .setVisible(com.youth.banner.R.id.title,false)
                    .setText(com.prinoza.hhw.android.R.id.tvCommentContent, "转发了您的作品")
                    .setText(com.prinoza.hhw.android.R.id.tvCommentDate, item.createTime.substringAfter("-").substringBeforeLast(":"))
            }
        }
    }
}
