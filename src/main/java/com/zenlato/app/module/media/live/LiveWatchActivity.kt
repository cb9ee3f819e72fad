/*
 * Runs the viewer side of a live room: it asks the server to enter the room whose id came in the
 * "room" extra, fills the header, store, coupon and group-buy areas from the EnterRoomResult, then
 * logs in to MLVBLiveRoom and joins the room's stream and group. Room events come back through
 * mLVBLiveRoomListener, where custom JSON messages are dispatched on their "type" field to chat,
 * gift, like, audience-count, coupon, group-buy, explain and close handling. Each bottom sheet is
 * kept in a nullable field so onDestroy can dismiss it. Most actions read enterRoomResult, and
 * sending chat or leaving the SDK room depends on enterRoomSuccess. Leaving first tells the
 * server, then exits the SDK room and finishes.
 */
package com.zenlato.app.module.media.live

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.common.lib.widget.CornerImageView
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.bean.EnterRoomResult
import com.zenlato.app.base.bean.FollowUserId
import com.zenlato.app.base.bean.media.JoinLiveFanGroup
import com.zenlato.app.base.bean.media.LiveCoin
import com.zenlato.app.base.bean.media.LiveDiscount
import com.zenlato.app.base.bean.media.LiveExplainGood1
import com.zenlato.app.base.bean.media.LiveGift
import com.zenlato.app.base.bean.media.LiveLevelRule
import com.zenlato.app.base.bean.media.TCChatEntity
import com.zenlato.app.base.bean.mine.FollowResult
import com.zenlato.app.base.bean.mine.GiftPresentResult
import com.zenlato.app.base.bean.mine.UserRemain
import com.zenlato.app.base.bean.order.CartSettlementBody
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.ext.GiftMsg
import com.zenlato.app.base.ext.chatWithShop
import com.zenlato.app.base.ext.colorSpan
import com.zenlato.app.base.ext.countDown
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getCircleShapeDrawable
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.getShapeDrawable
import com.zenlato.app.base.ext.launchUI
import com.zenlato.app.base.ext.showAlertDialog
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.showPayPopupWindow
import com.zenlato.app.base.ext.showPopupWindow
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.share.ShareActivity
import com.zenlato.app.module.media.TCFrequeControl
import com.zenlato.app.module.media.TCSimpleUserInfo
import com.zenlato.app.module.media.bean.RoomModel
import com.zenlato.app.module.media.live.adapter.GiftParentAdapter
import com.zenlato.app.module.media.live.adapter.LevelRuleAdapter
import com.zenlato.app.module.media.live.adapter.LiveExplainAdapter
import com.zenlato.app.module.media.live.decoration.RuleDecoration
import com.zenlato.app.module.media.live.explain.ExplainShowController
import com.zenlato.app.module.media.live.explain.ExplainShowTask
import com.zenlato.app.module.media.live.gift.GiftModel
import com.zenlato.app.module.media.live.gift.other.OnGiftAnimEndCallback
import com.zenlato.app.module.media.room.IMLVBLiveRoomListener
import com.zenlato.app.module.media.room.MLVBLiveRoom
import com.zenlato.app.module.media.room.commondef.AnchorInfo
import com.zenlato.app.module.media.room.commondef.AudienceInfo
import com.zenlato.app.module.media.room.commondef.LoginInfo
import com.zenlato.app.module.order.ui.activity.PlaceOrderActivity
import com.zenlato.app.module.store.ui.ProductDetailActivity
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

// Viewer screen of a live room.
class LiveWatchActivity : AbstractLiveActivity() {

