/*
 * Represents a category whose level defaults to 1, linked to a parentId.
 */
package com.zenlato.app.base.bean.store

data class MiddleClassify(
    val id: Long,
    var level: Int = 1,
    val name: String,
    val parentId: Long
)
