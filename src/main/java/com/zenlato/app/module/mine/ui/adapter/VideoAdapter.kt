/*
 * Binds MyVideo grid cells: a count with a leading icon, the cover image and a dark gradient
 * overlay. The constructor values decide which count is shown. Play count is shown for isSelf 1
 * with index 0, and favourite count otherwise. Only the more button is registered for child
 * clicks.
 */
package com.zenlato.app.module.mine.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.entity.MyVideo
import com.zenlato.app.base.ext.generateVideoCoverImagePath
import com.zenlato.app.base.ext.getGradientDrawable
import com.prinoza.hhw.android.R

class VideoAdapter(val index: Int, val isSelf: Int) :
    BaseQuickAdapter<MyVideo, BaseViewHolder>(R.layout.myvideo_item) {
    init {
        addChildClickViewIds(R.id.ivVideoMore)
    }

    override fun convert(holder: BaseViewHolder, item: MyVideo) {
        // There are three cases. isSelf 1 with index 0 shows the play count and the appeal label.
        // isSelf 1 with any other index, or any other isSelf, shows favourites and hides the more
        // button. Both values are fixed per adapter, so every row takes the same branch and hidden
        // views need no reset.
        if(isSelf == 1) {
            if (index == 0) {
                val textView = holder.getView<TextView>(R.id.tvVideoPlayCount)
                textView.text = item.showCount.toString()
                val drawable = ContextCompat.getDrawable(context, R.drawable.video_play_amount)
                // setCompoundDrawables draws nothing until bounds are set, so the drawable's
                // intrinsic size is applied first.
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                textView.setCompoundDrawables(drawable, null, null, null)

                val tvAppeal = holder.getView<AppCompatTextView>(R.id.tvAppeal)
                // This is set both ways on every bind because status varies per item in recycled
                // rows. Any status other than 1 shows the label.
                tvAppeal.visibility = if (item.status != 1) View.VISIBLE else View.GONE
            } else {
                holder.getView<ImageView>(R.id.ivVideoMore).visibility = View.GONE
                val textView = holder.getView<TextView>(R.id.tvVideoPlayCount)
                textView.text = item.favoriteCount.toString()
                val drawable = ContextCompat.getDrawable(context, R.drawable.video_heart)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                textView.setCompoundDrawables(drawable, null, null, null)
            }
        }else{
            holder.getView<ImageView>(R.id.ivVideoMore).visibility = View.GONE
            val textView = holder.getView<TextView>(R.id.tvVideoPlayCount)
            textView.text = item.favoriteCount.toString()
            val drawable = ContextCompat.getDrawable(context, R.drawable.video_heart)
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            textView.setCompoundDrawables(drawable, null, null, null)
        }
        val imageView = holder.getView<ImageView>(R.id.ivVideoCover)
        // Glide.with(imageView) ties the load to the view. The placeholder is also shown when the
        // load fails.
        Glide.with(imageView).load(generateVideoCoverImagePath(item.img))
            .placeholder(R.drawable.default_placeholder)
            .error(R.drawable.default_placeholder)
            .into(imageView)

        val ivLayer = holder.getView<View>(R.id.ivLayer)
        // A new drawable is built on each bind. BOTTOM_TOP runs its colours from the bottom edge
        // upward.
        ivLayer.background =
            getGradientDrawable(0f, Color.parseColor("#66000000"), Color.parseColor("#00000000")).also {
                it.orientation = GradientDrawable.Orientation.BOTTOM_TOP
            }

    }
}
