/*
 * Represents a category whose level defaults to 2, under a parentId.
 */
package com.zenlato.app.base.bean.store

data class LowClassify(
    val id: Long,
    var level: Int = 2,
    val parentId: Long,
    val name: String,
    val img: String //低级分类的图片
)
