/*
 * Describes one refund request: its amount, goods, shop, status and type codes, and a History list
 * of its processing steps. Both classes are Serializable, so a whole refund, history included, can
 * be written out and read back with Java serialization.
 */
package com.zenlato.app.base.bean.order

import java.io.Serializable

/**
 * Only refundNo and shopId have no defaults, so every construction must supply them; skuCount
 * defaults to 0 and every other field to null.
 */
data class RefundOfPaymentModel(
    var amount: Long? = null,
    var createtime: String? = null,
    var deliveryNo: String? = null,//物流單號
    var goodsTitle: String? = null,//商品名稱
    var history: List<History>? = null,
    var imgs: List<String>? = null,//退款憑證
    var payAmount: String? = null,//退款金額
    var reason: Int? = null,//退款原因
    var refundId: Long? = null,
    val refundNo: String,
    var remark: String? = null,
    val shopId: Int,
    var shopImg: String? = null,
    var shopTitle: String? = null,
    val skuCount: Int = 0,
    var skuId: String? = null,
    var skuImg: String? = null,
    var skuSpec: String? = null,
    var status: Int? = null,//退款状态
    var type: Int? = null, //退款类型
    var updatetime: String? = null,

    ) : Serializable {

    data class History(
        var createtime: String? = null,
        var historyId: Int? = null,
        var remark: String? = null,
        var trackNo: String? = null, //物流單號
        var type: Int? = null //处理机构
    ) : Serializable
}
