package com.zenlato.app.module.media.live

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import com.android.common.lib.widget.CornerImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.getShapeDrawable
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.module.media.bean.RoomModel
import com.zenlato.app.module.media.live.explain.ExplainShowController
import com.zenlato.app.module.media.room.IMLVBLiveRoomListener
import com.zenlato.app.module.media.room.MLVBLiveRoom
import com.zenlato.app.module.media.room.commondef.LoginInfo
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Job

class LiveWatchActivity : AbstractLiveActivity() {
    val mLiveStore: TextView by lazy { findViewById(R.id.mLiveStore) }
    val mLiveStoreLayout: LinearLayoutCompat by lazy { findViewById(R.id.mLiveStoreLayout) }
    val ivNetDisconnect: ImageView by lazy { findViewById(R.id.ivNetDisconnect) }
    val tvLiveTitle: TextView by lazy { findViewById(R.id.tvLiveTitle) }
    val tvFollowLive: TextView by lazy { findViewById(R.id.tvFollowLive) }
    val mLiveAvatar: CircleImageView by lazy { findViewById(R.id.mLiveAvatar) }
    val mLiveUsername: TextView by lazy { findViewById(R.id.mLiveUsername) }
    val mLiveShare: ImageView by lazy { findViewById(R.id.mLiveShare) }
    val ivGiftIcon: ImageView by lazy { findViewById(R.id.ivGiftIcon) }
    val mAudienceInterceptorLayout: DoubleTapLayout by lazy { findViewById(R.id.mAudienceInterceptorLayout) }
    // 讲解卡片Stub
    val mExplainingViewStub: ViewStub by lazy { findViewById(R.id.mExplainingViewStub) }
    val mExplainingLayout: CardView by lazy { findViewById(R.id.mExplainingLayout) }
    val tvExplainingProductPrice: AppCompatTextView by lazy { findViewById(R.id.tvExplainingProductPrice) }
    val tvExplainingProductTitle: AppCompatTextView by lazy { findViewById(R.id.tvExplainingProductTitle) }
    val ivExplainingProductIcon: CornerImageView by lazy { findViewById(R.id.ivExplainingProductIcon) }


    // 关注Drawable
    val mUnFollowDrawable: GradientDrawable by lazy { GradientDrawable() }
    val mFollowDrawable: ShapeDrawable by lazy {
        getShapeDrawable(getCorner(13f), Color.parseColor("#66000000"))
    }

    /**
     * 关注对话框
     */
    private var mFollowDialog: BottomSheetDialog? = null
    private var productDialog: BottomSheetDialog? = null
    private var mGiftDialog: BottomSheetDialog? = null
    private var mChargeDialog: BottomSheetDialog? = null
    private var mPayDialog: BottomSheetDialog? = null
    private var mWarningDialog: BottomSheetDialog? = null
    private var mJoinLiveFanGroupSuccessDialog: Dialog? = null
    private var mJoinLiveFanGroupDialog: Dialog? = null
    private var mFanGradeInfoDialog: BottomSheetDialog? = null
    private var mLevelRuleDialog: BottomSheetDialog? = null

    private var mRetryJob: Job? = null

    private var isRoomClose = false
    private val mLVBLiveRoomListener = object : IMLVBLiveRoomListener {
    }
    // 腾讯直播
    private lateinit var mMLVBLiveRoom: MLVBLiveRoom

    private var enterRoomSuccess: Boolean = false


