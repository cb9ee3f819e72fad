/*
 * Feeds a banner carousel from a list of BannerData: each page is inflated from the layout
 * resource passed in, and onBindView loads that entry's image with Glide into the page's
 * ImageView.
 */
package com.zenlato.app.module.media.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenlato.app.base.bean.store.StoreHomeInfo
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R
import com.youth.banner.adapter.BannerAdapter

class LiveBannerAdapter(private val mBannerList: List<StoreHomeInfo.BannerData>,val layoutRes:Int) :
    BannerAdapter<StoreHomeInfo.BannerData, LiveBannerAdapter.BannerHolder>(mBannerList) {

    override fun onBindView(
        holder: BannerHolder,
        data: StoreHomeInfo.BannerData,
        position: Int,
        size: Int
    ) {
        // major_banner stands in both while the image loads and after a failed load.
        Glide.with(holder.itemView).load(generateImgPath(data.img))
            .placeholder(R.drawable.major_banner)
            .error(R.drawable.major_banner)
            .into(holder.mBannerImageView)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerHolder {
        // The layout given as layoutRes must contain a view with id mBannerImageView, or the
        // holder's init cannot find it.
        return BannerHolder(
            LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        )
    }

    class BannerHolder(root: View) : RecyclerView.ViewHolder(root) {
        var mBannerImageView: ImageView

        init {
            mBannerImageView = root.findViewById(R.id.mBannerImageView)
        }
    }
}
