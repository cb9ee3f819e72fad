/*
 * Wraps a ShopInfo lambda as a function object that forwards each call unchanged.
 */
package com.zenlato.app.module.order.ui.fragment

import com.zenlato.app.base.bean.store.ShopInfo

class ShopInfoCallback(
    private val block:(ShopInfo)-> Unit
) : (ShopInfo) -> Unit {
    override fun invoke(shopInfo: ShopInfo) {
        block.invoke(shopInfo)
    }

}
