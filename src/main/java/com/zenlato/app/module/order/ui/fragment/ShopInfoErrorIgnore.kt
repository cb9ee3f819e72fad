/*
 * Error handler that accepts a Throwable and ignores it.
 */
package com.zenlato.app.module.order.ui.fragment

val ShopInfoErrorIgnore ={it: Throwable ->
}
