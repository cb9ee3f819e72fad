/*
 * Shows the same short toast message on every call.
 */
package com.zenlato.app.module.order.ui.fragment

import com.blankj.utilcode.util.ToastUtils

suspend fun platformJoinFeedback(result: Any?) {
    ToastUtils.showShort("平台已收到您的申请，会尽快给您反馈。")
}
