/*
 * Data class wrapping one Long vodId, compared and hashed by that value.
 */
package com.zenlato.app.base.bean

data class VideoId(
  val vodId: Long
)
