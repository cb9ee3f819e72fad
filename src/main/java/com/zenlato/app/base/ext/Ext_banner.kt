/*
 * Sets up carousel banners tied to a fragment's view and routes taps on banner items to the
 * matching screen. The ext extension turns on auto-looping with a three-second interval, starting
 * from the middle page. The listener extension treats each clicked item as banner data and picks
 * an activity from its reference type.
 */
package com.zenlato.app.base.ext

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.zenlato.app.base.bean.store.StoreHomeInfo
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.module.media.live.LiveWatchActivity
import com.zenlato.app.module.media.ui.activity.PlayVideoActivity
import com.zenlato.app.module.media.ui.adapter.LiveBannerAdapter
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

fun <T, BA : BannerAdapter<T, LiveBannerAdapter.BannerHolder>> Banner<T, BA>.ext(fragment: Fragment) {
    // Binds looping to the view lifecycle rather than the fragment's own, because the fragment can
    // outlive its view.
    addBannerLifecycleObserver(fragment.viewLifecycleOwner)
    setLoopTime(3000L)
    // Uses the item count at call time, so with 10 items it opens on index 5, and with no items it
    // opens on 0.
    setCurrentItem(itemCount / 2)
    isAutoLoop(true)
}

fun LiveBannerAdapter.setOnBannerItemClickListener(context: Context) {
    // Each clicked object is cast to BannerData, so the adapter must hold only that type or the
    // cast throws.
    setOnBannerListener { obj, position ->
        obj as StoreHomeInfo.BannerData
        // Values 1, 4 and 5 open a product, a video or a live room, passing typeId as a Long extra
        // under different keys. Value 6 opens url in a web page, and any other value does nothing.
        when (obj.refType) {
            1 -> {
                context.startActivity(
                    Intent(
                        context,
                        ProductDetailActivity::class.java
                    ).putExtra("good_id", obj.typeId.toLong())
                )
            }
            4 -> {
                context.startActivity(
                    Intent(
                        context,
                        PlayVideoActivity::class.java
                    ).putExtra("video_id", obj.typeId.toLong())
                )
            }
            5 -> {
                context.startActivity(
                    Intent(context, LiveWatchActivity::class.java).putExtra(
                        "room",
                        obj.typeId.toLong()
                    )
                )
            }
            6 -> {
                context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", obj.url))
            }
            else -> {

            }
        }
    }
}
