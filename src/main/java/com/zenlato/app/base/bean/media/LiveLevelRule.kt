package com.zenlato.app.base.bean.media

/**
 *返回数据:
 *currentExp : 当前用户经验
 *fansBrandDesc : 粉丝勋章
 *fansBrandImg : 粉丝勋章图片
 *fansCurrentExp : 粉丝团经验
 *fansTotalExp : 下一级所需经验
 *totalExp : 总当前剩余经验
 *userGrade : 用户等级
 *userGradeImg : 用户等级图片
 *userId : 用户id
 *userImg : 用户头像
 *userName : 用户昵称
 */
data class LiveLevelRule(
    val currentExp: Int,
    val fansBrandDesc: String,
    val fansBrandImg: String,
    val fansCurrentExp: Int,
    val fansGrade: Int,
    val fansGradeImg: String,
    val fansTotalExp: Int,
    val totalExp: Int,
    val userGrade: Int,
    val userGradeImg: String,
    val userId: Int,
    val userImg: String,
    val userName: String,
    val notPrivilegeList: List<Privilege>,
    val privilegeList: List<Privilege>
) {
    /**
     * A single privilege entry. The same type is used for both notPrivilegeList and privilegeList,
     * so whether a privilege is unlocked is given by which list holds it, not by any field here.
     */
    data class Privilege(
        val grade: Int,
        val gradePrivilegeDesc: String,
        val gradePrivilegeImg: String,
        val privilegeDesc: String,
        val privilegeImg: String,
        val type: Int
    )
}