    /**
     * Static helpers that get their views as parameters, so a callback holding only those views
     * and the activity can call them. Every view parameter is nullable and is reached with ?.
     * except the level or fan image, which must be non-null whenever a grade is shown.
     */
    companion object {
        /**
         * Switches the gift sheet between the level display and the unlock hint. Any userGrade
         * above zero shows the level image, its layout and the progress bar. For example,
         * currentExp 30 with totalExp 100 fills 30% of the bar. A null or zero grade shows only
         * the unlock hint.
         */
        fun dealWithUserGrade(
            unlockLevel: AppCompatTextView?,
            lockUserLevelLayout: LinearLayoutCompat?,
            activity: LiveWatchActivity,
            userLevelImg: ImageView?,
            userLevelProgress: LinearProgressIndicator?,
            userGrade: Int?,
            userGradeImg: String?,
            currentExp: Int,
            totalExp: Int,
        ) {
            if (userGrade != null && userGrade > 0) {
                unlockLevel?.visibility = View.GONE
                lockUserLevelLayout?.visibility = View.VISIBLE
                // userLevelImg is a precondition in this branch: the !! throws before any
                // visibility change if the caller passed null.
                Glide.with(activity).load(generateImgPath(userGradeImg)).into(userLevelImg!!)
                userLevelImg.visibility = View.VISIBLE
                userLevelProgress?.visibility = View.VISIBLE
                // max is set before progress so the new progress is measured against this grade's
                // range and not clamped to the old maximum.
                userLevelProgress?.max = totalExp
                userLevelProgress?.progress = currentExp
            } else {
                // With no grade the level image and progress bar are hidden and only the unlock
                // prompt stays visible.
                unlockLevel?.visibility = View.VISIBLE
                lockUserLevelLayout?.visibility = View.GONE
                userLevelProgress?.visibility = View.GONE
                userLevelImg?.visibility = View.GONE
            }
        }

        /**
         * Switches between the fan badge and the join-fan-group prompt. A fansGrade above zero
         * shows the badge image and brand text and hides the join button. A null or zero grade
         * does the opposite.
         */
        fun dealWithFanGrade(
            fanLevelImg: AppCompatImageView?,
            fanLevel: AppCompatTextView?,
            joinFanGroup: AppCompatTextView?,
            activity: LiveWatchActivity,
            fansGrade: Int?,
            fansBrandDesc: String?,
            fansGradeImg: String?
        ) {

            if (fansGrade != null && fansGrade > 0) {
                fanLevelImg?.visibility = View.VISIBLE
                fanLevel?.visibility = View.VISIBLE
                fanLevel?.text = fansBrandDesc
                joinFanGroup?.visibility = View.GONE
                // fanLevelImg must be non-null when a fan grade is shown; the image is loaded
                // after the text so the text already changed if this throws.
                Glide.with(activity).load(generateImgPath(fansGradeImg)).into(fanLevelImg!!)
            } else {
                fanLevelImg?.visibility = View.GONE
                fanLevel?.visibility = View.GONE
                joinFanGroup?.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Header views are looked up on first access rather than at construction, when no layout is
     * set yet, and each lookup is then cached by lazy.
     */
    val mLiveStore: TextView by lazy { findViewById(R.id.mLiveStore) }
    val mLiveStoreLayout: LinearLayoutCompat by lazy { findViewById(R.id.mLiveStoreLayout) }
    val mLiveLike: TextView by lazy { findViewById(R.id.mLiveLike) }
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
    /**
     * The explaining card and its child views below are resolved lazily, so they are only searched
     * for when an explain message first needs them.
     */
    val mExplainingLayout: CardView by lazy { findViewById(R.id.mExplainingLayout) }

    /**
     * Searched inside mExplainingLayout rather than the window, so reading this first resolves the
     * card itself.
     */
    val tvExplainingProductPrice: AppCompatTextView by lazy {
        mExplainingLayout.findViewById(
            R.id.tvExplainingProductPrice
        )
    }
    val tvExplainingProductTitle: AppCompatTextView by lazy {
        mExplainingLayout.findViewById(
            R.id.tvExplainingProductTitle
        )
    }
    val ivExplainingProductIcon: CornerImageView by lazy {
        mExplainingLayout.findViewById(
            R.id.ivExplainingProductIcon
        )
    }

    // 商品列表
    val mAllProductList: MutableList<LiveExplainGood1> =
        mutableListOf()
    /**
     * productDialog is non-null only between showAllLiveProduct and the sheet's dismiss. Type 807
     * re-sorts mAllProductList only while the sheet is showing, and the product request refills it
     * whenever the sheet opens.
     */
    var productDialog: BottomSheetDialog? = null
    /**
     * Cleared together with productDialog on dismiss, so clicks and explain updates reach an
     * adapter only while its sheet is open.
     */
    var mExplainProductAdapter: BaseQuickAdapter<LiveExplainGood1, BaseViewHolder>? = null

    // 关注Drawable
    val mUnFollowDrawable: GradientDrawable by lazy(UnFollowDrawable)
    /**
     * Both follow drawables are built once on first use. updateFollowText swaps them on the follow
     * button by state, and initDrawable sets the unfollowed one.
     */
    val mFollowDrawable: ShapeDrawable by lazy(FollowDrawableFactory)

    /**
     * 关注对话框
     */
    var mFollowDialog: BottomSheetDialog? = null

    @JvmField
    var mGiftDialog: BottomSheetDialog? = null

    /**
     * Each dialog field keeps the last sheet of its kind; showing the sheet again replaces the
     * reference, and onDestroy dismisses and nulls every one of them.
     */
    var mChargeDialog: BottomSheetDialog? = null

    //支付弹窗
    var mPayDialog: BottomSheetDialog? = null

    //举报弹窗
    var mWarningDialog: BottomSheetDialog? = null

    /**
     * 加入直播间粉丝团成功弹窗展示
     */
    var mJoinLiveFanGroupSuccessDialog: Dialog? = null

    /**
     * 显示加入粉丝团信息
     */
    var mJoinLiveFanGroupDialog: Dialog? = null

    /**
     * 显示粉丝牌等级弹窗
     */
    var mFanGradeInfoDialog: BottomSheetDialog? = null

    /**
     * Set by showLevelRule(data) and nulled by its close icon or onDestroy.
     */
    var mLevelRuleDialog: BottomSheetDialog? = null

    /**
     * At most one reconnect coroutine is tracked: a new -2301 error cancels the previous job
     * before launching, and onDestroy cancels it too.
     */
    var mRetryJob: Job? = null
    /**
     * Set by prepare's success and nulled once the SDK room is left. Every later reader uses ?.
     * because it may still be loading or already cleared.
     */
    var enterRoomResult: EnterRoomResult? = null
    /**
     * Written only by updateFollowText. It gates the delayed follow prompt and is passed to the
     * close page as is_follow.
     */
    var followFlag: Boolean = false  //是否已经关注
    /**
     * True only after an SDK enterRoom success. onTextSend refuses to send while false, and
     * exitSdkRoom skips the SDK exit while false.
     */
    var enterRoomSuccess: Boolean = false //是否已经进入直播间

    /**
     * Mirrors isCloseRoom of the last live_broadcast event.
     */
    var isRoomClose = false

    /**
     * Viewer count shown in the header. initLiveRoom seeds it, a type 801 message adds one and an
     * audience exit removes one without going below zero.
     */
    var mCurrentAudienceCount: AtomicInteger = AtomicInteger(0)

    /**
     * 点赞频率控制
     */
    val mLikeFrequeControl: TCFrequeControl = TCFrequeControl()

    /**
     * Created in initMyLiveLikeCtl at the end of onCreate; praise must not run before that or the
     * lateinit read throws.
     */
    lateinit var dianzanDetector: DianzanDetector

    // 腾讯直播
    lateinit var mMLVBLiveRoom: MLVBLiveRoom

    //观众禁播退出超时时间 15分钟
    val keepDisconnectDuration = 15 * 60 * 1000

    /**
     * Single listener registered with MLVBLiveRoom in onCreate and removed after a successful SDK
     * exit. Several callbacks post to the UI with runOnUiThread because they touch views.
     */
    val mLVBLiveRoomListener: IMLVBLiveRoomListener = object : IMLVBLiveRoomListener {
        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            Logger.i("发生了错误：$errCode  errmsg=$errMsg")
            // Error codes drive the reconnect overlay and forced logout. Codes not matched below
            // are only logged.
            when (errCode) {
                -2301 -> {
                    // The previous retry is cancelled first so repeated errors never leave two
                    // countdowns running.
                    mRetryJob?.cancel()
                    mRetryJob = lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                    }) {
                        // Runs on the IO dispatcher; any exception is printed by the handler
                        // instead of reaching the default crash handling.
                        onErrorRetry()
                    } //重连接
                }
                -7 -> {
                    Logger.d("errCode:$errCode,errMsg:$errMsg")
                    // runOnUiThread posts to the main thread unless it is already on it, since the
                    // dialog needs the UI thread.
                    runOnUiThread { showForceOffline(errMsg) }
                }
                (2103) -> {//开始重连
                    runOnUiThread {
                        // The click listener is removed so the lost-connection image is not
                        // tappable while it shows.
                        ivNetDisconnect.setOnClickListener(null)
                        ivNetDisconnect.visibility = View.VISIBLE
                        ivNetDisconnect.setImageResource(R.drawable.zhubolikai)
                    }
                }

                (2004) -> {//播放恢复
                    runOnUiThread {
                        ivNetDisconnect.setOnClickListener(null)
                        ivNetDisconnect.visibility = View.GONE
                        // Hiding also resets the image, so the next 2103 shows the same drawable.
                        ivNetDisconnect.setImageResource(R.drawable.zhubolikai)
                    }
                }
                (2006) -> println("播放结束")
                (2001) -> println("链接成功")
                else -> Logger.d("errCode:$errCode,errMsg:$errMsg")
            }

        }

        override fun onWarning(warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
        }

        override fun onDebugLog(msg: String?) {
            // SDK debug output goes to logcat under a fixed tag.
            Log.i("TAG", "调试日志：$msg")
        }

        override fun onRoomDestroy(roomID: String?) {
            Logger.d("onRoomDestroy:$roomID")
        }

        override fun onAnchorEnter(anchorInfo: AnchorInfo?) {
            Logger.i("有新主播进房通知:${GsonUtils.toJson(anchorInfo)}")
        }

        override fun onAnchorExit(anchorInfo: AnchorInfo?) {
            Logger.i("有主播退房:${GsonUtils.toJson(anchorInfo)}")
        }

        override fun onAudienceEnter(audienceInfo: AudienceInfo) {
            Logger.d("onAudienceEnter")
            // Only the current user's own entry is handled. It is compared with the stored im_id,
            // so other viewers' SDK enter events are ignored here.
            if (audienceInfo.userID != defaultMMKV?.decodeString("im_id")) {//环信id不一致
                return
            }
            val entity = TCChatEntity()
            // The sender id is the stored numeric user id turned into text, matching the "uid"
            // strings other messages carry.
            entity.from = defaultMMKV?.decodeLong("user_id").toString()
            entity.senderName = defaultMMKV?.decodeString("nickname")
            entity.type = 1
            val userGrade = enterRoomResult?.userGrade ?: 0
            val fansGrade = enterRoomResult?.fansGrade ?: 0

            // With either grade above zero, the entry is shown with the badges through
            // notifyAudienceEnter. Otherwise it goes through notifyMsg as a plain type 1 entry.
            if (userGrade > 0 || fansGrade > 0) {
                entity.userGrade = userGrade
                entity.userGradeImg = enterRoomResult?.userGradeImg
                entity.fansGrade = fansGrade
                entity.fansGradeImg = enterRoomResult?.fansGradeImg
                entity.fansBrandDesc = enterRoomResult?.fansBrandDesc
                notifyAudienceEnter(entity)
            } else {//不显示等级
                notifyMsg(entity)
            }
        }

        override fun onAudienceExit(audienceInfo: AudienceInfo) {
            // Only the count changes on exit; the TCSimpleUserInfo built here is not read by
            // handleAudienceQuitMsg.
            handleAudienceQuitMsg(
                TCSimpleUserInfo(
                    audienceInfo.userID,
                    audienceInfo.userName,
                    audienceInfo.userAvatar
                )
            )
        }

        override fun onRequestJoinAnchor(anchorInfo: AnchorInfo?, reason: String?) {
            Logger.i("收到观众连麦")
        }

        override fun onKickoutJoinAnchor() {
            Logger.i("连麦观众被剔出")
        }

        override fun onRequestRoomPK(anchorInfo: AnchorInfo?) {
            Logger.i("跨房PK")
        }

        override fun onQuitRoomPK(anchorInfo: AnchorInfo?) {
            Logger.i("跨房PK断开")
        }

        @SuppressLint("LongLogTag")
        override fun onRecvRoomTextMsg(
            roomID: String?,
            userID: String?,
            userName: String?,
            userAvatar: String?,
            message: String?
        ) {
            // Logged before being handed to the custom-message path so both routes share one
            // parser.
            Logger.i("onRecvRoomTextMsg------------：$message")
            // members send their chat as room text messages ({"type":802,...}, see onTextSend)
            onRecvRoomCustomMsg(roomID, userID, userName, userAvatar, message)
        }

        @SuppressLint("SetTextI18n")
        override fun onRecvRoomCustomMsg(roomID: String?, userID: String?, userName: String?, userAvatar: String?, message: String?) {
            // Null or empty payloads are dropped before parsing; any other text that is not JSON
            // with an object "data" is dropped as well.
            if (message.isNullOrEmpty()) {
                return
            }
            Logger.d("${javaClass.name}-----onRecvRoomCustomMsg: $message")
            val jsonObject = try { JSONObject(message) } catch (e: Exception) { return }
            val type = jsonObject.optInt("type")
            val data: JSONObject = jsonObject.optJSONObject("data") ?: return
            val user = TCSimpleUserInfo(userID, userName, userAvatar)
            // Types not listed here are silently ignored, since the when has no else branch.
            when (type) {
                1 -> {//文本消息
                    // getString throws JSONException when the key is missing, so a type 1 message
                    // must carry uid and userName.
                    val uid = data.getString("uid")
                    val userName1 = data.getString("userName")
                    user.userid = uid
                    user.nickname = userName1
                    handleTextMsg(user, message)
                }
                801 -> {
                    // The increment comes first so the header shows the new count before
                    // onMemberEnter handles the entry.
                    updateWatchCount(mCurrentAudienceCount.incrementAndGet())
                    onMemberEnter(jsonObject, userName)//其他人进入
                }
                802 -> {//普通聊天消息
                    val uid = data.getString("uid")
                    val userName1 = data.getString("userName")
                    val entity = TCChatEntity().apply {
                        // The anchor id is read from the current enter result; before it loads
                        // this becomes the text "null".
                        anchorId = "${enterRoomResult?.pusher?.userId}"
                        from = uid
                        senderName = userName1
                        // Grade fields are optional: a missing one stops the remaining grade
                        // fields but keeps the entity, while uid, userName and content outside
                        // this block are required.
                        try {
                            userGrade = data.getInt("userGrade")
                            userGradeImg = data.getString("userGradeImg")
                            fansGrade = data.getInt("fansGrade")
                            fansBrandDesc = data.getString("fansBrandDesc")
                            fansGradeImg = data.getString("fansGradeImg")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        this.type = 0
                        content = data.getString("content")
                    }
                    notifyMsg(entity)
                }
                803 -> {
                    // Reads the same "data" object again and hands its JSON text to Gson to build
                    // a GiftMsg.
                    val jsonObject1 = jsonObject.getJSONObject(("data"))
                    val giftMsg = Gson().fromJson(jsonObject1.toString(), GiftMsg::class.java)
                    handleGiftMsg(user, giftMsg)
                }

                804//点赞
                -> {
                    // The whole data object goes to handlePraiseMsg together with the sender built
                    // from the callback's user fields.
                    handlePraiseMsg(user, data)
                }

                805
                -> {
                    // an unparsable count restarts from zero
                    var count = 0
                    try {
                        // The store badge text is the current goods count. It is parsed back, so
                        // "4" becomes "5"; text that is not a number restarts from 0 and shows
                        // "1".
                        count = mLiveStore.text.toString().trim().toInt()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    mLiveStore.text = (count + 1).toString()
                }

                601//直播通知
                -> {
                    // Group-buy updates run through launchUI, so updateGroupFromCustomMsg executes
                    // in a coroutine on the UI side.
                    launchUI({ updateGroupFromCustomMsg(data) })
                }
                602//主播商品抢购活动信息
                -> {
                    try {
                        // Both counts are required; if either is missing the update is skipped and
                        // the error is printed.
                        val joinedNum = data.getInt(("joinedNum"))
                        val limitNum = data.getInt(("limitNum"))
                        updateDiscount(joinedNum, limitNum)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                605//有优惠券
                -> {
                    val fromJson =
                        Gson().fromJson(data.toString(), EnterRoomResult.CouponInfo::class.java)
                    // The data object is mapped straight onto EnterRoomResult.CouponInfo, the same
                    // type initLiveRoom passes to initCoupon.
                    initCoupon(fromJson)
                }
                606//无优惠券了
                -> {
                    // Hides the coupon area; nothing else is reset.
                    tvCouponLayout.visibility = View.GONE
                }
                607//主播下播
                -> {
                    // The close type and remark come from this message, and the anchor fields from
                    // enterRoomResult, which is still set here.
                    val liveCloseInfo = Gson().fromJson(data.toString(), LiveClosedInfo::class.java)
                    startActivity(
                        Intent(this@LiveWatchActivity, LiveWatchCloseActivity::class.java)
                            .putExtra("user_id", enterRoomResult?.pusher?.userId)
                            .putExtra("nickname", enterRoomResult?.pusher?.nickname)
                            .putExtra("avatar", enterRoomResult?.pusher?.img)
                            .putExtra("is_follow", followFlag)
                            .putExtra("live_close_type", liveCloseInfo.closeType)
                            .putExtra("live_close_remark", liveCloseInfo.typeRemark)

                    )
                    // The watch screen finishes right after opening the close page, without
                    // exitRoom's server or SDK exit calls.
                    finish()
                }
                608//鉴黄直播间警告
                -> {
                    // Only the content string of the data object reaches onReceiveLiveWarn.
                    val content = jsonObject.getJSONObject(("data")).getString("content")
                    onReceiveLiveWarn(content)
                }
                807//推荐商品商品
                -> {
                    // All four fields are required; getLong and getString throw when a key is
                    // missing, so nothing below runs.
                    val goodsId = data.getLong(("goodsId"))
                    val goodsPrice = data.getLong(("goodsPrice"))
                    val img = data.getString(("img"))
                    val title = data.getString(("title"))
                    //如果商品清单已经展示，需要通知 进行更新
                    if (productDialog != null && productDialog!!.isShowing) {
                        // The list is rebuilt in a copy. The old explained good is unflagged, the
                        // newly explained good moves to the front, and the rest are re-sorted.
                        val tempData: MutableList<LiveExplainGood1> = mutableListOf()
                        tempData.addAll(mAllProductList)
                        mAllProductList.clear()
                        // Only the first good flagged isExplain is cleared, so at most one flag is
                        // expected in the list.
                        tempData.firstOrNull {
                            it.isExplain
                        }?.apply {
                            isExplain = false;
                        }
                        // If goodsId matches no good, explainingGood is null, nothing is put at
                        // the front and remove(null) changes nothing.
                        val explainingGood: LiveExplainGood1? =
                            tempData.firstOrNull { it.goodsId == goodsId }
                                .apply {
                                    this?.isExplain = true
                                }
                        explainingGood?.apply {
                            mAllProductList.add(this)
                        }
                        tempData.remove(explainingGood)
                        // The remaining goods are sorted with the comparator and then reversed.
                        // For example, with [A explained, B, C] and goodsId C, C goes first and A
                        // and B follow in reversed comparator order.
                        val sortedWith =
                            tempData.sortedWith(LiveExplainGoodSortNoComparator<LiveExplainGood1>()).asReversed()
                        mAllProductList.addAll(sortedWith)
                        mExplainProductAdapter?.setList(mAllProductList)
                    }
                    // The card show and hide actions are queued on the shared controller, with the
                    // activity held only through a WeakReference, so a queued task does not keep
                    // it in memory. This runs whether or not the product sheet is open.
                    ExplainShowController.get().submit(
                        ExplainShowTask(
                            title,
                            WeakReference(this@LiveWatchActivity),
                            ShowExplainProduct(
                                this@LiveWatchActivity,
                                goodsPrice,
                                img,
                                title
                            ),
                            HideExplainProduct(this@LiveWatchActivity)
                        )
                    )
                }
            }

        }
    }

    override fun initImmersionBar() {
        // The status bar is made transparent so the video can draw under it.
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    /**
     * Every stored sheet is dismissed and nulled so no dialog window stays attached to the
     * destroyed activity, and the retry job stops.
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
        // Pending explain tasks are dropped, since they point back at this screen.
        ExplainShowController.get().clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before super.onCreate so they apply from the first frame; they keep
        // the screen on while watching.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        // A missing "room" extra gives id 0, which prepare still sends to the server.
        mLiveRoomId = intent.getLongExtra("room", 0)
        initDrawable()
        // 直播
        mMLVBLiveRoom = MLVBLiveRoom.sharedInstance(this)
        // The listener is registered before prepare, so SDK events from the coming login and enter
        // are received.
        mMLVBLiveRoom.setListener(mLVBLiveRoomListener)
        // A double tap anywhere on the interceptor layout counts as one like.
        mAudienceInterceptorLayout.setOnDoubleTapCallback(object : DoubleTapLayout.OnDoubleTapCallback {
            override fun onDoubleTap() {
                praise()
            }
        })
        // The close button leaves with exitByUser true, so no close page is shown.
        findViewById<View>(R.id.topNavClose).singleClick { exitRoom() }
        // 赠送
        ivGiftIcon.singleClick { requestGift(GiftListLoaded(this), GiftLoadFailed) }
        // 分享
        mLiveShare.singleClick { shareLive() }
        // The more button opens the report sheet.
        findViewById<View>(R.id.mLiveMore).singleClick { showWarning() }
        // 团购
        tvGroupBookLayout.singleClick { if (groupInfo != null) groupBook() }
        // Loads the room from the server; initLiveRoom then logs in and joins the SDK room.
        prepare()
        // Observers are bound to this lifecycle, so they stop when the activity is destroyed.
        createObserver()
        // 初始化
        initMyLiveLikeCtl()
    }

    /**
     * Builds the code-made backgrounds: a dark-to-clear overlay, rounded translucent chips and the
     * unfollowed button look.
     */
    fun initDrawable() {
        val ivLayer = findViewById<View>(R.id.ivLayer)
        val gradientDrawable = getGradientDrawable(
            0f,
            Color.parseColor("#80000000"),
            Color.parseColor("#00000000")
        )
        // TOP_BOTTOM puts the #80000000 end at the top, fading to fully transparent at the bottom.
        gradientDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        ivLayer.background = gradientDrawable

        // One drawable instance backs both the coupon countdown and the group-buy chip.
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
        // Built once when the observers are created, so a login on a later event uses the stored
        // values read at this point.
        val loginInfo = LoginInfo().apply {
            // SDKAppID of the IM service
            sdkAppID = 0L
            userID = defaultMMKV?.getString("im_id", "")
            userSig = defaultMMKV?.getString("im_sign", "").toString()
            userName = defaultMMKV?.getString("nickname", "")
            userAvatar = defaultMMKV?.getString("avatar", "")
        }
        // When the event marks the room closed, the SDK login runs again before re-entering.
        // Otherwise the room is re-entered with the current login.
        LiveEventBus.get("live_broadcast", RoomModel::class.java).observe(this) {
            isRoomClose = it.isCloseRoom
            if (it.isCloseRoom) {
                // refreshEnterRoom only runs after this login succeeds; a failure shows the error
                // dialog instead.
                mMLVBLiveRoom.login(loginInfo, object : IMLVBLiveRoomListener.LoginCallback {
                    override fun onSuccess() {
                        refreshEnterRoom(it, loginInfo)
                    }

                    override fun onError(errCode: Int, errInfo: String?) {
                        showError(errCode, errInfo)
                    }
                })
            } else {
                refreshEnterRoom(it, loginInfo)
            }
        }
        // 关闭直播间
        LiveEventBus.get<Any>("close_live").observe(this) {
            // exitRoom with its default exitByUser = true, so no close page opens.
            exitRoom()
        }
    }

    // 跳转新直播间
    fun refreshEnterRoom(roomModel: RoomModel, loginInfo: LoginInfo) {
        // Another room is loaded as at the start, so its id and enter result replace this room's.
        if (roomModel.roomId != mLiveRoomId.toString()) {
            // The new id replaces mLiveRoomId before prepare reads it, so enter, login and SDK
            // join all run for the new room.
            mLiveRoomId = roomModel.roomId.toLong()
            // The return skips the direct SDK enter below, since prepare reaches it through
            // initLiveRoom.
            prepare()
            return
        }
        // The room's own IM group id is used, as in enterLiveRoom.
        mMLVBLiveRoom.enterRoom(
            roomModel.roomId,
            roomModel.groupId,
            videoView,
            roomModel.roomUrl,
            object : IMLVBLiveRoomListener.EnterRoomCallback {
                // On success the enter message is sent again, but the delayed follow prompt is not
                // shown again.
                override fun onSuccess() {
                    enterRoomSuccess = true
                    sendEnterCustomMsg(loginInfo)
                    // true makes onEnterRoomSuccess return at once, which skips the follow prompt.
                    onEnterRoomSuccess(true)
                }

                override fun onError(errorCode: Int, errorInfo: String?) {
                    enterRoomSuccess = false
                    Logger.d("进入直播失败：$errorCode  info=$errorInfo")
                    showError(errorCode, errorInfo)
                }
            })
    }

    /**
     * Asks the server to enter mLiveRoomId. Success stores the result and builds the room; failure
     * marks the room not entered and shows a blocking error.
     */
    override fun prepare() {
        launchWithNonResult1({ liveViewModel.enterLiveRoomAsync(mLiveRoomId)},
            onSuccess = {
                Logger.d("进入直播间成功-----------------")
                Logger.d("推流地址：liveroom：,enter:${it.pullUrl}")
                enterRoomResult = it
                initLiveRoom(it)
            },
            onError = {
                enterRoomSuccess = false
                if (it is ApiException && it.code == "APP_API_0306"){
                    // This server code gets fixed text; every other failure shows the exception's
                    // message.
                    showError(-1,"直播结束")
                }else{
                    showError(-1,it.message)
                }
            },
            true
        )
    }

    fun initLiveRoom(result: EnterRoomResult) {
        // Safety tips are added before any other room data is shown.
        addSafeTip(result.safetyTips)
        // Load the followed users from the local database, then apply them on the main thread
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
            // The local follow list is read on IO. Errors are swallowed by the empty handler,
            // leaving the button in its unfollowed look.
            val followUsers: List<FollowUserId> = AppApplication.roomClient.userDao.queryAllFollowUsers()
            withContext(Dispatchers.Main) {
                // Switches back to Main because FollowStatusUpdater changes the follow button.
                FollowStatusUpdater(this@LiveWatchActivity, followUsers).invoke()
            }

        }
        // Later follow changes anywhere in the app, including this screen's own follow calls,
        // reach the button through this observer.
        UserInfoLiveData.follow.observe(this) { followList ->
            FollowStatusUpdater(this, followList).invoke()
        }
        val shopId = result.shopInfo?.shopId
        // The store entry hides for a missing shop or shop id 0. For a shop with no goods list or
        // an empty one, it shows "0".
        if (shopId == null || shopId == 0L) {
            mLiveStoreLayout.visibility = View.GONE
        } else {
            mLiveStoreLayout.visibility = View.VISIBLE
            val goods = result.goods
            if (goods != null && goods.isNotEmpty()) {
                // The badge starts at the goods count, and type 805 messages later add one each.
                mLiveStore.text = goods.size.toString()
            } else {
                mLiveStore.text = "0"
            }
        }

        val pusher = result.pusher
        Glide.with(this)
                .load(generateImgPath(pusher.img))
                .error(R.drawable.touxiang)
                .placeholder(R.drawable.touxiang)
                .into(mLiveAvatar)
        // Tapping the anchor's avatar runs PusherClickListener with the anchor and this activity.
        mLiveAvatar.singleClick(onClick = PusherClickListener(pusher, this))
        mLiveUsername.text = pusher.nickname
        // The server's count is taken only while the counter is still 0. For example, userCount
        // 120 applies at 0 but not if an 801 message already raised it to 1.
        mCurrentAudienceCount.compareAndSet(0, result.userCount)
        updateWatchCount(mCurrentAudienceCount.get())
        // The server's like total is passed to updateLikeCount; praise calls the same method with
        // 1 per counted tap.
        updateLikeCount(result.likeCount)

        tvLiveTitle.text = result.title
        groupInfo = result.groupInfo
        if (groupInfo != null) {
            // Shown as "joined/limit", for example "3/10".
            tvGroupBook.text = String.format("%d/%d", groupInfo?.joinedNum, groupInfo?.limitNum)
            tvGroupBookLayout.visibility = View.VISIBLE
        } else {
            tvGroupBookLayout.visibility = View.GONE
        }

        val couponInfo = result.couponInfo
        // The coupon area shows only when the enter result carries a coupon.
        if (couponInfo != null) {
            tvCouponLayout.visibility = View.VISIBLE
            initCoupon(couponInfo)
        } else {
            tvCouponLayout.visibility = View.GONE
        }
        // The getter builds a new LoginInfo on each read; taking it once here passes the same
        // object to login and to the enter message.
        val loginInfo = this.loginInfo
        // The SDK login must finish before enterRoom; only its success continues to enterLiveRoom.
        mMLVBLiveRoom.login(loginInfo, object : IMLVBLiveRoomListener.LoginCallback {
            override fun onError(errCode: Int, errInfo: String?) {
                Logger.d("登录失败 code=$errCode  info=$errInfo")
                enterRoomSuccess = false
                showError(errCode, errInfo)
            }

            override fun onSuccess() {
                enterLiveRoom(loginInfo)
            }

        })
    }

    fun updateFollowStatus(it: List<FollowUserId>) {
        // The anchor counts as followed when any entry's userId equals the anchor's id; no match
        // passes null, which means not followed.
        val anchorId = it.firstOrNull { item-> item.userId == enterRoomResult?.pusher?.userId }
        updateFollowText(anchorId)
    }

    val loginInfo: LoginInfo
        get() {
            // Rebuilt from stored values on every read, so a changed nickname or avatar is picked
            // up on the next login.
            val loginInfo = LoginInfo()
            loginInfo.sdkAppID = 0L // Tencent IM SDKAppID
            loginInfo.userID = defaultMMKV?.getString("im_id","")
            loginInfo.userSig = defaultMMKV?.getString("im_sign","").toString()
            loginInfo.userName = defaultMMKV?.getString("nickname","")
            loginInfo.userAvatar = defaultMMKV?.getString("avatar","")
            return loginInfo
        }

    /**
     * 加入房间
     */
    fun enterLiveRoom(loginInfo: LoginInfo) {
        // Needs enterRoomResult for the group id and pull URL, so it runs only after prepare's
        // success. The room id is mLiveRoomId as text.
        mMLVBLiveRoom.enterRoom(mLiveRoomId.toString(),enterRoomResult?.groupId,videoView,enterRoomResult?.pullUrl,object : IMLVBLiveRoomListener.EnterRoomCallback {
            override fun onSuccess() {
                enterRoomSuccess = true
                // A successful enter hides any lost-connection image left from an earlier attempt.
                ivNetDisconnect.visibility = View.GONE
                Logger.d("进入直播成功")
                // The enter message is sent before onEnterRoomSuccess, so other viewers' counters
                // rise as soon as the SDK join succeeds.
                sendEnterCustomMsg(loginInfo)
                onEnterRoomSuccess()
            }

            override fun onError(errCode: Int, errInfo: String?) {
                enterRoomSuccess = false
                Logger.d("进入直播失败：$errCode  info=" + errInfo)
                showError(errCode,errInfo)
            }
        })
    }

    fun sendEnterCustomMsg(loginInfo:LoginInfo) {
        // Builds {"type":801,"data":{...}}. org.json drops a key whose value is null, so grades
        // missing from the enter result are simply absent.
        val cusMsgJson = JSONObject()
        cusMsgJson.put("type",801)
        val cusData = JSONObject()
        cusData.put("userName",loginInfo.userName)
        cusData.put("uid",defaultMMKV?.decodeLong("user_id"))
        cusData.put("userGrade",enterRoomResult?.userGrade)
        cusData.put("userGradeImg",enterRoomResult?.userGradeImg)
        cusData.put("fansGrade",enterRoomResult?.fansGrade)
        cusData.put("fansGradeImg",enterRoomResult?.fansGradeImg)
        cusData.put("fansBrandDesc",enterRoomResult?.fansBrandDesc)
        cusMsgJson.put("data",cusData)
        // Other viewers get this as a type 801 custom message, which raises their audience count.
        mMLVBLiveRoom.sendRoomCustomMsg("801",cusMsgJson.toString(),null)
    }

    /**
     * 进入直播间成功
     */
    fun onEnterRoomSuccess(back : Boolean = false) {
        // A re-enter passes true and returns here, so the follow prompt is offered only on the
        // first enter.
        if (back) return
        val shopId = enterRoomResult?.shopInfo?.shopId ?: 0L
        // The prompt is only for a shop anchor, shopId above 0, that the viewer is not already
        // following when this runs.
        if (!followFlag && shopId >0){
            //弹出关注店铺弹窗
            countDown({}, {
                // The prompt opens when countDown, started with 10, finishes; its other two
                // callbacks do nothing.
                showFollowDialog()
            }, {}, 10)
        }
    }

    //分享
    fun shareLive() {
        // The share page slides in from the bottom, and the leaving screen has no exit animation
        // (0).
        val options = ActivityOptionsCompat.makeCustomAnimation(
            this, R.anim.anim_popup_enter_from_bottom_to_top, 0)
        val intent = Intent(this, ShareActivity::class.java)
        // Shares this room as shareType 101, with room id 0 when the enter result is missing.
        intent.putExtra("refId",enterRoomResult?.roomId ?: 0L).putExtra("shareType",101)
        startActivity(intent,options.toBundle())
    }

    fun showGiftListPopup(data: List<List<LiveGift>>) {
        // Builds the gift sheet. Gift pages go into a ViewPager2 with one indicator segment per
        // page. Balance and level are loaded after the sheet is shown, and sending charges one
        // gift per tap.
        mGiftDialog = showBottomDialog(this, R.layout.popup_gift_list)
        // remain is shared by reference between the charge button, the gift-list callback, the
        // send handler and the balance callback; the charge button reads it at click time.
        val remain = Ref.IntRef()
        // A private copy of the pages, cleared when the sheet is dismissed.
        val mData = arrayListOf<List<LiveGift>>()
        mData.addAll(data)
        val mViewDialog = mGiftDialog
        val mVirtualCurrency = mViewDialog?.findViewById<TextView>(R.id.tvVirtualMoney)
        val mGiftPager = mViewDialog?.findViewById<ViewPager2>(R.id.mGiftPager)
        val corner = getCorner(14f)
        val mGiftLayout = mViewDialog?.findViewById<LinearLayoutCompat>(R.id.mGiftLayout)
        // Only the first four radii are non-zero, so the sheet is rounded on one side and square
        // on the other.
        mGiftLayout?.background =
            getShapeDrawable(
                floatArrayOf(corner, corner, corner, corner, 0f, 0f, 0f, 0f),
                Color.parseColor("#F01c1c1c")
            )
        val mChargeBtn = mViewDialog?.findViewById<TextView>(R.id.tvLiveCharge)
        // Charging closes the gift sheet first and opens the charge sheet with the balance
        // currently in remain.
        mChargeBtn?.singleClick {
            mGiftDialog?.dismiss()
            showChargePopupWindow(remain.element)
        }
        val mSendBtn = mViewDialog?.findViewById<AppCompatTextView>(R.id.btnSendGift)
        val mJoinFan = mViewDialog?.findViewById<AppCompatTextView>(R.id.tvJoinFanGroup)
        val mUnlockLevel = mViewDialog?.findViewById<AppCompatTextView>(R.id.mUnlockLevel)
        val mLockLevelLayout =
            mViewDialog?.findViewById<LinearLayoutCompat>(R.id.mLockUserLevelLayout)
        val mUserLevelIcon = mViewDialog?.findViewById<ImageView>(R.id.ivUserLevel)
        val mUserLevelProgress = mViewDialog?.findViewById<LinearProgressIndicator>(R.id.mUserLevelProgress)
        // The unlock hint, the level icon and the progress bar all open the same level-rule flow.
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
        // Fetches the join info and shows the result. Failures go to IgnoreJoinError, and the two
        // fan-badge taps below follow the same pattern.
        mJoinFan?.singleClick {
            launchWithNonResult1({
                fetchJoinFanGroupInfo(this)
            }, {
                showJoinFanGroupResult(this, it)
            }, IgnoreJoinError, true)
        }
        mLiveFanLevelImg?.singleClick {
            launchWithNonResult1({
                fetchFanGradeInfo(this)
            }, {
                showFanGradeResult(this, it)
            }, IgnoreFanGradeError, true)
        }
        mLiveFanLevel?.singleClick {
            launchWithNonResult1({
                fetchFanFansInfo(this)
            }, {
                showFanFansResult(this, it)
            }, IgnoreFanFansError, true)
        }
        val giftIndicator = mViewDialog?.findViewById<LinearLayoutCompat>(R.id.mGiftIndicator)
        // size is the page count, used by the indicator callback.
        val size = data.size
        // One layout params instance is shared by all page indicator views
        var layoutParams: LinearLayoutCompat.LayoutParams? = null
        // Each page gets a 10dp by 2dp indicator view; only the first starts enabled, which
        // selects the brighter drawable.
        if (data.isNotEmpty()) {
            for (index in data.indices) {
                val view = View(this)
                // The LayoutParams are created on the first page and reused for every indicator
                // view.
                if (layoutParams == null) {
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
                // Only index 0 starts enabled; PageIndicatorCallback gets the indicator layout and
                // the page count.
                view.isEnabled = index == 0
                giftIndicator?.addView(view)
            }
        }
        // Holds the gift selected in the pager. GiftListSendCallback gets the ref, and the send
        // button reads whatever it holds at click time.
        val giftModel = Ref.ObjectRef<GiftModel>()
        val mAdapter = GiftParentAdapter()
        mAdapter.setOnLiveGiftCallback(GiftListSendCallback(remain, mSendBtn, giftModel, this))
        // This callback is set on the activity-wide gift layout and is removed again in the
        // dismiss listener.
        giftParentLayout.setOnGiftAnimEndCallback(object : OnGiftAnimEndCallback {

            override fun onEnd(position: Int, gift: GiftModel?) {
                Logger.d("gift-test %s", "onEnd：model=>${gift}")
                // After the current user's own gift animation ends, the model's count goes back to
                // 1. Gifts from other senders are left unchanged.
                if (gift?.sendUserId == defaultMMKV?.decodeLong("user_id").toString()) {
                    gift?.setGiftCount(1)
                }
            }

        })
        mSendBtn?.setOnClickListener {
            // Tapping send before any gift is selected does nothing.
            if (giftModel.element != null) {
                val model = giftModel.element!!
                // A limit of zero or below shows the recharge toast and sends nothing.
                if (model.limit <= 0) {
                    showToast("禾禾币不足，请先充值")
                    return@setOnClickListener
                }
                Logger.d("gift-test %s", "送出礼物${model.giftName},${model.giftCount}")
                // The limit is lowered before the request, so fast repeated taps each use up one
                // unit even while requests are still running.
                model.setLimit(model.limit - 1)
                // Each tap sends exactly one gift (the 1 argument); GiftPresentHandler gets every
                // view that the result may update.
                giftSettle(
                    model.giftId,
                    model.giftName,
                    model.giftType,
                    model.giftIcon,
                    1,
                    model.actTime,
                    model.giftIconMini,
                    GiftPresentHandler(
                        giftModel, this, model, remain, mVirtualCurrency,
                        mUnlockLevel, mLockLevelLayout, mUserLevelIcon, mUserLevelProgress,
                        mLiveFanLevelImg, mLiveFanLevel, mJoinFan
                    )
                )
            }
        }
        mGiftPager?.adapter = mAdapter
        // The adapter is attached before the pages are added so the pager lays out the filled
        // list.
        mAdapter.addData(data)
        mGiftPager?.registerOnPageChangeCallback(PageIndicatorCallback(size, giftIndicator))
        // Dismissing clears the page copy and detaches the animation callback from the shared gift
        // layout.
        mGiftDialog?.setOnDismissListener {
            mData.clear()
            giftParentLayout.setOnGiftAnimEndCallback(null)
        }
        // The sheet is shown before the balance and level requests, so their callbacks fill views
        // that are already visible.
        mGiftDialog?.show()
        // Balance failure is ignored; the balance text keeps its layout default.
        requestRemainMoney(UserRemainCallback(remain, mVirtualCurrency), {})
        // Level info fills both the user-level and fan-badge views through LiveLevelRuleCallback;
        // failure is ignored.
        requestUserLevelInfo(
            LiveLevelRuleCallback(
                mUnlockLevel, mLockLevelLayout, this, mUserLevelIcon, mUserLevelProgress,
                mLiveFanLevelImg, mLiveFanLevel, mJoinFan
            ), {})
    }

    /**
     * Builds the animation model for a gift sent by the current user, with count 1, the gift's
     * coin price and the sender taken from stored values.
     */
    fun initGiftModel(gift: LiveGift): GiftModel {
        val sp = AppApplication.sp
        val userId = sp?.decodeLong("user_id")
        val userName = sp?.getString("nickname", "")
        val userAvatar = sp?.decodeString("avatar")
        // The display name is the gift name with a "送出" prefix, and the avatar goes through
        // generateImgPath.
        return GiftModel().setGiftId(gift.id.toString())
            .setGiftName("送出" + gift.name).setGiftCount(1)
            .setGiftIcon(gift.giftIcon).setGiftPrice(gift.needCoin).setGiftType(gift.type)
            .setActTime(gift.actTime).setGiftIconMini(gift.giftIconMini).setSendUserId("$userId")
            .setSendUserName(userName).setSendUserPic(generateImgPath(userAvatar))
    }

    /**
     * Disabled segment background. Index 0 and the last index get rounded ends and middle segments
     * are square. With a single page, index 0 matches the first branch before count - 1 is
     * checked.
     */
    fun getIndicatorUnEnableStateShapeDrawable(index: Int, count: Int): ShapeDrawable {
        return when (index) {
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
     * Same shapes as the disabled version, in the more opaque white (alpha 0x4D against 0x33) used
     * for the current page.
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

    /**
     * 展示粉丝牌信息
     */
    fun showFanGradeInfo(joinLiveFanGroup: JoinLiveFanGroup) {
        // The sheet is shown first and its views are then filled from the fan-group data.
        mFanGradeInfoDialog = showBottomDialog(this, R.layout.dialog_fan_grade_info)
        mFanGradeInfoDialog?.show()

        val mGradeInfoLayout =
            mFanGradeInfoDialog?.findViewById<ConstraintLayout>(R.id.mGradeInfoLayout)
        // 14dp is converted to pixels with the screen density before use as a corner radius.
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            resources.displayMetrics
        )
        mGradeInfoLayout?.background =
            getShapeDrawable(radius, Color.parseColor("#FFFFFFFF"))

        val mChildLayout =
            mFanGradeInfoDialog?.findViewById<LinearLayoutCompat>(R.id.mChildLayout)
        val childRadius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics)
        mChildLayout?.background = getShapeDrawable(childRadius, Color.parseColor("#FFFFFFFF"))

        val ivLiveAvatar =
            mFanGradeInfoDialog?.findViewById<QMUIRadiusImageView>(R.id.ivLiveAvatar)
        Glide.with(this)
            .load(joinLiveFanGroup.anchorImg.generateImgPath())
            .error(R.drawable.touxiang)
            .placeholder(R.drawable.touxiang)
            .into(ivLiveAvatar!!)

        val tvFanBrandDesc =
            mFanGradeInfoDialog?.findViewById<AppCompatTextView>(R.id.tvFanBrandDesc)
        tvFanBrandDesc?.text = joinLiveFanGroup.fansBrandDesc

        val tvLiveTitle = mFanGradeInfoDialog?.findViewById<AppCompatTextView>(R.id.tvLiveTitle)
        tvLiveTitle?.text = String.format("%s的粉丝团", joinLiveFanGroup.anchorName)

        val mFanGradeImg =
            mFanGradeInfoDialog?.findViewById<AppCompatImageView>(R.id.ivFanGradeImg)
        Glide.with(this)
            .load(joinLiveFanGroup.fansGradeImg.generateImgPath())
            .into(mFanGradeImg!!)

        val tvUpgrade = mFanGradeInfoDialog?.findViewById<AppCompatTextView>(R.id.tvUpgrade)
        // The remaining amount is totalExp minus currentExp; for example, 500 and 320 give 180.
        tvUpgrade?.text = String.format(
            "距离下一等级还需%d禾禾币",
            joinLiveFanGroup.totalExp - joinLiveFanGroup.currentExp
        )

        val pb = mFanGradeInfoDialog?.findViewById<ProgressBar>(R.id.pb)
        // max is set before progress so the value is not clamped against the bar's old maximum.
        pb?.max = joinLiveFanGroup.totalExp
        pb?.progress = joinLiveFanGroup.currentExp
    }

    /**
     * 显示加入粉丝团弹窗
     */
    fun showJoinFanGroup(joinLiveFanGroup: JoinLiveFanGroup) {
        // Join sheet: shows the anchor, medal and grade images and a join button titled by the
        // server.
        mJoinLiveFanGroupDialog = showBottomDialog(this, R.layout.dialog_join_live_fan_group)
        mJoinLiveFanGroupDialog?.show()

        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            resources.displayMetrics
        )
        val mLayout = mJoinLiveFanGroupDialog?.findViewById<ConstraintLayout>(R.id.mLayout)
        mLayout?.background = getShapeDrawable(radius, Color.parseColor("#FFFFFFFF"))

        val tvDialogJoinFanGroup =
            mJoinLiveFanGroupDialog?.findViewById<AppCompatTextView>(R.id.tvDialogJoinFanGroup)
        val buttonRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            22f,
            resources.displayMetrics
        )
        // The join button uses a 22dp-radius gradient between two gold tones.
        tvDialogJoinFanGroup?.background = getGradientDrawable(
            buttonRadius,
            Color.parseColor("#FADCB4"),
            Color.parseColor("#F4D19A")
        )
        tvDialogJoinFanGroup?.text = joinLiveFanGroup.buttonTitle

        val ivFsqy1 = mJoinLiveFanGroupDialog?.findViewById<AppCompatImageView>(R.id.ivFsqy1)
        Glide.with(this)
            .load(joinLiveFanGroup.medalImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivFsqy1!!)

        val ivFsqy2 = mJoinLiveFanGroupDialog?.findViewById<AppCompatImageView>(R.id.ivFsqy2)
        Glide.with(this)
            .load(joinLiveFanGroup.gradeImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivFsqy2!!)

        val mTopLayer = mJoinLiveFanGroupDialog?.findViewById<View>(R.id.mTopLayer)
        // The top layer is rounded only in its first four radii and fades top to bottom from
        // #FAE2B4 to white.
        mTopLayer?.background = getGradientDrawable(
            floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f),
            Color.parseColor("#FAE2B4"),
            Color.parseColor("#FFFFFF")
        ).apply {
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }

        val ivLiveAvatar =
            mJoinLiveFanGroupDialog?.findViewById<QMUIRadiusImageView>(R.id.ivLiveAvatar)
        Glide.with(this)
            .load(joinLiveFanGroup.anchorImg.generateImgPath())
            .error(R.drawable.touxiang)
            .placeholder(R.drawable.touxiang)
            .into(ivLiveAvatar!!)

        val tvFanGroupTitle =
            mJoinLiveFanGroupDialog?.findViewById<AppCompatTextView>(R.id.tvFanGroupTitle)
        tvFanGroupTitle?.text = String.format("%s的粉丝团", joinLiveFanGroup.anchorName)

        // Joining runs the request, then joinFanGroupSuccessHandler on success; failures go to
        // JoinFanGroupErrorHandler.
        tvDialogJoinFanGroup?.singleClick {
            launchWithNonResult1({
                joinFanGroupRequest()
            }, {
                //成功回调
                joinFanGroupSuccessHandler(it)
            }, JoinFanGroupErrorHandler, true)
        }
    }

    /**
     * 弹出提示成为第几位粉丝的弹窗
     */
    fun showJoinFanGroupSuccess(joinLiveFanGroup: JoinLiveFanGroup) {
        // Shown with showMyDialog, not as a bottom sheet, and closed only through the round close
        // button.
        mJoinLiveFanGroupSuccessDialog = showMyDialog(this, R.layout.dialog_join_live_fan_group_success)
        mJoinLiveFanGroupSuccessDialog?.show()

        val mCloseLayout = mJoinLiveFanGroupSuccessDialog?.findViewById<FrameLayout>(R.id.mCloseLayout)
        mCloseLayout?.background = getCircleShapeDrawable(Color.parseColor("#FFFFFFFF"))

        // The field is nulled on close, so onDestroy has nothing left to dismiss.
        mCloseLayout?.singleClick {
            mJoinLiveFanGroupSuccessDialog?.dismiss()
            mJoinLiveFanGroupSuccessDialog = null
        }

        val mJoinResultLayout = mJoinLiveFanGroupSuccessDialog?.findViewById<ConstraintLayout>(R.id.mJoinResultLayout)
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            resources.displayMetrics
        )
        mJoinResultLayout?.background = getShapeDrawable(radius, Color.parseColor("#FFFFFFFF"))

        val tvFanNumber = mJoinLiveFanGroupSuccessDialog?.findViewById<AppCompatTextView>(R.id.tvFanNumber)
        // The span covers just the ranking number. For "成为主播第12位粉丝", the start is the index after
        // "第" and the end is the index of "位", which colors "12".
        val tips = "成为主播第${joinLiveFanGroup.ranking}位粉丝"
        val startIndex = tips.indexOf("第") + 1
        val endIndex = tips.indexOf("位")
        tvFanNumber?.colorSpan(tips, Color.parseColor("#FFC280"), startIndex, endIndex)

        val ivFsqy1 = mJoinLiveFanGroupSuccessDialog?.findViewById<AppCompatImageView>(R.id.ivFsqy1)
        Glide.with(this)
            .load(joinLiveFanGroup.medalImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivFsqy1!!)

        val ivFsqy2 = mJoinLiveFanGroupSuccessDialog?.findViewById<AppCompatImageView>(R.id.ivFsqy2)
        Glide.with(this)
            .load(joinLiveFanGroup.gradeImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivFsqy2!!)
    }

    /**
     * 开始请求等级规则
     */
    fun showLevelRule() {
        // The room id is passed as Int, so ids beyond the Int range are cut off by toInt().
        launchWithNonResult1({
            liveViewModel.liveLevelRule(mLiveRoomId.toInt())
        }, { rule ->
            showLevelRule(rule)
        }, ShowLevelRuleErrorHandler, true)
    }

    /**
     * The user block shows the grade icon and distance to the next grade. The list shows held
     * privileges first and then the rest, and RuleDecoration gets each row's grade next to the
     * user's grade.
     */
    fun showLevelRule(data: LiveLevelRule) {
        mLevelRuleDialog = showBottomDialog(this, R.layout.dialog_live_level_rule)

        mLevelRuleDialog?.show()
        val ruleListView = mLevelRuleDialog?.findViewById<RecyclerView>(R.id.mRuleListView)
        mLevelRuleDialog?.findViewById<ConstraintLayout>(R.id.mLevelRuleLayout)?.run {
            //圆角
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f, this@LiveWatchActivity.resources.displayMetrics
            )
            val drawable = getGradientDrawable(
                px, Color.parseColor("#FF2F3540"),
                Color.parseColor("#FF2C2E32")
            )
            drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
            background = drawable

        }

        // Closing nulls the field, so onDestroy has nothing left to dismiss.
        mLevelRuleDialog?.findViewById<AppCompatImageView>(R.id.ivClose)
            ?.singleClick {
                mLevelRuleDialog?.dismiss()
                mLevelRuleDialog = null
            }

        val ivUserLevel = mLevelRuleDialog?.findViewById<AppCompatImageView>(R.id.ivUserLevel)

        Glide.with(this)
            .load(generateImgPath(data.userGradeImg))
            .into(ivUserLevel!!)
        mLevelRuleDialog?.findViewById<AppCompatTextView>(R.id.tvUserLevelDesc)
            ?.run {
                // For example, totalExp 1000 and currentExp 650 read "还需350".
                text = String.format("距离下一等级还需%d禾禾币", data.totalExp - data.currentExp)
            }

        val progressBar =
            mLevelRuleDialog?.findViewById<LinearProgressIndicator>(R.id.mUserLevelProgress)
        // max before progress, as in the other level bars.
        progressBar?.max = data.totalExp
        progressBar?.progress = data.currentExp

        val noLevelTitle =
            mLevelRuleDialog?.findViewById<AppCompatTextView>(R.id.titleLevelDesc)
        val levelDesc = mLevelRuleDialog?.findViewById<AppCompatTextView>(R.id.tvUserLevelDesc)

        // A grade above zero shows the icon and distance text and hides the no-level title; zero
        // or below does the reverse.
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
        // Privileges held come first, then the ones not held, and the adapter shows them in that
        // order.
        val rules = ArrayList<LiveLevelRule.Privilege>()
        rules.addAll(data.privilegeList)
        rules.addAll(data.notPrivilegeList)
        liveLevelRuleAdapter.addRules(rules)
        // levels lines up index by index with rules, so row i of the decoration gets grade i.
        val levels = ArrayList<Int>(rules.size)
        rules.forEach {
            levels.add(it.grade)
        }
        val decoration =
            RuleDecoration(this@LiveWatchActivity, data.userGrade, levels)
        ruleListView?.addItemDecoration(decoration)
    }

