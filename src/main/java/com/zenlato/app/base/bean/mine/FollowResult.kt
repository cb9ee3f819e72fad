package com.zenlato.app.base.bean.mine

/**
 * Its comment lists only 0 and 1, while FanInfo's mutual also lists 3.
 */
data class FollowResult(
    val mutual: Int//	0:单项 1:双向
)
