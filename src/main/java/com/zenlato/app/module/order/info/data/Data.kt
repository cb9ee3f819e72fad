/*
 * Maps numeric codes to Chinese display labels for shipment tracking, refund reasons, refund
 * states and refund types. The tracking map and the refund-progress map are private to this file.
 */
package com.zenlato.app.module.order.info.data

/**
 * Shipment tracking labels keyed by code; the keys skip from 8 to 32 and then to 100.
 */
private val statusMap = mapOf(
    1 to "已下单",
    2 to "已打单",
    3 to "已揽收",
    4 to "网点发出",
    5 to "网点到达",
    6 to "派件",
    7 to "退件",
    8 to "问题件",
    32 to "签收",
    100 to "下单失败"
)

/**
 * Refund reason labels for codes 1 through 10, with 10 as the catch-all.
 */
val refundReasonDesc = mapOf(
    1 to "与商家协商一致/无理由退款",
    2 to "退运费",
    3 to "大小/尺寸/重量与商品描述不符",
    4 to "生产日期/保质期与商品描述不符",
    5 to "规格/产地/成分描述不服\t",
    6 to "商品腐烂变质死亡",
    7 to "少发/漏发",
    8 to "包装/商品破损",
    9 to "卖家发错货",
    10 to "其他"
)

/**
 * After-sales state labels, where 0 means no after-sales request exists.
 */
val refundStatusDesc = mapOf(
    0 to "未售后",
    1 to "售后中",
    2 to "售后成功",
    3 to "拒绝售后",
    4 to "关闭售后"
)

/**
 * Only two refund types exist: 1 is refund only, and 2 is return with refund.
 */
val refundTypeDesc = mapOf(
    1 to "仅退款",
    2 to "退款退货"
)


/**
 * 买家发起申请
20
1
买家修改申请
20
2
买家关闭申请
20
3
超时处理,此次申请关闭
20
4
等待卖家收货
20
5
已申请平台介入,请等待
20
6
卖家拒绝申请,待买家处理
30
1
卖家同意申请,正在退款中
30
2
卖家同意申请,待买家填写物流
30
3
1
卖家超时未处理，正在退款中
30
3
2
填写单号
30
4
卖家已收货，正在退款中
30
5
平台介入
40
1
平台判定-退款，正在退款中
40
1
2
平台判定-退货，待买家填写物流
40
2
平台判定-退款，正在退款中
40
3
平台判定-拒绝申请，判定理由：xxx
40
4
退款成功，钱款将原路返回
 */
private val refundStatusDescMap = mapOf(
    201 to "买家发起申请",
    202 to "买家修改申请",
    203 to "买家关闭申请",
    204 to "超时处理,此次申请关闭",
    205 to "等待卖家收货",
    206 to "已申请平台介入,请等待",
    301 to "卖家拒绝申请,待买家处理",
    3021 to "卖家同意申请,正在退款中",
    3022 to "卖家同意申请,待买家填写物流",
    3031 to "卖家超时未处理,正在退款中",
    3032 to "填写单号",
    304 to "卖家已收货,正在退款中",
    305 to "平台介入",
    4011 to "平台判定-退款,正在退款中",
    4012 to "平台判定-退货,待买家填写物流",
    402 to "平台判定-退款,正在退款中",
    403 to "平台判定-拒绝申请,判定理由：xxx",
    404 to "退款成功,钱款将原路返回"
)