    /**
     * Both request helpers wrap launchWithNonResult1 with no loading flag and pass only the error
     * message to failed.
     */
    fun requestRemainMoney(
        success: (UserRemain) -> Unit,
        failed: (String?) -> Unit
    ) {
        launchWithNonResult1({ liveViewModel.remainAsync() }, { success(it) }, { failed(it.message) }, false)
    }

    fun requestUserLevelInfo(
        success: (LiveLevelRule) -> Unit,
        failed: (String?) -> Unit
    ) {
        launchWithNonResult1({ liveViewModel.userLevelInfo(mLiveRoomId.toInt()) }, { success(it) }, { failed(it.message) }, false)
    }

    /**
     * The gift list result is passed to success as is; RequestGiftFailure(failed) handles errors.
     */
    fun requestGift(success: (List<LiveGift>) -> Unit, failed: (String) -> Unit) {
        launchWithNonResult1({ liveViewModel.giftListAsync() }, { success(it) }, RequestGiftFailure(failed), false)
    }

    /**
     * The settle request is built from giftCount, giftId and mLiveRoomId; the failure callback is
     * empty.
     */
    fun giftSettle(
        giftId: String, userId: String,
        giftNumber: Int, nickname: String,
        giftCount: Int, giftType: Int,
        giftName: String, success: (GiftPresentResult) -> Unit,
    ) {
        launchWithNonResult1({ liveViewModel.giftSettle(giftCount, giftId, mLiveRoomId) }, { success(it) }, { }, false)
    }

