/*
 * Binds each video search result to a grid cell with its title, like count, cover image and a
 * gradient overlay. It implements LoadMoreModule so the fragment can page in more videos.
 */
package com.zenlato.app.base.search

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.base.ext.generateVideoCoverImagePath
import com.zenlato.app.base.ext.getGradientDrawable
import com.prinoza.hhw.android.R

class SearchVideoAdapter :
    BaseQuickAdapter<HomeVideoData, BaseViewHolder>(R.layout.adapter_search_video_result),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: HomeVideoData) {
        holder
            .setText(R.id.tvVideoUserName, item.title)
            .setText(R.id.tvVideoPlayAmount, item.likeCount.toString())
        val img = holder.getView<ImageView>(R.id.ivVideoCover)
        // Loading through the ImageView ties the request to that view. The same placeholder shows
        // both while loading and on error.
        Glide.with(img).load(generateVideoCoverImagePath(item.img))
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder).into(img)
        val ivLayer: View = holder.getView(R.id.ivLayer)
        // A new gradient drawable is built on every bind, set to run bottom to top, and used as
        // the ivLayer background.
        val gradientDrawable = getGradientDrawable(
            0F,
            Color.parseColor("#66000000"),
            Color.parseColor("#00000000")
        )
        gradientDrawable.orientation = GradientDrawable.Orientation.BOTTOM_TOP
        ivLayer.background = gradientDrawable
    }
}
