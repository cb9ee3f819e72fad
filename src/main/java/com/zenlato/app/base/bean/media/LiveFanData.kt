/*
 * Holds one page of a fan list: the paging numbers, the total count, and each listed fan's grades,
 * images and brand text.
 */
package com.zenlato.app.base.bean.media

/**
 * 全部粉絲
 */
data class LiveFanData(
    val page: Int,
    val pageSize: Int,
    val total: Int,
    val data: List<LiveFan>,
) {
    data class LiveFan(
        val fansBrandDesc: String,
        val fansGrade: Int,
        val fansGradeImg: String,
        val img: String,
        val name: String,
        val userGrade: Int,
        val userGradeImg: String,
        val userId: Int,
    )
}