    fun showChargePopupWindow(money: Int) {
        // The charge sheet shows the wallet balance line, hides the jewel line and writes money
        // into the balance text.
        mChargeDialog = showBottomDialog(this, R.layout.popup_live_charge) {
            val mContentView = window!!.decorView
            ChargePopupInit(money, this@LiveWatchActivity).invoke(this)
            (mContentView.findViewById(R.id.tvWalletBalance) as AppCompatTextView?)
                ?.setVisibility(View.VISIBLE)
            (mContentView.findViewById(R.id.tvJewelBalance) as AppCompatTextView?)
                ?.setVisibility(View.GONE)
            mContentView.findViewById<AppCompatTextView>(R.id.tvBalance)?.run {
                text = money.toString()
            }
        }

    }

    /**
     * Loads the charge options; failures go through RequestChargeFailure(failed).
     */
    fun requestCharge(success: (LiveCoin) -> Unit, failed: (String) -> Unit) {
        launchWithNonResult1({ liveViewModel.chargeValueListAsync() }, { success(it) }, RequestChargeFailure(failed), false)
    }

    /**
     * chargeMoney is the coin sku to buy. On failure the error callback receives that value.
     */
    fun charge(chargeMoney: Int, success: () -> Unit, error: (Long) -> Unit) {
        mPayDialog = showPayPopupWindow(this, { payChl ->
            // The charge request only runs from the pay dialog's confirm callback; the cancel
            // callback does nothing. The recharge order is then paid through the chosen channel
            // (from type 3, coin recharge).
            launchWithNonResult1({ liveViewModel.liveCharge(chargeMoney, 1, payChl, enterRoomResult?.liveId) }, {
                // Only the result code "9000" counts as paid. Any other code, a pay failure or a
                // failed charge request calls error with chargeMoney as a Long.
                getActivityDelegate().createOrderPay(3, payChl, it.payStr, it.orderId, { _, code ->
                    if (code == "9000") success() else error(chargeMoney.toLong())
                }, {
                    error(chargeMoney.toLong())
                })
            }, {
                error(chargeMoney.toLong())
            }, false)
        }, {
        })

        mPayDialog?.show()
    }

