/*
 * Read-only user entry held in the praise and share wrapper lists.
 */
package com.zenlato.app.base.bean.message

data class User(
    val nickname:String,
    val userId:Long,
    val userImg:String,
    val refId:Int
)
