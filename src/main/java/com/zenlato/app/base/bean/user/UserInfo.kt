/*
 * Profile record for one user, with social counts, identifiers and optional bindings, and a
 * mutable live flag.
 */
package com.zenlato.app.base.bean.user

data class UserInfo(
    val fansCount: Int,
    val followCount: Int,
    val gender: Int,
    val id: Long,
    val imId: String,
    val img: String?,
    val likeCount: Int,
    val mobile: String?,
    var living: Boolean,
    val nickname: String,
    val openId: String,
    val roomId: Long?,
    val shopId: Long?,
    val wechatBindId: Long?,
    val wechatName: String?
) {
    /**
     * The output leaves out living, wechatBindId and wechatName, and it quotes mobile, so a null
     * mobile prints as 'null' in quotes.
     */
    override fun toString(): String {
        return "UserInfo(fansCount=$fansCount, followCount=$followCount, gender=$gender, id=$id, imId='$imId', img=$img, likeCount=$likeCount, mobile='$mobile', nickname='$nickname', openId='$openId', roomId=$roomId, shopId=$shopId)"
    }
}