    /**
     * Splits list into pages of length items; an empty list gives no pages.
     */
    fun <T> formatData(list: List<T>, length: Int): List<List<T>> {
        val total = list.size
        // isEmpty is true when the size divides evenly. For 10 items and length 4, it is false and
        // pages is 2 + 1 = 3.
        val isEmpty = total % length == 0
        val pages = total / length + if (isEmpty) 0 else 1
        Logger.d("充值面额数量：$pages")
        val pageArray = arrayListOf<List<T>>()
        // Only full pages go in this loop: 2 for the example, [0,4) and [4,8).
        val full = if (isEmpty) pages else pages - 1
        for (index in 0 until full) {
            val start = index * length
            val end = (index + 1) * length
            pageArray.add(list.subList(start, end))
        }

        if (!isEmpty) {
            // The remainder page runs from 4 * 2 = 8 to 8 + 10 % 4 = 10, so the last page holds 2
            // items.
            val start = length * (pages - 1)
            val end = start + total % length
            pageArray.add(list.subList(start, end))
        }
        return pageArray
    }

    /**
     * The report sheet opens WarningActivity with this room as refId and refType 1.
     */
    fun showWarning() {
        mWarningDialog = showBottomDialog(
            this@LiveWatchActivity,
            R.layout.popup_live_warning
        )
        val tvLiveWarn = mWarningDialog?.findViewById<TextView>(R.id.tvLiveWarn)
        tvLiveWarn?.singleClick {
            mWarningDialog?.dismiss()
            // The sheet is dismissed before the report page starts, so it is not visible on
            // return.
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

    /**
     * Follow prompt: shows the anchor. Its button text says whether a coupon comes with following,
     * and the click runs FollowClick.
     */
    fun showFollowDialog() {
        mFollowDialog = showBottomDialog(
            this, R.layout.dialog_live_follow
        ) {
            val it = this
            it.findViewById<ConstraintLayout>(R.id.mFollowDialogLayout)?.background =
                couponDialogBackgroundDrawable
            val pusher = enterRoomResult?.pusher
            it.findViewById<TextView>(R.id.mFollowLiveName)?.text = pusher?.nickname
            it.findViewById<QMUIRadiusImageView>(R.id.mFollowLiveAvatar).run {
                Glide.with(this@LiveWatchActivity)
                    .load(generateImgPath(pusher?.img))
                    .placeholder(R.drawable.touxiang)
                    .error(R.drawable.touxiang)
                    .into(this!!)
            }

            val shopInfo = enterRoomResult?.shopInfo
            val couponStatus = enterRoomResult?.followCouponStatus

            // A coupon is offered only when followCouponStatus is 1 and the room has a shop.
            val includeDiscount = (couponStatus == 1 && shopInfo != null)

            it.findViewById<TextView>(R.id.btnFollowLive)?.run {
                // The button's 19dp corner is converted to pixels before building the gradient.
                val radius = 19f

                val dp = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    radius,
                    this@LiveWatchActivity.resources.displayMetrics
                )

                this.background = getGradientDrawable(
                    dp,
                    Color.parseColor("#FF4E68"),
                    Color.parseColor("#FC2646")
                )

                text = getString(
                    if (includeDiscount) {
                        R.string.live_follow_with_coupon
                    } else {
                        R.string.live_follow_without_coupon
                    }
                )
                // FollowClick gets the coupon flag and the dialog, so it can act on and close the
                // prompt.
                singleClick(onClick = FollowClick(this@LiveWatchActivity, includeDiscount, it))
            }
        }
        mFollowDialog?.show()
    }

    /**
     * Redraws the follow button from a FollowUserId match, where null means not followed, and
     * resets the click to toggle that state.
     */
    fun updateFollowText(followUserId: FollowUserId?) {
        followFlag = followUserId != null
        // tag：1 已关注，0 未关注
        if (followUserId == null) {
            tvFollowLive.tag = 0
            tvFollowLive.background = mUnFollowDrawable
            tvFollowLive.setTextColor(Color.parseColor("#ffffffff"))

            val leftIcon = ContextCompat.getDrawable(this, R.drawable.guanzhu)!!
            leftIcon.setBounds(
                0, 0,
                leftIcon.intrinsicWidth,
                leftIcon.intrinsicHeight
            )
            tvFollowLive.setCompoundDrawables(leftIcon, null, null, null)
            tvFollowLive.text = "关注"
        } else {
            tvFollowLive.tag = 1
            tvFollowLive.background = mFollowDrawable
            tvFollowLive.text = "已关注"
            tvFollowLive.setTextColor(ContextCompat.getColor(this, R.color.theme_color))
            tvFollowLive.setCompoundDrawables(null, null, null, null)
        }
        // The click is replaced on each update: it follows when no match was found and unfollows
        // otherwise.
        tvFollowLive.singleClick {
            follow(
                this@LiveWatchActivity.enterRoomResult!!.pusher.userId,
                followUserId == null
            )
        }
    }

    /**
     * On success the shared follow list changes and its observer redraws the button; failure
     * changes nothing here.
     */
    fun follow(userId: Long, follow: Boolean) {
        launchWithNullResult2(
            {
                liveViewModel.followAsync(userId, follow)
            },
            followSuccessHandler(follow, userId),
            followFailureHandler(),
            true
        )
    }

    /**
     * The shared follow list is updated, and its observer redraws the follow button.
     */
    fun followSuccessHandler(follow: Boolean, userId: Long): suspend (FollowResult?) -> Unit = {
        UserInfoLiveData.updateFollow(userId, follow)
    }

    // The error toast comes from the request helper; nothing else changes.
    fun followFailureHandler(): (Throwable) -> Unit = {}

    /**
     * Same as a double tap: one like.
     */
    fun dianzan(view: View) {
        praise()
    }

    /**
     * Every tap adds a floating heart. The like count and detector only move when the frequency
     * control allows it.
     */
    fun praise() {
        mHeartLayout.addFavor()

        // init(15, 3) runs on every tap with the same arguments, before canTrigger is checked.
        mLikeFrequeControl.init(15, 3)
        if (mLikeFrequeControl.canTrigger()) {
            updateLikeCount(1)
            dianzanDetector.add()
        }
    }

    /**
     * Group-buy popup: the joined members grid, product info filled by GroupBookUpdater, a share
     * action and a join action.
     */
    fun groupBook() {
        val popupWindow = showPopupWindow(R.layout.popup_group_book)
        val contentView = popupWindow.contentView
        val groupListView =
            contentView.findViewById<RecyclerView>(R.id.mGroupListView)
        groupListView.addItemDecoration(GroupBookItemDecoration())
        // Members are laid out six per row.
        groupListView.layoutManager = GridLayoutManager(this, 6)

        val adapter = GroupBookAdapter(this)
        groupListView.adapter = adapter

        val tvGroupProgress = contentView.findViewById<TextView>(R.id.tvGroupProgress)
        val tvProductPrice = contentView.findViewById<TextView>(R.id.tvProductPrice)
        val mProductIcon = contentView.findViewById<QMUIRadiusImageView>(R.id.ivProductIcon)
        val mProductName = contentView.findViewById<TextView>(R.id.tvProductName)

        // Shares the group buy as shareType 102, with the group id as refId.
        contentView.findViewById<TextView>(R.id.tvShareGroup).singleClick {
            startActivity(
                Intent(this@LiveWatchActivity, ShareActivity::class.java)
                    .putExtra("refId", groupInfo?.id)
                    .putExtra("shareType", 102),
                ActivityOptionsCompat.makeCustomAnimation(
                    this@LiveWatchActivity, R.anim.anim_popup_enter_from_bottom_to_top, 0
                ).toBundle()
            )
        }

        // discount and sku are refs so GroupBookUpdater can fill them after the request while the
        // click lambdas read them later.
        val discount = Ref.ObjectRef<LiveDiscount?>()

        val sku = Ref.ObjectRef<ProductSku?>()

        val tvJoinGroup = contentView.findViewById<TextView>(R.id.tvJoinGroup)
        tvJoinGroup.singleClick {
            joinGroupClick(sku.element, popupWindow)
        }

        // The popup is shown at the bottom before the request, so the views are already on screen
        // when data arrives.
        popupWindow.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)

        // The discount and its sku are kept in the refs; the join-group click reads sku, which
        // stays null until the discount has arrived.
        launchWithNonResult1(
            {
                liveViewModel.discountInfoAsync(mLiveRoomId)
            },
            GroupBookUpdater(
                discount, sku, tvGroupProgress, tvProductPrice, mProductName,
                this, mProductIcon, adapter
            ),
            GroupBookErrorHandler,
            false
        )
    }

