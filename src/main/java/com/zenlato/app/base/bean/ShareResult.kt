/*
 * Immutable holder for share data: title, content, image, URL, refId and shareType.
 */
package com.zenlato.app.base.bean

data class ShareResult(
   val content: String,
   val img: String,
   val refId: Int,
   val shareType: Int,
   val title: String,
   val url: String
)
