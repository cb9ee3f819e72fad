/*
 * Response envelope carrying a server code, message and payload; it counts as success only when
 * the code equals BASE_COMMON_0000.
 */
package com.zenlato.app.base.base

data class BaseResult<out T>(val code: String, val msg: String, val data: T) {

    fun isSuccess(): Boolean {
        return code == "BASE_COMMON_0000"
    }

    override fun toString(): String {
        return "BaseResult(code='$code', msg='$msg', data=$data)"
    }
}