    /**
     * 参团：以团购的 sku 一件下单，房间的团购 id 作为订单的 fromId。
     */
    fun joinGroupClick(sku: ProductSku?, popupWindow: PopupWindow) {
        // A tap before the sku has loaded is ignored and the popup stays open.
        if (sku == null) return
        popupWindow.dismiss()
        // fromType "2" with one sku line of quantity "1"; shop and other cart fields use
        // CartSettlementBody's defaults.
        val settlement = CartSettlementBody(
            fromType = "2",
            shopList = listOf(
                CartSettlementBody.Shop(
                    skuList = listOf(CartSettlementBody.Shop.Sku(num = "1", skuId = sku.skuId.toString()))
                )
            )
        )
        // The order page gets the settlement plus is_discount true and the group id, or 0 when
        // groupInfo is null.
        startActivity(
            Intent(this, PlaceOrderActivity::class.java)
                .putExtra("settlement", settlement)
                .putExtra("is_discount", true)
                .putExtra("discount_id", groupInfo?.id ?: 0L)
        )
    }

    fun showAllLiveProduct(view: View) {
        // 主播不是商家时只提示，不展示商品
        val shopInfo = enterRoomResult?.shopInfo

        if (shopInfo == null) {
            showToast("该主播还不是商家哦~")
            return
        }

        // The sheet clears its own fields on dismiss; see onProductDialogDismiss.
        productDialog = showBottomDialog(R.layout.popup_live_all_product)
        productDialog?.setOnDismissListener { di ->
            onProductDialogDismiss(di)
        }
        productDialog?.show()

        productDialog?.findViewById<LinearLayout>(
            R.id.mProductDialogLayout
        )?.background = this@LiveWatchActivity.couponDialogBackgroundDrawable
        productDialog?.findViewById<TextView>(R.id.tvShopTitle)?.text = "${shopInfo.shopName}"

        productDialog?.findViewById<QMUIRadiusImageView>(R.id.ivPopupShopIcon).run {
            Glide.with(this@LiveWatchActivity)
                .load(generateImgPath(shopInfo.shopImg))
                .error(R.drawable.touxiang)
                .placeholder(R.drawable.touxiang)
                .into(this!!)
        }

        productDialog?.findViewById<ImageView>(R.id.ivChatWithServer)?.run {
            singleClick {
                chatWithShop("${shopInfo.shopId}")
            }
        }

        val mExplainProductListView = productDialog?.findViewById<RecyclerView>(
            R.id.explainProductListView
        )
        // A new adapter is created each time the sheet opens, replacing any earlier one.
        mExplainProductAdapter = LiveExplainAdapter()
        mExplainProductListView?.layoutManager = LinearLayoutManager(this)
        // The local non-null copy is used by the callbacks below even after the field has been
        // nulled on dismiss.
        val mExplainProductAdapter = this.mExplainProductAdapter!!
        mExplainProductListView?.adapter = mExplainProductAdapter

        // The loading view shows until the goods request answers.
        mExplainProductAdapter.setEmptyView(R.layout.layout_loading)

        // Child clicks go to explainProductClick with the clicked view and its position.
        mExplainProductAdapter.singleChildViewClick { itemView, position ->
            explainProductClick(itemView, position)
        }

        launchWithNullResult2(
            {
                liveViewModel.liveRoomProductListAsync1(mLiveRoomId)
            },
            {
                // The room's goods are kept in mAllProductList, which the explain message (807)
                // re-sorts; a null list shows the adapter's empty view.
                mAllProductList.clear()
                it?.let { goods -> mAllProductList.addAll(goods) }
                mExplainProductAdapter.setList(mAllProductList)
            },
            {
                // A failed request swaps the loading view for the empty-list view.
                mExplainProductAdapter.setEmptyView(R.layout.layout_list_empty_view)
            },
            false
        )
    }

