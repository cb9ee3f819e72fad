package com.zenlato.app.module.order.info.data

/**
 * 待评论
 */
object OrderCommentStatus : OrderStatus(3)
