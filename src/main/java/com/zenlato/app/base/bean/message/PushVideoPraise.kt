/*
 * Video-praise push record; type defaults to 202, and mutable see starts false.
 */
package com.zenlato.app.base.bean.message

data class PushVideoPraise(
    val type:Int = 202,
    val title:String,
    val img:String,
    val createTime:String,
    val vodId:Long,
    val vodImg:String,
    var see:Boolean =false
)