    /**
     * The closed sheet's adapter is dropped, so an explain message no longer re-sorts it.
     */
    fun onProductDialogDismiss(dialog: DialogInterface) {
        productDialog = null
        mExplainProductAdapter = null
    }

    /**
     * Buy opens the good's detail page with this room's extras, so the page can keep the live
     * window; request-explain asks the anchor to explain the good and greys the button out.
     */
    fun explainProductClick(view: View, position: Int) {
        // Clicks after the sheet closed find no adapter and are ignored.
        val adapter = mExplainProductAdapter ?: return
        // The position indexes the adapter's current data, which a type 807 re-sort may have
        // reordered.
        val item = adapter.data[position]
        when (view.id) {
            R.id.btnBuy -> startActivity(
                Intent(this, ProductDetailActivity::class.java)
                    .putExtra("good_id", item.goodsId)
                    .putExtra("room_id", mLiveRoomId.toString())
                    .putExtra("room_url", enterRoomResult?.pullUrl ?: "")
                    .putExtra("live_group_id", enterRoomResult?.groupId)
            )
            R.id.btnRequestExplain -> requestExplain(item.goodsId) {
                item.status = 1
                // The changed row is rebound with a payload naming the request-explain button, so
                // only that part updates.
                adapter.notifyItemChanged(position, listOf(R.id.btnRequestExplain))
            }
        }
    }

