/*
 * Like notice that reuses IMShareVideoMsg's user and video fields but overrides itemType to 102.
 */
package com.zenlato.app.base.bean.message

/**
 * 喜欢消息
 */
class IMPraiseMsg : IMShareVideoMsg() {

    override val itemType: Int get() {
        return Integer.parseInt("102")
    }
}