    /**
     * Dialogs still showing when the activity is destroyed would leak their windows, so each is
     * dismissed and its reference dropped. The retry job is cancelled first so it cannot reopen UI
     * on a dead activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRetryJob?.cancel()
        mRetryJob = null
        mFollowDialog?.dismiss()
        mFollowDialog = null
        productDialog?.dismiss()
        productDialog = null
        mGiftDialog?.dismiss()
        mGiftDialog = null
        mChargeDialog?.dismiss()
        mChargeDialog = null
        mPayDialog?.dismiss()
        mPayDialog = null
        mWarningDialog?.dismiss()
        mWarningDialog = null
        mJoinLiveFanGroupSuccessDialog?.dismiss()
        mJoinLiveFanGroupSuccessDialog = null
        mJoinLiveFanGroupDialog?.dismiss()
        mJoinLiveFanGroupDialog = null
        mFanGradeInfoDialog?.dismiss()
        mFanGradeInfoDialog = null
        mLevelRuleDialog?.dismiss()
        mLevelRuleDialog = null
        // Clears the state held by the shared ExplainShowController, so the next room starts
        // without this room's explaining card.
        ExplainShowController.get().clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both flags are added before super.onCreate, so the screen turns on and stays lit from
        // the first frame of the live view.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        getToolbarLayout().visibility = View.GONE
        // When the "room" extra is missing, the room id falls back to 0.
        setMLiveRoomId(intent.getLongExtra("room", 0))
        initDrawable()
        // 直播
        mMLVBLiveRoom = MLVBLiveRoom.sharedInstance(this)
        mMLVBLiveRoom.setListener(mLVBLiveRoomListener)
        // A double tap anywhere on the interceptor layout sends a praise.
        mAudienceInterceptorLayout.setOnDoubleTapCallback(object : DoubleTapLayout.OnDoubleTapCallback {
            override fun onDoubleTap() {
                praise()
            }
        })
        findViewById<View>(R.id.topNavClose).singleClick { exitRoom() }
        // 赠送
        ivGiftIcon.singleClick { requestGift({ showGiftDialog(it) }, { }) }
        // 分享
        mLiveShare.singleClick { shareLive() }
        findViewById<View>(R.id.mLiveMore).singleClick { showWarning() }
        // 团购
        tvGroupBookLayout.singleClick { if (getGroupInfo() != null) groupBook() }
        prepare()
        createObserver()
        // 初始化
        initMyLiveLikeCtl()
    }

    fun initDrawable() {
        val ivLayer = findViewById<View>(R.id.ivLayer)
        val gradientDrawable = getGradientDrawable(
            0f,
            Color.parseColor("#80000000"),
            Color.parseColor("#00000000")
        )
        gradientDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        ivLayer.background = gradientDrawable

        // One drawable instance backs both the coupon countdown and the group-buy badge, so a
        // change to its state shows on both.
        val shape = getShapeDrawable(getCorner(7f), Color.parseColor("#66000000"))
        tvCouponDownTime.background = shape
        tvGroupBook.background = shape

        tvLiveTitle.background = getShapeDrawable(getCorner(13f), Color.parseColor("#66000000"))

        // 关注
        tvFollowLive.background = mUnFollowDrawable
    }

    /**
     * 创建监听
     */
    fun createObserver() {
        // The login info is built once, from the MMKV values present when the observers are
        // created. Later edits to those keys are not seen by these callbacks.
        val loginInfo = LoginInfo().apply {
            // SDKAppID of the IM service
            sdkAppID = 0L
            userID = getDefaultMMKV()?.getString("im_id", "")
            userSig = getDefaultMMKV()?.getString("im_sign", "").toString()
            userName = getDefaultMMKV()?.getString("nickname", "")
            userAvatar = getDefaultMMKV()?.getString("avatar", "")
        }
        // The observer is bound to this activity's lifecycle. Every broadcast of a RoomModel
        // re-enters a room, which is how the screen jumps to a new live room.
        LiveEventBus.get("live_broadcast", RoomModel::class.java).observe(this) {
            // The close flag is recorded before branching. A closed room needs a fresh IM login
            // before entering; an open one enters directly.
            isRoomClose = it.isCloseRoom
            if (it.isCloseRoom) {
                mMLVBLiveRoom.login(loginInfo, object : IMLVBLiveRoomListener.LoginCallback {
                    override fun onSuccess() {
                        refreshEnterRoom(it, loginInfo)
                    }

                    // A login failure stops the flow and only shows the error. No room is entered.
                    override fun onError(errCode: Int, errInfo: String?) {
                        showError(errCode, errInfo)
                    }
                })
            } else {
                refreshEnterRoom(it, loginInfo)
            }
        }
        // 关闭直播间
        LiveEventBus.get("close_live").observe(this) {
            exitRoom()
        }
    }

    // 跳转新直播间
    fun refreshEnterRoom(roomModel: RoomModel, loginInfo: LoginInfo) {
        // The room id is passed as both of the first two arguments.
        mMLVBLiveRoom.enterRoom(
            roomModel.roomId,
            roomModel.roomId,
            getVideoView(),
            roomModel.roomUrl,
            object : IMLVBLiveRoomListener.EnterRoomCallback {
                override fun onSuccess() {
                    // The success flag is set before the custom enter message is sent and the
                    // success UI runs, so code reached from those calls already sees the room as
                    // entered.
                    enterRoomSuccess = true
                    sendEnterCustomMsg(loginInfo)
                    onEnterRoomSuccess(true)
                }

                override fun onError(errorCode: Int, errorInfo: String?) {
                    // The flag is reset on failure, so a failed jump to a new room does not leave
                    // the previous success recorded.
                    enterRoomSuccess = false
                    Logger.d("进入直播失败：$errorCode  info=$errorInfo")
                    showError(errorCode, errorInfo)
                }
            })
    }
}
