package com.zenlato.app.module.media.live.gift.other

import com.zenlato.app.module.media.live.gift.GiftModel

/**
 * 礼物动画状态的监听器
 */
interface OnGiftAnimEndCallback {
    /**
     * 礼物动画播放完成后回调的方法
     *
     * @param position 礼物在集合或者数组中的索引
     * @param gift 礼物模型
     */
    fun onEnd(position: Int, gift: GiftModel?)
}
