/*
 * Binds live room cards in a list that supports load more: for each room it sets the host's
 * nickname and hot count, loads the cover from a CDN host read from app storage, and lays a
 * gradient over the card.
 */
package com.zenlato.app.module.media.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.entity.LiveRoom
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.prinoza.hhw.android.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class LiveAdapter(layoutResId: Int) :
    BaseQuickAdapter<LiveRoom, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: LiveRoom) {
        // hots goes through toString because an Int passed to setText would be taken as a string
        // resource id.
        holder.setText(R.id.tvLiverName,item.pusher.nickname)
            .setText(R.id.online,item.hots.toString())
        Glide.with(holder.itemView)
            .applyDefaultRequestOptions(
                RequestOptions()
                    .centerCrop()
                    .error(R.drawable.default_placeholder)
                    .placeholder(R.drawable.default_placeholder)
                    .transform(RoundedCornersTransformation(15,1))
            )
            .load("https://${AppApplication.sp?.decodeString("cdn_img_host")}/${item.img}")
            .into(holder.getView<ImageView>(R.id.img))

        val mLayer = holder.getView<View>(R.id.mLayer)
        // The eight values are x/y radius pairs; only the last two pairs get getCorner(8f), which
        // in GradientDrawable's corner order rounds only the bottom corners.
        val cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, getCorner(8f), getCorner(8f), getCorner(8f), getCorner(8f))
        val drawable = getGradientDrawable(cornerRadii, Color.parseColor("#00000000"),Color.parseColor("#33000000") )
        drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        mLayer.background = drawable

    }

}
