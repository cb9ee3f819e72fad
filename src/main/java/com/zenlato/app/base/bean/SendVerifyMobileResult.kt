package com.zenlato.app.base.bean

/**
 *  描    述：发送验证码
 */
data class SendVerifyMobileResult(
   val code: String,
   val codeId: Int,
   val codeLen: Int,
   val expireSeconds: Int
)
