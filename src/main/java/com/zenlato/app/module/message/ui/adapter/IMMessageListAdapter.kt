/*
 * Binds instant-message rows of several kinds into a list. The constructor maps each numeric item
 * type to a row layout. convert reads item.itemType, casts the item to the matching message class,
 * and fills avatars, thumbnails, texts and trimmed times. Several types share one layout, so where
 * a layout has optional parts, each branch sets their visibility both ways; otherwise a recycled
 * row would keep the previous item's state. subTime shortens the time string for every branch that
 * shows a time.
 */
package com.zenlato.app.module.message.ui.adapter

import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.message.IMCommentMsg
import com.zenlato.app.base.bean.message.IMDeliveryMsg
import com.zenlato.app.base.bean.message.IMFollowMsg
import com.zenlato.app.base.bean.message.IMMsgType
import com.zenlato.app.base.bean.message.IMShareVideoMsg
import com.zenlato.app.base.bean.message.IMSystemMsg
import com.zenlato.app.base.bean.message.IMVideoSystemMsg
import kotlin.text.substringAfter
import kotlin.text.substringBeforeLast

class IMMessageListAdapter : BaseMultiItemQuickAdapter<IMMsgType, BaseViewHolder>() {
    init {
        // Types 104, 103 and 102 share the comment layout. Type 100 uses the system layout for
        // both plain and video system messages, which convert tells apart by class.
        addItemType(Integer.parseInt("104"), com.prinoza.hhw.android.R.layout.adapter_comment_message)
        addItemType(Integer.parseInt("105"), com.prinoza.hhw.android.R.layout.adapter_im_follow)
        addItemType(Integer.parseInt("103"), com.prinoza.hhw.android.R.layout.adapter_comment_message)
        addItemType(Integer.parseInt("102"), com.prinoza.hhw.android.R.layout.adapter_comment_message)
        addItemType(Integer.parseInt("100"), com.prinoza.hhw.android.R.layout.adapter_system_message)
        addItemType(Integer.parseInt("101"), com.prinoza.hhw.android.R.layout.adapter_delivery_message)
        // 复杂格式消息的内容区域的点击事件
        addChildClickViewIds(com.prinoza.hhw.android.R.id.content13,com.prinoza.hhw.android.R.id.ivCommentUserIcon)
    }

