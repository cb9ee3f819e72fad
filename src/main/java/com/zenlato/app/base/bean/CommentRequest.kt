/*
 * Mutable request body pairing an order id with a list of comments; every property is nullable and
 * defaults to null.
 */
package com.zenlato.app.base.bean

data class CommentRequest(
        var commentList: ArrayList<Comment>? = null,
        var orderId: String? = null
) {

    /**
     * Each entry names its own goodsId.
     */
    data class Comment(
            var deliveryScore: Long? = null,
            var describeScore: Long? = null,
            var serviceScore: Long? = null,
            var goodsId: String? = null,
            var imgs: List<String>? = null,
            var star: Long? = null,
            var text: String? = null
    )
}
