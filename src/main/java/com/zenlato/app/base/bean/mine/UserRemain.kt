/*
 * Holds a single coin count as an immutable value.
 */
package com.zenlato.app.base.bean.mine

data class UserRemain(
    val coins: Int
)
