package com.zenlato.app.base.bean

/**
 * 权限请求描述
 *
 * @param permission 权限
 * @param desc 描述
 * @param granted 是否已经授予
 * @param rational 请求状态
 *
 */
data class PermissionItem(
    val permission: String,
    val desc: String,
    var granted: Boolean,
    var rational: Int = 0
)
