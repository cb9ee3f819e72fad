/*
 * Feeds a banner with ProductBanner items and picks a layout and holder for each item from its
 * imgType. Type 2 gives a video cover with a play button, type 3 a full image with a
 * rotate-to-fullscreen control, and any other value a plain image. getItemViewType supplies that
 * type, onCreateHolder inflates the matching holder, and onBindView loads the cover and wires the
 * clicks. Taps go to three optional callbacks set through the chained setters and the listener
 * setter. A callback that is not set makes its tap do nothing.
 */
package com.zenlato.app.module.store.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.singleClick
import com.prinoza.hhw.android.R
import com.tencent.rtmp.ui.TXCloudVideoView
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

/**
 * 继承BannerAdapter，指定数据实体类ProductBanner，根据 imgType 创建不同的 ViewHolder
 */
class MultipleBannerAdapter(
    var context: Context
) : BannerAdapter<ProductBanner, RecyclerView.ViewHolder>(
    null
) {

    /**
     * Only the rotate control of type-3 items calls this listener.
     */
    private var mOnBannerItemChildClickListener: OnBannerItemChildClickListener? = null

    // 点击回调
    private var onBannerClick: ((Int) -> Unit)? = null
    private var onVideoClick: ((Int) -> Unit)? = null

    /**
     * viewType is the item's imgType. For example, 2 inflates banner_video into a VideoHolder,
     * while 0, 1 or any unknown value falls back to the plain image holder.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when (viewType) {
            2 -> {
                // 创建 Video 类型的 ViewHolder
                val itemView = BannerUtils.getView(parent, R.layout.banner_video)
                VideoHolder(itemView)
            }

            3 -> {
                // 创建 3D 图片类型的 ViewHolder
                val itemView = BannerUtils.getView(parent, R.layout.banner_3d_image)
                Image3DHolder(itemView)
            }

            else -> {
                val itemView = BannerUtils.getView(parent, R.layout.banner_image)
                ImageHolder(itemView)
            }
        }
        return holder;
    }

    /**
     * The banner position is mapped through getRealPosition to an index into mDatas before imgType
     * is read.
     */
    override fun getItemViewType(position: Int): Int {
        return mDatas[getRealPosition(position)].imgType
    }

    /**
     * The branches are chosen by holder class, so each holder looks up only its own views. Every
     * branch reloads the cover and reassigns its click listeners because holders are reused across
     * items.
     */
    override fun onBindView(
        holder: RecyclerView.ViewHolder,
        data: ProductBanner?,
        position: Int,
        size: Int
    ) {
        if (holder is VideoHolder) {
            val videoView: TXCloudVideoView = holder.mItemView.findViewById(R.id.mVideoView)
            val videoCover: ImageView = holder.mItemView.findViewById(R.id.ivVideoCover)
            val play: ImageView = holder.mItemView.findViewById(R.id.ivPlay)
            // 设置视频封面
            val imgPath: String? = generateImgPath(data?.coverImg)
            // The cover goes into the ImageView above the video view. The default placeholder
            // shows while loading and when loading fails.
            Glide.with(videoCover)
                .load(imgPath)
                .error(R.drawable.default_placeholder)
                .placeholder(R.drawable.default_placeholder).into(videoCover)
            // 设置点击事件
            holder.mItemView.singleClick {
                onBannerClick?.invoke(position)
            }

            // The play button has its own callback, separate from the whole-item tap, and reports
            // the same position.
            play.singleClick {
                onVideoClick?.invoke(position)
            }
        }

        if (holder is ImageHolder) {
            val imageView: ImageView =
                holder.mItemView.findViewById(R.id.mBannerImage)
            // 绑定图片 URL
            val imgPath: String? = generateImgPath(data?.coverImg)
            Glide.with(imageView)
                .load(imgPath)
                .error(R.drawable.default_placeholder)
                .placeholder(R.drawable.default_placeholder).into(imageView)
            // 设置点击事件
            holder.mItemView.singleClick {
                onBannerClick?.invoke(position)
            }
        }
        if (holder is Image3DHolder) {
            val imageView: ImageView =
                holder.mItemView.findViewById(R.id.mBannerImage)
            // 绑定图片 URL
            val imgPath: String? = generateImgPath(data?.coverImg)
            Glide.with(imageView)
                .load(imgPath)
                .error(R.drawable.default_placeholder)
                .placeholder(R.drawable.default_placeholder).into(imageView)
            // The rotate control is a child of the item view, so it gets its own listener as well
            // as the item-wide tap.
            val ivRotateToFullScreen: View =
                holder.mItemView.findViewById(R.id.ivRotateToFullScreen)
            // 设置点击事件
            ivRotateToFullScreen.singleClick {
                // The tapped view is passed with the position so the listener can tell which child
                // was pressed.
                mOnBannerItemChildClickListener?.onBannerItemChildClick(position, it)
            }
            // 设置点击事件
            holder.mItemView.singleClick {
                onBannerClick?.invoke(position)
            }
        }
    }

    /**
     * Returns this so the setters can be chained.
     */
    fun setOnBannerClick(onBannerClick: (Int) -> Unit): MultipleBannerAdapter {
        this.onBannerClick = onBannerClick
        return this
    }

    fun setOnVideoClick(onVideoClick: (Int) -> Unit): MultipleBannerAdapter {
        this.onVideoClick = onVideoClick
        return this
    }


    /**
     * 设置Banner子项点击事件回调
     */
    fun setOnBannerItemChildClickListener(listener: OnBannerItemChildClickListener) {
        mOnBannerItemChildClickListener = listener
    }

    companion object {
    }
}
