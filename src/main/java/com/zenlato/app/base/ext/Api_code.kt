/*
 * Holds a fixed, read-only lookup from server error code strings to Chinese messages that describe
 * each failure. Codes fall into two families: BASE_COMMON_ codes cover request-level problems such
 * as parameters, timestamps, appId and signatures. APP_API_ codes cover feature areas such as SMS,
 * login, addresses, orders, products, shops, videos, refunds and live rooms.
 */
package com.zenlato.app.base.ext

/**
 * mapOf builds an immutable map that keeps insertion order. Looking up a code that is not listed
 * here gives null, so callers need their own fallback text.
 */
val codeMap = mapOf(
    "BASE_COMMON_0002" to "业务执行失败",
    "BASE_COMMON_0003" to "参数无效",
    "BASE_COMMON_0004" to "不支持的请求方法",
    "BASE_COMMON_0005" to "异常",
    "BASE_COMMON_0006" to "路径不存在",
    "BASE_COMMON_0007" to "requestId重复",
    "BASE_COMMON_0008" to "请求时间戳超时",
    "BASE_COMMON_0009" to "appId无效",
    "BASE_COMMON_0010" to "签名无效",
    "BASE_COMMON_0509" to "输入带有敏感词，请修改后提交",
    "APP_API_0005" to "非debug模式",
    "APP_API_0101" to "发送短信异常",
    "APP_API_0102" to "发送短信失败",
    "APP_API_0201" to "用户绑定微信失败",
    "APP_API_0202" to "用户refresh token无效：不存在或过期",
    "APP_API_0203" to "用户access 无效：不存在或过期",
    "APP_API_0204" to "用户状态锁定",
    "APP_API_0205" to "未登录，需要登录",
    "APP_API_0207" to "无权访问",
    "APP_API_0301" to "人脸核身失效",
    "APP_API_0302" to "人脸核身获取access token失败",
    "APP_API_0303" to "生成视频上传签名失败",
    "APP_API_0401" to "用户收货地址数量已达最大值",
    "APP_API_0402" to "未找到用户地址",
    "APP_API_0501" to "订单非可评论状态",
    "APP_API_0502" to "指定订单未找到",
    "APP_API_0503" to "订单非可支付状态",
    "APP_API_0504" to "商品库存不足",
    "APP_API_0601" to "指定商品未找到",
    "APP_API_0602" to "商品SKU信息不存在",
    "APP_API_0603" to "商品物流模版未找到",
    "APP_API_0701" to "指定店铺未找到",
    "APP_API_0801" to "指定视频未找到",
    "APP_API_0802" to "视频被下架",
    "APP_API_0803" to "指定的视频评论信息未找到或已删除",
    "APP_API_0901" to "退款申请记录未找到",
    "APP_API_0902" to "退款操作记录未找到",
    "APP_API_0903" to "取消退款失败: 未找到记录或状态已更改",
    "APP_API_0904" to "该售后状态不允许申请平台介入\t",
    "APP_API_1001" to "直播不存在",
    "APP_API_1002" to "房间不存在"
)
