/*
 * Runs with the result of a successful gift send. It passes the gift to giftParentLayout.loadGift
 * and enqueues it for SVGA playback when it has an icon. It then writes the returned coin balance
 * into the shared remain ref and the balance text. Finally it refreshes the user level and fan
 * level views through the activity's companion helpers, handing the nullable views over as given.
 */
package com.zenlato.app.module.media.live

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zenlato.app.base.bean.mine.GiftPresentResult
import com.zenlato.app.module.media.live.LiveWatchActivity.Companion.dealWithFanGrade
import com.zenlato.app.module.media.live.LiveWatchActivity.Companion.dealWithUserGrade
import com.zenlato.app.module.media.live.gift.GiftModel
import com.orhanobut.logger.Logger
import kotlin.jvm.internal.Ref

/**
 * 礼物赠送成功处理
 */
class GiftPresentHandler(
    private val giftModel: Ref.ObjectRef<GiftModel>,
    private val activity: LiveWatchActivity,
    private val model: GiftModel,
    private val remain: Ref.IntRef,
    private val tvVirtualMoney: TextView?,
    private val mUnlockLevel: AppCompatTextView?,
    private val mLockUserLevelLayout: LinearLayoutCompat?,
    private val ivUserLevel: ImageView?,
    private val mUserLevelProgress: LinearProgressIndicator?,
    private val mLiveFanLevelImg: AppCompatImageView?,
    private val mLiveFanLevel: AppCompatTextView?,
    private val tvJoinFanGroup: AppCompatTextView?
) : (GiftPresentResult) -> Unit {
    override fun invoke(it: GiftPresentResult) {
        //赠送礼物成功 播放礼物特效
        Logger.d("gift-test %s", "礼物[${giftModel.element?.giftName}]结算成功,${giftModel.element?.giftCount}")
        activity.giftParentLayout.loadGift(model)
        //播放svga礼物
        if (null != model.giftIcon) {
            // Emptiness is checked before the add, so message 0 is sent only when the queue was
            // empty and mSVGARunning is false; a non-empty queue gets no extra start message.
            val needStart = activity.mSVGAAnimList.isEmpty()
            activity.mSVGAAnimList.add(model)
            if (!activity.mSVGARunning && needStart) {
                activity.mSVGAHandler.sendEmptyMessage(0)
            }
        }
        //更新显示的余额
        remain.element = it.leftCoins
        tvVirtualMoney?.text = it.leftCoins.toString()
        //更新显示的用户等级
        dealWithUserGrade(
            mUnlockLevel,
            mLockUserLevelLayout,
            activity,
            ivUserLevel,
            mUserLevelProgress,
            it.userGrade,
            it.userGradeImg,
            it.currentExp,
            it.totalExp
        )
        //更新显示的用户粉丝等级
        dealWithFanGrade(
            mLiveFanLevelImg, mLiveFanLevel,
            tvJoinFanGroup, activity,
            it.fansGrade, it.fansBrandDesc, it.fansGradeImg
        )
    }
}
