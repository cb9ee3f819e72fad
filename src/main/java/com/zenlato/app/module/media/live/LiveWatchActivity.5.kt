package com.zenlato.app.module.media.live

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.media.LiveGift
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getShapeDrawable
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.module.media.live.adapter.GiftParentAdapter
import com.zenlato.app.module.media.live.gift.GiftModel
import com.zenlato.app.module.media.live.gift.other.OnGiftAnimEndCallback
import com.prinoza.hhw.android.R
import com.orhanobut.logger.Logger

/**
 * Hosts the gift bottom sheet shown to viewers. The sheet is rebuilt on every showGiftListPopup
 * call.
 */
class LiveWatchActivity : AbstractLiveActivity() {

    @JvmField
    var mGiftDialog: BottomSheetDialog? = null

    fun showGiftListPopup(data: List<List<LiveGift>>) {
        // Level 0, negative or null counts as "no level": the unlock prompt shows and the level
        // icon and progress bar are hidden.
        fun dealWithUserGrade(
            mUnlockLevel: AppCompatTextView?,
            mLockLevelLayout: LinearLayoutCompat?,
            context: LiveWatchActivity,
            mUserLevelIcon: ImageView?,
            mUserLevelProgress: LinearProgressIndicator?,
            level: Int?,
            levelIcon: String?,
            progress: Int,
            max: Int,
        ) {
            if (level != null && level > 0) {
                mUnlockLevel?.visibility = View.GONE
                mLockLevelLayout?.visibility = View.VISIBLE
                // The non-null assertion means that, once a level is positive, the dialog layout
                // must contain ivUserLevel or this throws.
                Glide.with(context).load(generateImgPath(levelIcon)).into(mUserLevelIcon!!)
                mUserLevelIcon.visibility = View.VISIBLE
                mUserLevelProgress?.visibility = View.VISIBLE
                mUserLevelProgress?.max = max
                mUserLevelProgress?.progress = progress
            } else {
                mUnlockLevel?.visibility = View.VISIBLE
                mLockLevelLayout?.visibility = View.GONE
                mUserLevelProgress?.visibility = View.GONE
                mUserLevelIcon?.visibility = View.GONE
            }
        }

        // Fan level 0, negative or null shows the join-fan-group prompt instead of the fan badge.
        fun dealWithFanGrade(
            liveFanLevelImg: AppCompatImageView?,
            liveFanLevel: AppCompatTextView?,
            joinFanGroup: AppCompatTextView?,
            context: LiveWatchActivity,
            fanLevel: Int?,
            fanLevelName: String?,
            fanIcon: String?
        ) {

            if (fanLevel != null && fanLevel > 0) {
                liveFanLevelImg?.visibility = View.VISIBLE
                liveFanLevel?.visibility = View.VISIBLE
                liveFanLevel?.text = fanLevelName
                joinFanGroup?.visibility = View.GONE
                // The non-null assertion means a positive fan level requires mLiveFanLevelImg in
                // the layout.
                Glide.with(context).load(generateImgPath(fanIcon)).into(liveFanLevelImg!!)
            } else {
                liveFanLevelImg?.visibility = View.GONE
                liveFanLevel?.visibility = View.GONE
                joinFanGroup?.visibility = View.VISIBLE
            }

        }

        // Each call replaces mGiftDialog, so dismiss calls made through the field reach only the
        // most recent sheet.
        mGiftDialog = showBottomDialog(this, R.layout.popup_gift_list)
        // Stays 0 until requestRemainMoney or a settled gift reports a balance, so an early tap on
        // charge passes 0.
        var remain = 0
        val mData = arrayListOf<List<LiveGift>>()
        mData.addAll(data)
        val mViewDialog = mGiftDialog
        val mVirtualCurrency = mViewDialog?.findViewById<TextView>(R.id.tvVirtualMoney)
        val mGiftPager = mViewDialog?.findViewById<ViewPager2>(R.id.mGiftPager)
        val corner = getCorner(14f)
        val mGiftLayout = mViewDialog?.findViewById<LinearLayoutCompat>(R.id.mGiftLayout)
        mGiftLayout?.background =
            getShapeDrawable(
                floatArrayOf(corner, corner, corner, corner, 0f, 0f, 0f, 0f),
                Color.parseColor("#F01c1c1c")
            )
        val mChargeBtn = mViewDialog?.findViewById<TextView>(R.id.tvLiveCharge)
        // The gift sheet is dismissed before the charge popup opens, so the two are never stacked.
        mChargeBtn?.singleClick {
            mGiftDialog?.dismiss()
            showChargePopupWindow(remain)
        }
        val mSendBtn = mViewDialog?.findViewById<AppCompatTextView>(R.id.btnSendGift)
        val mJoinFan = mViewDialog?.findViewById<AppCompatTextView>(R.id.tvJoinFanGroup)
        val mUnlockLevel = mViewDialog?.findViewById<AppCompatTextView>(R.id.mUnlockLevel)
        val mLockLevelLayout =
            findViewById<TextView?>(com.zenlato.app.R.id.content)?.findViewById<LinearLayoutCompat>(R.id.mLockUserLevelLayout)
        val mUserLevelIcon = mViewDialog?.findViewById<ImageView>(R.id.ivUserLevel)
        val mUserLevelProgress = mViewDialog?.findViewById<LinearProgressIndicator>(R.id.mUserLevelProgress)
        mUnlockLevel?.singleClick {
            showLevelRule()
        }
        mUserLevelIcon?.singleClick {
            showLevelRule()
        }
        mUserLevelProgress?.singleClick {
            showLevelRule()
        }
        val mLiveFanLevelImg = mViewDialog?.findViewById<AppCompatImageView>(R.id.mLiveFanLevelImg)
        val mLiveFanLevel = mViewDialog?.findViewById<AppCompatTextView>(R.id.mLiveFanLevel)
        mJoinFan?.singleClick {
            // The join and fan-info actions treat only code 200 as success. Any other code shows
            // the server message, and the third lambda shows transport errors.
            launchWithNonResult1({
                requestJoinFanGroup(mLiveId).listener()
            }, {
                if (it?.code == 200) {
                    mGiftDialog?.dismiss()
                    showToast("加入成功")
                } else {
                    showToast(it?.msg)
                }
            }, {
                showToast(it?.errorMsg)
            }, true)
        }
        mLiveFanLevelImg?.singleClick {
            launchWithNonResult1({
                requestFanInfo(mLiveId).listener()
            }, {
                if (it?.code == 200) {
                    LiveFanDialog.newInstance(it.data).show(supportFragmentManager)
                } else {
                    showToast(it?.msg)
                }
            }, {
                showToast(it?.errorMsg)
            }, true)
        }
        mLiveFanLevel?.singleClick {
            launchWithNonResult1({
                requestFanInfo(mLiveId).listener()
            }, {
                if (it?.code == 200) {
                    LiveFanDialog.newInstance(it.data).show(supportFragmentManager)
                } else {
                    showToast(it?.msg)
                }
            }, {
                showToast(it?.errorMsg)
            }, true)
        }
        val giftIndicator = mViewDialog?.findViewById<LinearLayoutCompat>(R.id.mGiftIndicator)
        // The page count is fixed when the sheet is built. Later changes to data do not resize the
        // indicator row.
        val size = data.size
        // One layout params instance is shared by all page indicator views
        var layoutParams: LinearLayoutCompat.LayoutParams? = null
        if (data.isNotEmpty()) {
            for (index in data.indices) {
                val view = View(this)
                if (layoutParams == null) {
                    // 10 dp by 2 dp converted to pixels. For example, at density 3.0 each bar is
                    // 30 by 6 px.
                    layoutParams = LinearLayoutCompat.LayoutParams(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f,
                            this.resources.displayMetrics
                        ).toInt(),
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            2f,
                            this.resources.displayMetrics
                        ).toInt()
                    )
                }
                view.layoutParams = layoutParams
                val mStateShapeDrawable = StateListDrawable()
                mStateShapeDrawable.addState(
                    intArrayOf(-android.R.attr.state_enabled),
                    getIndicatorUnEnableStateShapeDrawable(index, data.size)
                )
                mStateShapeDrawable.addState(
                    intArrayOf(android.R.attr.state_enabled),
                    getIndicatorEnableStateShapeDrawable(index, data.size)
                )
                view.background = mStateShapeDrawable
                // Only the first bar starts enabled, which matches ViewPager2 opening on page 0.
                view.isEnabled = index == 0
                giftIndicator?.addView(view)
            }
        }
        var giftModel: GiftModel? = null
        val mAdapter = GiftParentAdapter()
        mAdapter.setOnLiveGiftCallback(object : OnLiveGiftCallback {
            override fun onClick(virtualCurrency: Int, gift: LiveGift) {
                // A zero or negative balance disables send. Otherwise send is re-enabled only if
                // it was disabled. The non-null assertion assumes btnSendGift exists.
                if (virtualCurrency <= 0) {
                    mSendBtn?.isEnabled = false
                } else if (!mSendBtn!!.isEnabled) {
                    mSendBtn.isEnabled = true
                }

                // Selecting a gift also refreshes remain, so the charge popup receives the balance
                // reported with the latest selection.
                remain = virtualCurrency
                // The selected gift replaces any earlier one, and send always uses the most recent
                // selection.
                giftModel = initGiftModel(gift)
            }
        })
        giftParentLayout.setOnGiftAnimEndCallback(object : OnGiftAnimEndCallback {

            override fun onEnd(index: Int, model: GiftModel) {
                Logger.d("gift-test %s", "onEnd：model=>${model}")
                // Both ids are compared as strings because the model stores the sender id through
                // string interpolation. When the animation for one of this user's own gifts ends,
                // its count resets to 1.
                if (model.sendUserId == defaultMMKV?.decodeLong("user_id").toString()) {
                    model.setGiftCount(1)
                }
            }

        })
        mSendBtn?.setOnClickListener {
            if (giftModel != null) {
                val model = giftModel!!
                // The model's limit is checked and decremented locally before the server call, so
                // repeated taps stop at zero without waiting for a response.
                if (model.limit <= 0) {
                    showToast("禾禾币不足，请先充值")
                    return@setOnClickListener
                }
                Logger.d("gift-test %s", "送出礼物${model.giftName},${model.giftCount}")
                model.setLimit(model.limit - 1)
                // One unit is sent per tap, whatever giftCount the model holds.
                giftSettle(
                    model.giftId,
                    model.giftName,
                    model.giftType,
                    model.giftIcon,
                    1,
                    model.actTime,
                    model.giftIconMini
                ) { result ->
                    remain = result.userCoin
                    // The server result overwrites the local balance and redraws both level areas,
                    // so local display state follows the settle response.
                    mVirtualCurrency?.text = result.userCoin.toString()
                    dealWithUserGrade(
                        mUnlockLevel,
                        mLockLevelLayout,
                        this@LiveWatchActivity,
                        mUserLevelIcon,
                        mUserLevelProgress,
                        result.nowLevel,
                        result.currentIcon,
                        result.value,
                        result.nextValue
                    )
                    dealWithFanGrade(
                        mLiveFanLevelImg,
                        mLiveFanLevel,
                        mJoinFan,
                        this@LiveWatchActivity,
                        result.fanLevel,
                        result.fanLevelName,
                        result.fanIcon
                    )
                }
            }
        }
        mGiftPager?.adapter = mAdapter
        mAdapter.addData(data)
        mGiftPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Positions outside the built indicator range are ignored. Otherwise exactly one
                // bar, the selected page, ends up enabled.
                if (position in 0 until size) {
                    giftIndicator?.getChildAt(position)?.isEnabled = true
                    for (index in 0 until size) {
                        if (index != position) {
                            giftIndicator?.getChildAt(index)?.isEnabled = false
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // Clearing the animation callback on dismiss stops later gift animations from touching
        // this sheet's views.
        mGiftDialog?.setOnDismissListener {
            mData.clear()
            giftParentLayout.setOnGiftAnimEndCallback(null)
        }
        // The sheet shows before the balance and level requests return, and those fields fill in
        // asynchronously. The failure lambdas are empty, so on error the layout's initial content
        // stays.
        mGiftDialog?.show()
        requestRemainMoney(
            {
                remain = it.userCoin
                mVirtualCurrency?.text = it.userCoin.toString()
            },
            {}
        )
        requestUserLevelInfo(
            {
                dealWithUserGrade(
                    mUnlockLevel,
                    mLockLevelLayout,
                    this@LiveWatchActivity,
                    mUserLevelIcon,
                    mUserLevelProgress,
                    it.nowLevel,
                    it.currentIcon,
                    it.value,
                    it.nextValue
                )
                dealWithFanGrade(
                    mLiveFanLevelImg,
                    mLiveFanLevel,
                    mJoinFan,
                    this@LiveWatchActivity,
                    it.fanLevel,
                    it.fanLevelName,
                    it.fanIcon
                )
            }, {})
    }

    /**
     * Builds the model for the current user sending one unit of gift. The user id, nickname and
     * avatar come from AppApplication.sp. If sp is null, the sender id becomes the string "null".
     */
    fun initGiftModel(gift: LiveGift): GiftModel {
        val sp = AppApplication.sp
        val userId = sp?.decodeLong("user_id")
        val userName = sp?.getString("nickname", "")
        val userAvatar = sp?.decodeString("avatar")
        return GiftModel().setGiftId(gift.id.toString())
            .setGiftName("送出" + gift.name).setGiftCount(1)
            .setGiftIcon(gift.giftIcon).setGiftPrice(gift.needCoin).setGiftType(gift.type)
            .setActTime(gift.actTime).setGiftIconMini(gift.giftIconMini).setSendUserId("$userId")
            .setSendUserName(userName).setSendUserPic(generateImgPath(userAvatar))
    }

    /**
     * Draws the disabled look of an indicator bar. The first and last bars get rounding on their
     * outer side only, and middle bars stay square.
     */
    fun getIndicatorUnEnableStateShapeDrawable(index: Int, count: Int): ShapeDrawable {
        return when (index) {
            // When count is 1, index 0 matches this branch first, so a single bar gets only the
            // first-bar rounding.
            0 -> getShapeDrawable(
                floatArrayOf(corner14, corner14, 0f, 0f, 0f, 0f, corner14, corner14),
                Color.parseColor("#33FFFFFF")
            )
            count - 1 -> getShapeDrawable(
                floatArrayOf(0f, 0f, corner14, corner14, corner14, corner14, 0f, 0f),
                Color.parseColor("#33FFFFFF")
            )
            else -> getShapeDrawable(0f, Color.parseColor("#33FFFFFF"))
        }
    }

    /**
     * Same shapes as the disabled variant with a more opaque fill, so the selected page stands
     * out. The single-page case again takes the index 0 branch.
     */
    fun getIndicatorEnableStateShapeDrawable(index: Int, count: Int): ShapeDrawable {
        return when (index) {
            0 -> getShapeDrawable(
                floatArrayOf(corner14, corner14, 0f, 0f, 0f, 0f, corner14, corner14),
                Color.parseColor("#4DFFFFFF")
            )
            count - 1 -> getShapeDrawable(
                floatArrayOf(0f, 0f, corner14, corner14, corner14, corner14, 0f, 0f),
                Color.parseColor("#4DFFFFFF")
            )
            else -> getShapeDrawable(0f, Color.parseColor("#4DFFFFFF"))
        }
    }

}
