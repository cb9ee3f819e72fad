/*
 * Groups one goods ID with its list of coin SKU options.
 */
package com.zenlato.app.base.bean.media

data class LiveCoin(
    val goodsId: Long,
    val skuList: List<Coin>,
) {

    data class Coin(val coins: Int, val extra: Int, val img: String, val price: Int, val skuId: Long, val spec: String)
}
