/*
 * Reacts to a chosen gift: checks the shared coin balance, toggles the send button, and stores an
 * affordable gift model in the shared reference.
 */
package com.zenlato.app.module.media.live

import androidx.appcompat.widget.AppCompatTextView

import com.zenlato.app.base.bean.media.LiveGift
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.module.media.live.adapter.GiftParentAdapter
import com.zenlato.app.module.media.live.gift.GiftModel

import kotlin.jvm.internal.Ref

class GiftListSendCallback(
    private val remain: Ref.IntRef,
    private val btnSendGift: AppCompatTextView?,
    private val giftModel: Ref.ObjectRef<GiftModel>,
    private val activity: LiveWatchActivity
) : GiftParentAdapter.OnLiveGiftCallback {
    override fun sendGift(liveGift: LiveGift) {
        if (remain.element <= 0) {
            btnSendGift?.isEnabled = false
            showToast("禾禾币不足，请先充值")
        } else {
            // Integer division floors the affordable count: 25 coins at 10 each gives 2, while 5
            // coins gives 0 and takes the insufficient branch.
            val count = remain.element / liveGift.needCoin
            if (count <= 0) {
                btnSendGift?.isEnabled = false
                showToast("禾禾币不足，请先充值")
            } else {
                btnSendGift?.isEnabled = true
                // Writes through the shared ref so the caller sees the new model, capped at count.
                this.giftModel.element = activity.initGiftModel(liveGift)
                this.giftModel.element?.setLimit(count)
            }
        }
    }
}
