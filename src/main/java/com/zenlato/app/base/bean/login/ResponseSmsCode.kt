/*
 * Holds an SMS code reply whose printed form differs from the generated one.
 */
package com.zenlato.app.base.bean.login

data class ResponseSmsCode(
    val code: String,
    val codeId: Int,
    val expireSeconds: Int,
    val codeLen:Int
){
    /**
     * Leaves codeLen out of the output.
     */
    override fun toString(): String {
        return "ResponseSmsCode(code='$code', codeId=$codeId, expireSeconds=$expireSeconds)"
    }
}
