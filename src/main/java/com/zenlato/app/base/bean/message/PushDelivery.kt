/*
 * Push delivery notice; type defaults to 500, and see, which starts false, is the only field that
 * can change.
 */
package com.zenlato.app.base.bean.message

data class PushDelivery(
    val refId: Int,
    val type: Int = 500,
    val title: String,
    val content: String,
    val img: String,
    var see: Boolean = false
)
