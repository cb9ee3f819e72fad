/*
 * Holds one bill entry with its amount, time, id, type and status codes.
 */
package com.zenlato.app.base.bean.mine

data class UserBill(
    val info: String,
    val money: Int,
    val createTime: String,
    val idVal: Long,
    /**
     * 账单类型
     */
    val type: Int,
    /**
     * 账单状态
     */
    val status: Int,
)
