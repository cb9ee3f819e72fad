/*
 * Binds each GrouponUser to the ivGroupUserIcon view of the adapter_group layout, showing either
 * the user's loaded image or a fixed add image.
 */
package com.zenlato.app.module.media.live

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.media.LiveDiscount
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

internal class GroupBookAdapter(private val activity: LiveWatchActivity) :
    BaseQuickAdapter<LiveDiscount.GrouponUser, BaseViewHolder>(R.layout.adapter_group) {
    override fun convert(holder: BaseViewHolder, item: LiveDiscount.GrouponUser) {
        val qmuiRadiusImageView = holder.getView<QMUIRadiusImageView>(R.id.ivGroupUserIcon)

        // A negative user id marks an empty slot
        if (item.userId > -1) {
            // Tying Glide to the activity ends the load with its lifecycle, and one default avatar
            // covers both loading and failure.
            Glide.with(activity).load(item.userImg.generateImgPath()).error(R.drawable.touxiang)
                .placeholder(R.drawable.touxiang).into(qmuiRadiusImageView)
        } else {
            qmuiRadiusImageView.setImageResource(R.drawable.pingtuan_add)
        }
    }
}
