/*
 * Immutable holder for a live-check result; only status and groupId are non-null.
 */
package com.zenlato.app.base.bean

data class CheckLiveResult(
        val liveCoverImg: String?,
        val liveId: Int? = null,
        val liveTitle: String? = null,
        val pushUrl: String? = null,
        val roomId: Int? = null,
        val status: Int,
        val groupId : String
)
