/*
 * Immutable data class holding one upload entry: its index, path, presigned upload URL and idVal.
 */
package com.zenlato.app.base.bean

data class ResponseCosResult(
  val index: Int,
  val path: String,
  val presignedUploadUrl: String,
  val idVal: Int
) {
  /**
   * Keeps the generated data-class layout but puts the two strings in single quotes.
   */
  override fun toString(): String {
    return "ResponseCosResult(index=$index, path='$path', presignedUploadUrl='$presignedUploadUrl', idVal=$idVal)"
  }
}