    /**
     * callback runs only on success; failures go to RequestExplainIgnored.
     */
    fun requestExplain(goodsId: Long, callback: (() -> Unit)?) {
        launchWithNullResult2(
            { liveViewModel.requestExplainAsync(goodsId, mLiveRoomId) },
            RequestExplainAction { callback?.invoke() },
            RequestExplainIgnored,
            false
        )

    }

    /**
     * Chat is sent as a room text message shaped {"type":802,"data":{...}} with the sender's
     * grades. The own line is added locally only after the SDK reports success.
     */
    override fun onTextSend(msg: String?, tanmu: Boolean) {
        // Nothing is sent before the SDK room is joined or for a null or empty message.
        if (!enterRoomSuccess) {
            return
        }
        if (msg.isNullOrEmpty()) {
            return
        }
        val json = JSONObject()
        json.put("type", 802)
        val data = JSONObject()
        data.put("userGrade", enterRoomResult?.userGrade)
        data.put("userGradeImg", enterRoomResult?.userGradeImg)
        data.put("fansBrandDesc", enterRoomResult?.fansBrandDesc)
        data.put("fansGrade", enterRoomResult?.fansGrade)
        data.put("fansGradeImg", enterRoomResult?.fansGradeImg)
        data.put("userName", defaultMMKV?.decodeString("nickname"))
        data.put("uid", "${defaultMMKV?.decodeLong("user_id")}")
        data.put("content", msg)
        json.put("data", data)
        mMLVBLiveRoom.sendRoomTextMsg(
            json.toString(),
            (object : IMLVBLiveRoomListener.SendRoomTextMsgCallback {
                override fun onError(errorCode: Int, errorInfo: String?) {
                    Logger.d("发送聊天消息失败：$errorCode,$errorInfo")
                }

                // Other viewers receive it through onRecvRoomTextMsg. The sender sees it from this
                // local entry, labelled "我", with missing grades defaulting to 0.
                override fun onSuccess() {
                    val createChatEntity = TCChatEntity()
                    createChatEntity.setUserGrade(enterRoomResult?.userGrade ?: 0)
                    createChatEntity.setUserGradeImg(enterRoomResult?.userGradeImg)
                    createChatEntity.setFansGrade(enterRoomResult?.fansGrade ?: 0)
                    createChatEntity.setFansGradeImg(enterRoomResult?.fansGradeImg)
                    createChatEntity.setFansBrandDesc(enterRoomResult?.fansBrandDesc)
                    createChatEntity.setSenderName("我")
                    createChatEntity.setAnchorId(enterRoomResult?.pusher?.userId.toString());
                    createChatEntity.setFrom("${defaultMMKV?.decodeLong("user_id")}")
                    createChatEntity.setContent(msg)
                    createChatEntity.setType(0)
                    notifyMsg(createChatEntity)
                    Logger.d("发送聊天消息成功---$createChatEntity")
                }
            })
        )
    }

    /**
     * Defaults to a user exit, which never opens the close page.
     */
    fun exitRoom(exitByUser: Boolean = true) {
        // The server is told about the exit first; the SDK room is left after that call returns,
        // whether it succeeds or fails.
        launchWithNullResult2(
            { liveViewModel.exitLiveRoomAsync(mLiveRoomId) },
            {
                Logger.d("观众退出直播间成功！！！")
                exitSdkRoom(exitByUser)
            },
            { exitSdkRoom(exitByUser) },
            false
        )

    }

    /**
     * Leaves the SDK room if it was entered, then finishes. Without a successful enter, only the
     * video view is released.
     */
    fun exitSdkRoom(exitByUser: Boolean) {
        if (!enterRoomSuccess) {
            videoView.onDestroy();
            finish();
            return
        }
        // If the SDK exit fails, only a log line is written: the state is kept and the activity
        // stays open.
        mMLVBLiveRoom.exitRoom(object : IMLVBLiveRoomListener.ExitRoomCallback {
            override fun onError(errCode: Int, errInfo: String?) {
                Logger.d("exit room error : $errInfo")
            }

            override fun onSuccess() {
                Logger.d("exit room success ")
                enterRoomSuccess = false
                // keep the anchor info for the close page before the result is cleared
                val pusher = enterRoomResult?.pusher
                enterRoomResult = null
                // The listener is removed before the video view is released, so no room callback
                // reaches this screen afterwards.
                mMLVBLiveRoom.setListener(null)
                videoView.onDestroy()
                // 是否需要跳转至无人在直播的页面
                if (!exitByUser) {
                    startActivity(
                        Intent(this@LiveWatchActivity, LiveWatchCloseActivity::class.java)
                            .putExtra("user_id", pusher?.userId)
                            .putExtra("nickname", pusher?.nickname)
                            .putExtra("avatar", pusher?.img)
                            .putExtra("is_follow", followFlag)
                    )
                }
                // Finishes in both cases; for a non-user exit, the close page was started just
                // before.
                finish()
            }
        });
    }

    /**
     * Shows err in a blocking dialog that cannot be cancelled. ErrorConfirmClick on the confirm
     * button gets the dialog and this activity.
     */
    fun showError(code: Int, err: String?) {
        val v = layoutInflater.inflate(
            R.layout.dialog_live_room_error,
            window.decorView as ViewGroup,
            false
        )
        val dlg = showAlertDialog(this, v)
        dlg.setCancelable(false)
        v.findViewById<TextView>(com.youth.banner.R.id.title).text = err
        val tvConfirm = v.findViewById<TextView>(R.id.tvConfirm)
        tvConfirm.singleClick(onClick = ErrorConfirmClick(dlg, this))
        dlg.show()
    }

    /**
     * Retries after a lost connection: the lost-connection tip shows, and the viewer leaves the
     * room when it stays lost for keepDisconnectDuration.
     */
    suspend fun onErrorRetry() {
        disconnectCountdown()
    }

    /**
     * NetDisconnectHandler(this) runs at once.
     */
    fun showDisconnectTip() {
        NetDisconnectHandler(this).invoke()
    }

    /**
     * Opens the chat input; sent text comes back through onTextSend.
     */
    fun showInput(view: View) {
        showInputMsgDialog()
    }

    override fun getLayout(): Int {
        return R.layout.activity_live_watch
    }

    /**
     * Left empty, so the back key does not close the screen; leaving goes through the close button
     * or exitRoom.
     */
    override fun onBackPressed() {
    }

    override fun onResume() {
        super.onResume()
        // Background music follows the screen's visibility: it resumes here and pauses in onPause.
        mMLVBLiveRoom.resumeBGM()
    }

    override fun onPause() {
        super.onPause()
        mMLVBLiveRoom.pauseBGM()
    }

    /**
     * The like detector runs in lifecycleScope and reports through LiveLikeCallback.
     */
    fun initMyLiveLikeCtl() {
        dianzanDetector = DianzanDetector(lifecycleScope, LiveLikeCallback(this))
    }

    override fun finishCurrentActivity() {
    }

    /**
     * Synchronized on the activity, so it never interleaves with handleTextMsg. At 0 the exit is
     * only logged, so the count never goes below zero.
     */
    @Synchronized
    fun handleAudienceQuitMsg(userInfo: TCSimpleUserInfo) {
        if (mCurrentAudienceCount.get() > 0) {
            updateWatchCount(mCurrentAudienceCount.decrementAndGet())
        } else {
            Logger.d("接受多次退出请求，目前人数为负数")
        }
    }

    /**
     * Builds a plain type 0 chat line from the sender info and the given text, with the current
     * anchor id.
     */
    @Synchronized
    fun handleTextMsg(userInfo: TCSimpleUserInfo, msg: String?) {
        val createChatEntity = TCChatEntity()
        createChatEntity.setAnchorId(enterRoomResult?.pusher?.userId.toString());
        createChatEntity.setFrom(userInfo.userid)
        createChatEntity.setSenderName(userInfo.nickname)
        createChatEntity.setContent(msg)
        createChatEntity.setType(0)
        notifyMsg(createChatEntity)
    }
}
