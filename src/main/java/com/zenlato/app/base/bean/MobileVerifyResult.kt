/*
 * Wraps one verifyId; two results are equal when the ids match.
 */
package com.zenlato.app.base.bean

data class MobileVerifyResult(val verifyId: Long)
