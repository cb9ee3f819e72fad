package com.zenlato.app.base.bean.media

/**
 * Only fansGradeImg and gradeImg are nullable, so every other field must be present when this is
 * built.
 */
data class JoinLiveFanGroup(
    val anchorId: Int,//主播ID
    val anchorImg: String,//主播头像
    val anchorName: String,//主播昵称
    val buttonTitle: String,//按钮文字
    val coins: Int,//我的余额
    val currentExp: Int,//当前亲密值
    val fansBrandDesc: String,//粉丝团品牌称号描述
    val fansBrandImg: String,//粉丝团品牌称号
    val fansGrade: Int,//粉丝团品等级
    val fansGradeImg: String?,//粉丝团等级图标
    val gradeImg: String?,
    val medalImg: String,//粉丝团勋章图片
    val ranking: Int,//主播排名
    val totalExp: Int,//总亲密值
    val type: Int,
    val userGrade: Int,//我的等级
    val userGradeImg: String,//我的等级图标
    val userId: Int,
    val userImg: String,
    val userName: String
)
