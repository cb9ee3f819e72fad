/*
 * Callback with a single no-argument, no-result method, loadMore.
 */
package com.zenlato.app.base.inter

interface OnLoadMoreCallback {

    fun loadMore()
}
