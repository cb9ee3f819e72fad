/*
 * Callback contract for response outcomes; empty() is optional because it has a no-op default.
 */
package com.zenlato.app.base.base

interface OnResponseCallback<in T> {
    fun success(data: T)
    fun empty() {}
    fun error(msg: String, code: String)
}
