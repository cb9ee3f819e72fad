package com.zenlato.app.module.media.live

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zenlato.app.base.bean.media.LiveCoin
import com.zenlato.app.base.bean.media.LiveGift
import com.zenlato.app.base.bean.media.LiveLevelRule
import com.zenlato.app.base.bean.mine.GiftPresentResult
import com.zenlato.app.base.bean.mine.UserRemain
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showPayPopupWindow
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.module.media.live.adapter.LevelRuleAdapter
import com.zenlato.app.module.media.live.decoration.RuleDecoration
import com.prinoza.hhw.android.R
import com.orhanobut.logger.Logger

/**
 * Desc:
 * 直播间
 */
class LiveWatchActivity : AbstractLiveActivity() {

    private var mLevelRuleDialog: BottomSheetDialog? = null

    //支付弹窗
    private var mPayDialog: BottomSheetDialog? = null
    
    private var mChargeDialog: BottomSheetDialog? = null

    //举报弹窗
    private var mWarningDialog: BottomSheetDialog? = null


    fun showLevelRule(data: LiveLevelRule) {
        mLevelRuleDialog = showBottomDialog(this, R.layout.dialog_live_level_rule)

        // The dialog is shown before its views are looked up and filled in.
        mLevelRuleDialog?.show()
        val ruleListView = mLevelRuleDialog?.findViewById<RecyclerView>(R.id.mRuleListView)
        mLevelRuleDialog?.findViewById<ConstraintLayout>(R.id.mLevelRuleLayout)?.run {
            //圆角
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f, this@LiveWatchActivity.resources.displayMetrics
            )
            // Rounded 14dp background with a top-to-bottom gradient between the two colours.
            val drawable = getGradientDrawable(
                px, Color.parseColor("#FF2F3540"),
                Color.parseColor("#FF2C2E32")
            )
            drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
            background = drawable

        }

        mLevelRuleDialog?.findViewById<AppCompatImageView>(R.id.ivClose)
            ?.singleClick {
                mLevelRuleDialog?.dismiss()
                // The reference is cleared so a later call builds a fresh dialog.
                mLevelRuleDialog = null
            }

        val ivUserLevel = mLevelRuleDialog?.findViewById<AppCompatImageView>(R.id.ivUserLevel)

        Glide.with(this)
            .load(generateImgPath(data.userGradeImg))
            .into(ivUserLevel!!)
        mLevelRuleDialog?.findViewById<AppCompatTextView>(R.id.tvUserLevelDesc)
            ?.run {
                // Shows the coins still needed to reach the next grade, for example totalExp 500
                // and currentExp 320 gives 180.
                text = String.format("距离下一等级还需%d禾禾币", data.totalExp - data.currentExp)
            }

        val progressBar =
            mLevelRuleDialog?.findViewById<LinearProgressIndicator>(R.id.mUserLevelProgress)
        // Max is set before progress so the progress value is measured against the current
        // totalExp.
        progressBar?.max = data.totalExp
        progressBar?.progress = data.currentExp

        val noLevelTitle =
            mLevelRuleDialog?.findViewById<AppCompatTextView>(R.id.titleLevelDesc)
        val levelDesc = mLevelRuleDialog?.findViewById<AppCompatTextView>(R.id.tvUserLevelDesc)

        // A grade of zero or below hides the grade icon and description and shows the no-level
        // title instead.
        if (data.userGrade > 0) {
            noLevelTitle?.visibility = View.GONE

            ivUserLevel.visibility = View.VISIBLE
            levelDesc?.visibility = View.VISIBLE
        } else {
            noLevelTitle?.visibility = View.VISIBLE

            ivUserLevel.visibility = View.GONE
            levelDesc?.visibility = View.GONE
        }

