/*
 * Delete failures are ignored because the handler body is empty.
 */
package com.zenlato.app.module.cart

class ConfirmDeleteErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {

    }
}
