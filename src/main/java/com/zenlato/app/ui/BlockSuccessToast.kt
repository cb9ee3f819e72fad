/*
 * Singleton function object that, when invoked, shows one fixed toast message confirming a block
 * succeeded.
 */
package com.zenlato.app.ui

import com.zenlato.app.base.ext.showToast

object BlockSuccessToast : () -> Unit {
    override fun invoke() {
        showToast("拉黑成功")
    }
}
