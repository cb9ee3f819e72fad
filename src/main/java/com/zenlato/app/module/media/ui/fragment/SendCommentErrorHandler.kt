/*
 * A (Throwable) -> Unit function object whose invoke has an empty body.
 */
package com.zenlato.app.module.media.ui.fragment

/**
 * 发表评论错误处理
 */
internal class SendCommentErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable)  {
    }

}
