/*
 * Holds one goods item's SKU choices for the cart: its price range, total stock and the ProductSku
 * list.
 */
package com.zenlato.app.base.bean.order

import com.zenlato.app.base.bean.store.ProductSku

class ResponseCartSku {
    var allSkuStore = 0 //所有商品规格库存
        private set
    var goodsId: Long = 0 // 商品id
        private set
    /**
     * Reading goodsImg, goodsName or skuList before they are assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var goodsImg: String //商品图片
    lateinit var goodsName: String
    var highestPrice = 0 // 价格区间 [ (最低/最高价)	lowestPrice, highestPrice ]
        private set
    var lowestPrice = 0
        private set
    var oldPrice = 0 // 商品大于号价格
        private set

    lateinit var skuList: List<ProductSku>
}
