/*
 * Opens the shop screen for a chosen shop, starting the activity from the given fragment.
 */
package com.zenlato.app.ui

import android.content.Intent
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.module.store.ui.ShopActivity

class OpenShopAction(private val fragment: MainRightFragment) : (ShopInfo) -> Unit {
    override fun invoke(shopInfo: ShopInfo) {
        val intent = Intent(fragment.mContext, ShopActivity::class.java)
        // The shop travels under the key shop_info, which the receiving screen must read with that
        // same key.
        intent.putExtra("shop_info", shopInfo)
        fragment.startActivity(intent)
    }
}
