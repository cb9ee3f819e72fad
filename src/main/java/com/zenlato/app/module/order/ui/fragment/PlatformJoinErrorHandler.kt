/*
 * Supplies an error callback that discards any Throwable it receives.
 */
package com.zenlato.app.module.order.ui.fragment

val PlatformJoinErrorHandler: (Throwable) -> Unit = {
    // 错误统一静默忽略。
}