    /**
     * The item type is the only guard for each cast, so an item whose itemType does not match its
     * class throws ClassCastException here. Unknown types fall through to the empty branch and
     * leave the row as inflated.
     */
    override fun convert(holder: BaseViewHolder, item: IMMsgType) {
        // 判断消息类型
        when (item.itemType) {
            // Types 104 and 102 both render as a share-video message, with avatar, video cover,
            // nickname, content and trimmed time.
            Integer.parseInt("104"), Integer.parseInt("102") -> {
                val message = item as IMShareVideoMsg
                Glide.with(context).load(message.user?.userImg).error(com.prinoza.hhw.android.R.drawable.touxiang)
                    .placeholder(com.prinoza.hhw.android.R.drawable.touxiang).into(holder.getView(com.prinoza.hhw.android.R.id.ivCommentUserIcon))
                Glide.with(context).load(item.vodImg).error(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .placeholder(com.prinoza.hhw.android.R.drawable.default_placeholder).into(holder.getView(com.prinoza.hhw.android.R.id.ivProductIcon))
                holder.setText(com.prinoza.hhw.android.R.id.tvCommentUsername, message.user?.nickname)
                    .setVisible(com.youth.banner.R.id.title,false)
                    .setText(com.prinoza.hhw.android.R.id.tvCommentContent, message.content)
                    .setText(com.prinoza.hhw.android.R.id.tvCommentDate, subTime(message.createTime))
            }
            //系统消息
            Integer.parseInt("100") -> {
                // The video system variant shows layout11 with up to three caption/info sections
                // and hides the plain content text. The else branch does the reverse, so both
                // branches must keep setting these two views for recycled rows.
                if (item is IMVideoSystemMsg) {
                    val message = item as IMVideoSystemMsg
                    holder.setText(com.prinoza.hhw.android.R.id.tvSystemMessageTitle, message.title)
                        .setText(com.prinoza.hhw.android.R.id.tvSystemMessageDate, subTime(message.createTime))
                        .setVisible(com.prinoza.hhw.android.R.id.layout11, true)
                        .setGone(com.prinoza.hhw.android.R.id.tvSystemMessageContent,true)
                    // A section appears only when both its caption and its info are non-null; if
                    // either is null, the section is gone. Info is parsed as HTML in legacy mode,
                    // so tags inside it render as styling rather than as raw text.
                    if(message.caption1 != null && message.info1 != null){
                        holder.setVisible(com.prinoza.hhw.android.R.id.layout12,true)
                            .setText(com.prinoza.hhw.android.R.id.title11, message.caption1)
                            .setText(
                                com.prinoza.hhw.android.R.id.content11,
                                message.info1?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                            )
                    }else{
                        holder.setGone(com.prinoza.hhw.android.R.id.layout12, true)
                    }

                    if(message.caption2 != null && message.info2 != null){
                        holder.setVisible(com.prinoza.hhw.android.R.id.layout13,true)
                            .setText(com.prinoza.hhw.android.R.id.title12, message.caption2)
                            .setText(
                                com.prinoza.hhw.android.R.id.content12,
                                message.info2?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                            )
                    }else{
                        holder.setGone(com.prinoza.hhw.android.R.id.layout13, true)
                    }

                    // content13, filled here, is one of the two ids registered for child clicks in
                    // the constructor.
                    if(message.caption3 != null && message.info3 != null){
                        holder.setVisible(com.prinoza.hhw.android.R.id.layout14,true)
                            .setText(com.prinoza.hhw.android.R.id.title13, message.caption3)
                            .setText(
                                com.prinoza.hhw.android.R.id.content13,
                                message.info3?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                            )
                    }else{
                        holder.setGone(com.prinoza.hhw.android.R.id.layout14, true)
                    }
                } else {
                    val message = item as IMSystemMsg
                    holder.setText(com.prinoza.hhw.android.R.id.tvSystemMessageTitle, message.title)
                        .setText(com.prinoza.hhw.android.R.id.tvSystemMessageDate, subTime(message.createTime))
                        .setText(com.prinoza.hhw.android.R.id.tvSystemMessageContent, message.content)
                        .setVisible(com.prinoza.hhw.android.R.id.tvSystemMessageContent,true)
                        .setGone(com.prinoza.hhw.android.R.id.layout11,true)
                }
            }
            //物流消息
            Integer.parseInt("101") -> {
                // Delivery rows show content as the product name and title as the status. The
                // image keeps the default placeholder while loading and on failure.
                item as IMDeliveryMsg
                holder.setText(com.prinoza.hhw.android.R.id.tvProductName, item.content)
                    .setText(com.prinoza.hhw.android.R.id.tvDeliveryStatus, item.title)
                Glide.with(context).load(item.img).placeholder(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .error(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .into(holder.getView(com.prinoza.hhw.android.R.id.ivProductIcon))
            }
            Integer.parseInt("103") -> {
                // Fills the same views as the 104/102 branch, read from IMCommentMsg.
                val message = item as IMCommentMsg
                Glide.with(context).load(message.user?.userImg).error(com.prinoza.hhw.android.R.drawable.touxiang)
                    .placeholder(com.prinoza.hhw.android.R.drawable.touxiang).into(holder.getView(com.prinoza.hhw.android.R.id.ivCommentUserIcon))
                holder.setText(com.prinoza.hhw.android.R.id.tvCommentUsername, message.user?.nickname)
                    .setText(com.prinoza.hhw.android.R.id.tvCommentContent, message.content)
                    .setText(com.prinoza.hhw.android.R.id.tvCommentDate, subTime(message.createTime))
                Glide.with(context).load(item.vodImg).error(com.prinoza.hhw.android.R.drawable.default_placeholder)
                    .placeholder(com.prinoza.hhw.android.R.drawable.default_placeholder).into(holder.getView(com.prinoza.hhw.android.R.id.ivProductIcon))
            }
            Integer.parseInt("105") -> {
                item as IMFollowMsg
                // user is nullable. A missing user leaves the avatar on the touxiang drawable and
                // the name text blank.
                val messageImUser = item.user
                Glide.with(context).load(messageImUser?.userImg).error(com.prinoza.hhw.android.R.drawable.touxiang)
                    .placeholder(com.prinoza.hhw.android.R.drawable.touxiang).into(holder.getView(com.prinoza.hhw.android.R.id.ivFollowAvatar))
                holder.setText(com.prinoza.hhw.android.R.id.tvFollowName, messageImUser?.nickname)
                    .setText(com.prinoza.hhw.android.R.id.tvFollowTime, subTime(item.createTime))
            }
            else -> {
            }
        }
    }

    /**
     * Drops everything up to the first '-' and everything from the last ':'. For "yyyy-MM-dd
     * HH:mm:ss" this gives "MM-dd HH:mm", and "a-b:c" gives "b". With no '-' the whole string goes
     * on to the ':' trim, and with no ':' that trim leaves it unchanged.
     */
    fun subTime(time: String): String {
        val afterDash = time.substringAfter("-")
        val afterFirstDash = afterDash.substringBeforeLast(":")
        return afterFirstDash
    }
}
