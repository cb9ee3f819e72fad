/*
 * Immutable data class wrapping one roomId string, compared and hashed by it.
 */
package com.zenlato.app.base.bean

data class VerifyFaceResult(
    val roomId: String
)
