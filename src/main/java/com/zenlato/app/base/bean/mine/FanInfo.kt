package com.zenlato.app.base.bean.mine

import java.io.Serializable

// userId	粉丝用户ID
//nickname	用户昵称
//img	用户头像图片
//mutual	0:单项 1:双向 3:已关注
//firend	是否好友，true是
//relationtime	用户关系成立时间
data class FanInfo(
    var firend: Boolean,
    val img: String,
    var mutual: Int,
    val nickname: String,
    val relationtime: String,
    val userId: Long,
    var isSelf: Boolean = false
):Serializable {
    /**
     * This replaces the generated toString, so firend, mutual and isSelf never appear in the
     * output.
     */
    override fun toString(): String {
        return "FanInfo(img='$img', nickname='$nickname', relationtime='$relationtime', userId=$userId)"
    }
}