        val liveLevelRuleAdapter = LevelRuleAdapter(this@LiveWatchActivity)
        ruleListView?.adapter = liveLevelRuleAdapter
        val rules = ArrayList<LiveLevelRule.Privilege>()
        // Earned privileges come first, followed by those not yet reached, and the decoration
        // levels keep the same order.
        rules.addAll(data.privilegeList)
        rules.addAll(data.notPrivilegeList)
        liveLevelRuleAdapter.addRules(rules)
        // levels holds one grade per rule in adapter order so RuleDecoration can compare each row
        // with the user's grade.
        val levels = ArrayList<Int>(rules.size)
        rules.forEach {
            levels.add(it.grade)
        }
        val decoration =
            RuleDecoration(this@LiveWatchActivity, data.userGrade, levels)
        ruleListView?.addItemDecoration(decoration)
    }

    fun requestRemainMoney(
        success: (UserRemain) -> Unit,
        failed: (String?) -> Unit
    ) {
        launchWithNonResult1({ liveViewModel.remainAsync() }, { success(it) }, { failed(it) }, false)
    }

    fun requestUserLevelInfo(
        success: (LiveLevelRule) -> Unit,
        failed: (String?) -> Unit
    ) {
        // mLiveRoomId must parse as an Int or toInt throws NumberFormatException.
        launchWithNonResult1({ liveViewModel.userLevelInfo(mLiveRoomId.toInt()) }, { success(it) }, { failed(it) }, false)
    }

    fun requestGift(success: (List<LiveGift>) -> Unit, failed: (String?) -> Unit) {
        launchWithNonResult1({ liveViewModel.giftListAsync() }, { success(it) }, { failed(it) }, false)
    }

    fun giftSettle(
        giftId: String, userId: String,
        giftNumber: Int, nickname: String,
        giftCount: Int, giftType: Int,
        giftName: String, success: (GiftPresentResult) -> Unit,
    ) {
        // Failures are ignored here, so success is the only callback the caller receives; only
        // giftCount and giftId reach the settle request.
        launchWithNonResult1({ liveViewModel.giftSettle(giftCount, giftId) }, { success(it) }, { }, false)
    }

    fun showChargePopupWindow(money: Int) {
        // The wallet balance is shown and the jewel balance hidden, so this popup only displays
        // the money amount.
        mChargeDialog = showBottomDialog(this, R.layout.popup_live_charge) {
            (mContentView.findViewById(R.id.tvWalletBalance) as AppCompatTextView?)
                ?.setVisibility(View.VISIBLE)
            (mContentView.findViewById(R.id.tvJewelBalance) as AppCompatTextView?)
                ?.setVisibility(View.GONE)
            mContentView.findViewById<AppCompatTextView>(R.id.tvBalance)?.run {
                text = money.toString()
            }
        }

    }

    fun requestCharge(success: (LiveCoin) -> Unit, failed: (String?) -> Unit) {
        launchWithNonResult1({ liveViewModel.chargeValueListAsync() }, { success(it) }, { failed(it) }, false)
    }

    /**
     * On failure the error callback receives the amount that was requested.
     */
    fun charge(chargeMoney: Int, success: () -> Unit, error: (Long) -> Unit) {
        mPayDialog = showPayPopupWindow(this, {
            // The charge request only runs from the pay dialog's confirm callback; the cancel
            // callback does nothing.
            launchWithNonResult1({ liveViewModel.liveCharge(chargeMoney, 1) }, {
                success()
            }, {
                error(chargeMoney.toLong())
            }, false)
        }, {
        })

        mPayDialog?.show()
    }

    /**
     * Splits a list into pages of at most length items; an empty list yields an empty result.
     */
    fun <T> formatData(list: List<T>, length: Int): List<List<T>> {
        val total = list.size
        // When total divides evenly by length there is no partial page; a zero length throws
        // ArithmeticException here.
        val isEmpty = total % length == 0
        // Example: 10 items with length 4 gives 2 full pages plus 1 partial, so pages is 3.
        val pages = total / length + if (isEmpty) 0 else 1
        Logger.d("充值面额数量：$pages")
        val pageArray = arrayListOf<List<T>>()
        // Only full pages are cut in the loop; the partial tail is added after it.
        val full = if (isEmpty) pages else pages - 1
        for (index in 0 until full) {
            val start = index * length
            val end = (index + 1) * length
            pageArray.add(list.subList(start, end))
        }

        if (!isEmpty) {
            val start = length * (pages - 1)
            // For 10 items and length 4 the tail runs from 8 to 10, so subList views of the input
            // are returned, not copies.
            val end = start + total % length
            pageArray.add(list.subList(start, end))
        }
        return pageArray
    }

    fun showWarning() {
        mWarningDialog = showBottomDialog(
            this@LiveWatchActivity,
            R.layout.popup_live_warning
        )
        val tvLiveWarn = mWarningDialog?.findViewById<TextView>(R.id.tvLiveWarn)
        tvLiveWarn?.singleClick {
            // The warning dialog is dismissed before the report screen opens, with this room as
            // refId and refType 1.
            mWarningDialog?.dismiss()
            startActivity(
                Intent(
                    this@LiveWatchActivity,
                    WarningActivity::class.java
                ).putExtra("refId", mLiveRoomId)
                    .putExtra("refType", 1)
            )
        }


        mWarningDialog?.show()
    }
}
