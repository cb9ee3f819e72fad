/*
 * Wraps a ShopInfo consumer in a named function class that forwards each call unchanged to the
 * wrapped lambda.
 */
package com.zenlato.app.ui

import com.zenlato.app.base.bean.store.ShopInfo

class InitShopInfoCallback(
    private val block: (ShopInfo) -> Unit
) : (ShopInfo) -> Unit {
    override fun invoke(shopInfo: ShopInfo) {
        block(shopInfo)
    }
}
