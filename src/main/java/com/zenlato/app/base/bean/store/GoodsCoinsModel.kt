/*
 * Describes one goods item and the SKUs it can be bought as.
 */
package com.zenlato.app.base.bean.store

data class GoodsCoinsModel(
    var goodsId: Int? = null,
    var skuList: List<SkuModel>? = null
) {
    /**
     * Every field is nullable and defaults to null.
     */
    data class SkuModel(
        var coins: Int? = null,
        var extra: Int? = null,
        var img: String? = null,
        var price: Long? = null,
        var skuId: Int? = null,
        var spec: String? = null
    )
}
