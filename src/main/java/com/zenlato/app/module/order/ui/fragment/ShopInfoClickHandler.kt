/*
 * Opens ShopActivity from the fragment's context. The given ShopInfo is passed as the "shop_info"
 * extra, so ShopInfo must be a type putExtra accepts.
 */
package com.zenlato.app.module.order.ui.fragment

import android.content.Intent

import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.module.store.ui.ShopActivity

class ShopInfoClickHandler(
    private val fragment: OrderInfoFragment
) : (ShopInfo) -> Unit {
    override fun invoke(shopInfo: ShopInfo) {
        fragment.startActivity(
            Intent(
                fragment.requireContext(),
                ShopActivity::class.java
            ).putExtra("shop_info", shopInfo)
        )
    }

}
