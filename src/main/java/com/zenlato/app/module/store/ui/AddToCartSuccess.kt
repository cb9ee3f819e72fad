/*
 * Success callback that ignores the result, shows a confirmation toast and posts true on the
 * add_to_cart event channel.
 */
package com.zenlato.app.module.store.ui

import com.zenlato.app.base.ext.showToast
import com.jeremyliao.liveeventbus.LiveEventBus

class AddToCartSuccess {

    operator fun invoke(result: Any?) {
        showToast("添加购物车成功")
        LiveEventBus.get<Boolean>("add_to_cart").post(true)
    }

}
