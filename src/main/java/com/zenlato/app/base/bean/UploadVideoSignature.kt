/*
 * Wraps a single signature string as an immutable data class value.
 */
package com.zenlato.app.base.bean

data class UploadVideoSignature(
  val signature: String
)
