/*
 * Holds one delivery record with its number, carrier name, status texts and a list of the goods it
 * carries; every property is nullable and defaults to null, so missing fields stay null.
 */
package com.zenlato.app.base.bean.order

import java.util.ArrayList

data class LogisticsListModel(
    var deliveryId: String? = null,
    var deliveryNo: String? = null,
    var companyName: String? = null,
    var status: String? = null,
    var statusCN: String? = null,
    var goodsInfoList: ArrayList<GoodListModel>? = null,
) {
    data class GoodListModel(
        var goodsId: String? = null,
        var goodsImgs: String? = null,
        var goodsTitle: String? = null,
        var skuId: String? = null,
        var skuImg: String? = null,
        var skuSpec: String? = null
    )
}
