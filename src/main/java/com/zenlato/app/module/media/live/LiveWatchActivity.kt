package com.zenlato.app.module.media.live

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.bean.EnterRoomResult
import com.zenlato.app.base.bean.FollowUserId
import com.zenlato.app.base.bean.media.LiveExplainGood1
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.module.media.TCFrequeControl
import com.zenlato.app.module.media.room.IMLVBLiveRoomListener
import com.zenlato.app.module.media.room.MLVBLiveRoom
import com.zenlato.app.module.media.room.commondef.LoginInfo
import com.prinoza.hhw.android.R
import com.orhanobut.logger.Logger
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

class LiveWatchActivity : AbstractLiveActivity() {

    private var dianzanDetector: DianzanDetector? = null

    private var enterRoomSuccess = false

    private var followFlag = false

    private var mChargeDialog: BottomSheetDialog? = null

    private var mExplainProductAdapter: BaseQuickAdapter<LiveExplainGood1, BaseViewHolder>? = null

    private var mFanGradeInfoDialog: BottomSheetDialog? = null

    private var mFollowDialog: BottomSheetDialog? = null

    private var mGiftDialog: BottomSheetDialog? = null

    private var mJoinLiveFanGroupDialog: Dialog? = null

    private var mJoinLiveFanGroupSuccessDialog: Dialog? = null

    private var mLevelRuleDialog: BottomSheetDialog? = null

    private var mPayDialog: BottomSheetDialog? = null

    private var mRetryJob: Job? = null

    private var mWarningDialog: BottomSheetDialog? = null

    private var productDialog: BottomSheetDialog? = null

    val mLiveStore by lazy { findViewById<TextView>(R.id.tvLiveStore) }

    val mLiveStoreLayout by lazy { findViewById<LinearLayoutCompat>(R.id.mLiveStoreLayout) }

    private val mLiveLike by lazy { findViewById<View>(R.id.mLiveLike) }

    private val ivNetDisconnect by lazy { findViewById<View>(R.id.iv_net_disconnect_warn) }

    private var isRoomClose = false


    private val tvFollowLive by lazy { findViewById<View>(R.id.tv_follow_live) }


    val tvLiveTitle by lazy { findViewById<TextView>(R.id.tvLiveTitle) }

    val mLiveAvatar by lazy { findViewById<CircleImageView>(R.id.mLiveAvatar) }

    val mLiveUsername by lazy { findViewById<TextView>(R.id.mLiveUsername) }

    private val mLiveShare by lazy { findViewById<View>(R.id.mLiveShare) }

    private val ivGiftIcon by lazy { findViewById<View>(R.id.iv_gift_icon) }


    private val mAudienceInterceptorLayout by lazy { findViewById<View>(R.id.mAudienceInterceptorLayout) }

    private val mExplainingViewStub by lazy { findViewById<View>(R.id.live_explaining_viewstub) }

    private val mExplainingLayout by lazy { findViewById<View>(R.id.explaining_layout) }

    private val tvExplainingProductPrice by lazy { findViewById<TextView>(R.id.tv_explaining_product_price) }

    private val tvExplainingProductTitle by lazy { findViewById<TextView>(R.id.tv_explaining_product_title) }

    private val ivExplainingProductIcon by lazy { findViewById<View>(R.id.iv_explaining_product_icon) }

    private val mAllProductList: List<LiveExplainGood1> = mutableListOf()

    private val mUnFollowDrawable by lazy { getDrawable(R.drawable.ic_live_unfollow) }
    private val mFollowDrawable by lazy { getDrawable(R.drawable.ic_live_followed) }
    private var mCurrentAudienceCount = AtomicInteger()

    /**
     * 点赞频率控制
     */
    private val mLikeFrequeControl = TCFrequeControl()


    protected lateinit var mMLVBLiveRoom: MLVBLiveRoom

    override fun initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().init()
    }


    private val keepDisconnectDuration = 0


    private val mLVBLiveRoomListener = object : IMLVBLiveRoomListener {

    }

    private var enterRoomResult: EnterRoomResult? = null
    fun initLiveRoom(result: EnterRoomResult) {
        addSafeTip(result.safetyTips)
        // Load the followed users from the local database, then apply them on the main thread
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
            val followUsers: List<FollowUserId> = AppApplication.roomClient.userDao.queryAllFollowUsers()
            // Views may only be touched on the main thread, so the result of the IO query is
            // handed back before it is applied.
            withContext(Dispatchers.Main) {
                initLiveRoomLambda5(this@LiveWatchActivity, followUsers)
            }

        }
        // This observer runs again on every change to the follow list, so the follow state stays
        // current after the one-time database load above; either path may finish first, and both
        // call the same handler.
        UserInfoLiveData.follow.observe(this) { followList ->
            initLiveRoomLambda5(this, followList)
        }
        val shopId = result.shopInfo?.shopId
        // A missing shop and a shopId of 0 are both treated as having no store, and the store
        // entry is hidden.
        if (shopId == null || shopId == 0L) {
            mLiveStoreLayout.visibility = View.GONE
        } else {
            mLiveStoreLayout.visibility = View.VISIBLE
            val goods = result.goods
            // A null or empty goods list shows "0" rather than leaving the previous text in place.
            if (goods != null && goods.isNotEmpty()) {
                mLiveStore.text = goods.size.toString()
            } else {
                mLiveStore.text = "0"
            }
        }

        val pusher = result.pusher
        // The default avatar is used both while the image loads and when it fails to load.
        Glide.with(this)
                .load(generateImgPath(pusher.img))
                .error(R.drawable.touxiang)
                .placeholder(R.drawable.touxiang)
                .into(mLiveAvatar)
        mLiveAvatar.singleClick { }
        mLiveUsername.text = pusher.nickname
        // compareAndSet only seeds the count when it is still 0, so a value already raised by live
        // room events is not overwritten by the snapshot from the enter-room result; a result with
        // userCount 0 leaves it at 0.
        mCurrentAudienceCount.compareAndSet(0, result.userCount)
        updateWatchCount(mCurrentAudienceCount.get())
        updateLikeCount(result.likeCount)

        tvLiveTitle.text = result.title
        groupInfo = result.groupInfo
        if (groupInfo != null) {
            // Both numbers are read through the nullable property again, so a change to groupInfo
            // between the check and this line would make String.format print null for %d.
            tvGroupBook.text = String.format("%d/%d", groupInfo?.joinedNum, groupInfo?.limitNum)
            tvGroupBookLayout.visibility = View.VISIBLE
        } else {
            tvGroupBookLayout.visibility = View.GONE
        }

        val couponInfo = result.couponInfo
        if (couponInfo != null) {
            tvCouponLayout.visibility = View.VISIBLE
            initCoupon(couponInfo)
        } else {
            tvCouponLayout.visibility = View.GONE
        }
        val loginInfo = this.loginInfo
        // Login has to succeed before entering the room; on failure enterRoomSuccess is reset to
        // false and the error is shown instead of entering.
        mMLVBLiveRoom.login(loginInfo, object : IMLVBLiveRoomListener.LoginCallback {
            override fun onError(errCode: Int, errInfo: String?) {
                Logger.d("登录失败 code=$errCode  info=$errInfo")
                enterRoomSuccess = false
                showError(errCode, errInfo)
            }

            override fun onSuccess() {
                // The loginInfo captured before login is passed on here, so entering the room uses
                // the same credentials that logged in, even if the property changes in the
                // meantime.
                enterLiveRoom(loginInfo)
            }

        })
    }

}
