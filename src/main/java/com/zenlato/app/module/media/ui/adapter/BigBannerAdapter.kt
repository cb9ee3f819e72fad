/*
 * Supplies the pages of a large image banner carousel: the banner library calls onCreateHolder to
 * inflate adapter_big_banner for each page, then onBindView to load that page's image into the
 * holder's ImageView with Glide.
 */
package com.zenlato.app.module.media.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenlato.app.base.bean.store.StoreHomeInfoV2
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R
import com.youth.banner.adapter.BannerAdapter

class BigBannerAdapter(val list: List<StoreHomeInfoV2.ModuleData.BigBanner>, val width: Int, val height: Int) :
    BannerAdapter<StoreHomeInfoV2.ModuleData.BigBanner, BigBannerAdapter.BigViewHolder>(list) {

    override fun onBindView(
        holder: BigViewHolder,
        data: StoreHomeInfoV2.ModuleData.BigBanner,
        position: Int,
        size: Int
    ) {
        // The image path is built from data.img; major_banner is shown while the load runs and
        // again if it fails.
        Glide.with(holder.itemView).load(generateImgPath(data.img)).placeholder(R.drawable.major_banner)
            .error(R.drawable.major_banner).into(holder.mBigBannerView)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BigViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_big_banner, parent, false)
        return BigViewHolder(view)
    }

    /**
     * Looks up mBannerImageView once per inflated view, so each later bind reuses the same
     * ImageView.
     */
    class BigViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
        var mBigBannerView: ImageView
        init {
            mBigBannerView = root.findViewById(R.id.mBannerImageView)
        }
    }
}
