/*
 * Mutable video record where every field has a default, so it can be built with no arguments and
 * filled in afterward.
 */
package com.zenlato.app.base.entity

import java.io.Serializable

/**
 * Open so that MyVideo can extend it, and Serializable so it can be passed as a serialized value.
 */
open class HomeVideoData : Serializable {
    var commentCount = 0
    var img: String? = null
    var likeCount = 0
    var liveStatus = 0
    val roomId: Int? = null
    var shareCount = 0
    var title: String? = null
    var userId: Long = 0
    var userImg: String? = null
    var vodId: Long = 0
    var nickname: String = ""
    var playSign: String = ""
    var storeId: String = ""
    var status: Int? = 1
    val publictime: String = ""
}
