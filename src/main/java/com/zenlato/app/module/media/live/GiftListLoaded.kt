/*
 * Handles a loaded gift list: it logs, splits the gifts into pages of eight through formatData,
 * stamps each gift with its page's index and then shows the gift popup.
 */
package com.zenlato.app.module.media.live

import com.zenlato.app.base.bean.media.LiveGift
import com.orhanobut.logger.Logger

class GiftListLoaded(private val activity: LiveWatchActivity) : (List<LiveGift>) -> Unit {
    override fun invoke(giftList: List<LiveGift>) {
        Logger.d("礼物加载成功")
        val gifts = activity.formatData(giftList, 8)
        // The first page's gifts get pageIndex 0, the second page's get 1, and so on.
        gifts.forEachIndexed { index, mutableList ->
            mutableList.forEach {
                it.pageIndex = index
            }
        }
        activity.showGiftListPopup(gifts)
    }
}
