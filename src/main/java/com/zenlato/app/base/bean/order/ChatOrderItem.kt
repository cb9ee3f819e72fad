/*
 * Immutable pair of name and number strings, both non-null.
 */
package com.zenlato.app.base.bean.order

data class ChatOrderItem(
        val name: String,
        val number: String
)
