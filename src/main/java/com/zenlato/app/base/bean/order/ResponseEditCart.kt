/*
 * Holds one cart line after an edit: its goods, chosen SKU, quantity, price and stock.
 */
package com.zenlato.app.base.bean.order

class ResponseEditCart {
    var createTime: String? = null
    var goodsId: Long = 0
    /**
     * Reading goodsName, skuImg or skuName before they are assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var goodsName: String
    var num = 0
    var skuId: Long = 0
        private set
    lateinit var skuImg: String
    lateinit var skuName: String
    var skuPrice = 0
        private set
    var skuStore = 0
        private set
}
