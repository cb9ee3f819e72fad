/*
 * Like PushVideoPraise plus content; type defaults to 203, mutable see starts false.
 */
package com.zenlato.app.base.bean.message

data class PushVideoShare(
    val type:Int = 203,
    val title:String,
    val img:String,
    val createTime:String,
    val vodId:Long,
    val vodImg:String,
    val content:String,
    var see:Boolean =false
)
