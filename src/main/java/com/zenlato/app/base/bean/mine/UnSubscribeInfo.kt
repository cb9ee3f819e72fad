/*
 * Holds seven non-null strings: title and details pairs for notice, remind and affirm, plus
 * affirmStr.
 */
package com.zenlato.app.base.bean.mine

data class UnSubscribeInfo(
    val affirmDetails: String,
    val affirmStr: String,
    val affirmTitle: String,
    val noticeDetails: String,
    val noticeTitle: String,
    val remindDetails: String,
    val remindTitle: String
)
