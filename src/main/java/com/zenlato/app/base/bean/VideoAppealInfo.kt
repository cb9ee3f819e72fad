/*
 * Appeal record where only downShelfExplain, downShelfReason and title may be null.
 */
package com.zenlato.app.base.bean

data class VideoAppealInfo(
  val downShelfExplain: String?,
  val downShelfReason: String?,
  val handleId: Int,
  val handleStatus: Int,
  val title: String?,
  val userAppeal: String,
  val vodId: Int
)
