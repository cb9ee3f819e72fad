/*
 * Binds fan rows with name, fan-brand description, a fan-grade badge and an avatar, passing both
 * image paths through generateImgPath before loading.
 */
package com.zenlato.app.module.media.live.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.media.LiveFanData
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R

class LiveFanAdapter : BaseQuickAdapter<LiveFanData.LiveFan, BaseViewHolder> (R.layout.adapter_live_fan) {

    override fun convert(holder: BaseViewHolder, item: LiveFanData.LiveFan) {
        holder.setText(R.id.mFanName, item.name)
        holder.setText(R.id.fansBranDesc, item.fansBrandDesc)
        // The badge load sets no placeholder or error drawable.
        Glide.with(context).load(item.fansGradeImg.generateImgPath())
            .into(holder.getView<ImageView>(R.id.ivFanLevel))
        // The touxiang drawable fills the avatar while it loads and when the load fails.
        Glide.with(context).load(item.img.generateImgPath()).error(R.drawable.touxiang)
            .placeholder(R.drawable.touxiang).into(holder.getView<ImageView>(R.id.ivFanAvatar))
    }

}
