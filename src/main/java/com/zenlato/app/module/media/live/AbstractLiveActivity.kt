/*
 * Runs the shared on-screen behaviour of a live room screen: the chat list, member entry banners,
 * gift animations, likes, the coupon countdown and dialog, group-buy progress, warning banners,
 * and pausing video for calls and audio focus loss. Incoming room events, such as member-enter
 * JSON, gift messages and praise messages, become TCChatEntity or GiftModel objects and are pushed
 * into views. Gifts with an icon are also queued in mSVGAAnimList, which mSVGAHandler drains on
 * the main looper. onCreate must run before any chat, input or SVGA method, because it creates the
 * adapter, input dialog and parser. Phone listening is switched on in onResume and off in onPause,
 * and onDestroy dismisses dialogs and drops pending queue messages.
 */
package com.zenlato.app.module.media.live

import android.app.Dialog
import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.common.lib.rv.MaxHeightRecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.R
import com.zenlato.app.base.bean.EnterRoomResult
import com.zenlato.app.base.bean.media.TCChatEntity
import com.zenlato.app.base.ext.countDown
import com.zenlato.app.base.ext.formatPriceWithoutUnit
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.getShapeDrawable
import com.zenlato.app.base.ext.GiftMsg
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.NumUtils
import com.zenlato.app.module.media.TCChatMsgListAdapter
import com.zenlato.app.module.media.TCSimpleUserInfo
import com.zenlato.app.module.media.live.danmu.UserEnterView
import com.zenlato.app.module.media.live.gift.GiftModel
import com.zenlato.app.module.media.live.gift.other.GiftRootLayout
import com.zenlato.app.module.media.view.TCHeartLayout
import com.zenlato.app.module.media.view.TCInputTextMsgDialog
import com.zenlato.app.module.media.viewmodel.LiveViewModel
import com.zenlato.app.module.mine.UserViewModel
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.tencent.qcloud.ugckit.module.record.AudioFocusManager
import com.tencent.qcloud.ugckit.utils.TelephonyUtil
import com.tencent.rtmp.ui.TXCloudVideoView
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Concrete subclasses handle typed chat text through the send-listener interface and override
 * prepare to open the room; isLiveChild switches coupon behaviour between the two kinds of screen.
 */
abstract class AbstractLiveActivity : AbstractActivity(), TCInputTextMsgDialog.OnTextSendListener {

    /**
     * Each view field is looked up by id on first access, so touching one before the content view
     * is set fails the lookup.
     */
    val mSVGAImageView: SVGAImageView by lazy { findViewById(R.id.mSVGAImageView) }
    val mHeartLayout: TCHeartLayout by lazy { findViewById(R.id.heart_layout) }
    val messageListView: MaxHeightRecyclerView by lazy { findViewById(R.id.im_msg_listview) }
    val tvLiveWatchCount: TextView by lazy { findViewById(R.id.tvLiveWatchCount) }
    val userEnterView: UserEnterView by lazy { findViewById(R.id.userEnterView) }
    val tvLiveWarn: AppCompatTextView by lazy { findViewById(R.id.tvLiveWarn) }

    val tvGroupBookLayout: LinearLayout by lazy { findViewById(R.id.tvGroupBookLayout) }
    val tvCouponLayout: LinearLayout by lazy { findViewById(R.id.tvCouponLayout) }
    val tvCouponDownTime: TextView by lazy { findViewById(R.id.tvCouponDownTime) }

    val tvGroupBook: TextView by lazy { findViewById(R.id.tvGroupBook) }
    val giftParentLayout: GiftRootLayout by lazy { findViewById(R.id.ll_gift_parent) }

    val videoView: TXCloudVideoView by lazy { findViewById(R.id.videoView) }
    val liveViewModel: LiveViewModel by viewModels<LiveViewModel>()
    val userViewModel: UserViewModel by viewModels<UserViewModel>()

    lateinit var mChatMsgListAdapter: TCChatMsgListAdapter
    private lateinit var mInputTextMsgDialog: TCInputTextMsgDialog

    /**
     * The gift animation queue shared by handleGiftMsg, which appends, and mSVGAHandler, which
     * reads the head; both run on the main thread.
     */
    val mSVGAAnimList = mutableListOf<GiftModel>()

    // mSVGAHandler用于开始和执行播放动画
    val mSVGAHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so it never races the UI thread over mSVGAAnimList. The head
        // item is peeked here and not removed; a message that arrives while the list is empty
        // (the delayed check after the last item was dropped) does nothing.
        override fun handleMessage(msg: Message) {
            // 获取第一条，不弹出（队列已空时不做事）
            val item = mSVGAAnimList.firstOrNull() ?: return
            // An SVGA head item is only started here, never removed. A non-SVGA head is dropped,
            // and the next item is checked 10 seconds later, so such items pass through the queue
            // one per 10 seconds.
            if (item.getGiftIcon().isSvgaUrl()) {
                // 如果已经在循环，不需要再次调用 playSLIDEAnimation
                if (mSVGAImageView.getTag(R.id.isPlaying) == true) {
                    return
                }
                // Marks the queue as busy, so handleGiftMsg does not post a second start message
                // while this item plays.
                mSVGARunning = true
                // rtl：true代表从右往左，false：从左往右
                playSLIDEAnimation(this@AbstractLiveActivity, item, rtl = true, mainHeight = 0)
            } else {
                mSVGARunning = false
                mSVGAAnimList.removeAt(0)
                sendEmptyMessageDelayed(0, 10000)
            }
        }
    }
    /**
     * True while an SVGA item from the queue is being played. handleGiftMsg reads it together with
     * the queue's emptiness to decide whether to post a start message.
     */
    var mSVGARunning = false
    /**
     * The room id used by queryCouponInfo. It is narrowed to Int there, which keeps only the low
     * 32 bits of the Long.
     */
    var mLiveRoomId: Long = 0L

    private var couponDialog: BottomSheetDialog? = null
    /**
     * Cleared by updateDiscount once the group-buy count reaches its target.
     */
    var groupInfo: EnterRoomResult.GroupInfo? = null

    private var mForceOfflineDialog: Dialog? = null
    /**
     * A running total kept across calls to updateLikeCount. Being atomic, concurrent additions are
     * never lost.
     */
    private val likeCount = AtomicInteger(0) //点赞数量

    val corner14: Float = 14F.getCorner()
    fun isLiveChild(): Boolean = this is LiveActivity

    /** Opens the room: the viewer enters it, the anchor starts it. */
    open fun prepare() {}

    lateinit var svgaParser: SVGAParser

    /**
     * Builds a new drawable on every access. The 14dp radius fills the first four entries of the
     * eight-entry radius array, and the last four are 0.
     */
    val couponDialogBackgroundDrawable: ShapeDrawable
        get() {
            val radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f,
                this.resources.displayMetrics
            )
            return getShapeDrawable(
                floatArrayOf(
                    radius, radius,
                    radius, radius, 0f, 0f, 0f, 0f
                ), "#FFFFFFFF".toColorInt()
            )
        }

    /**
     * The group-buy row shows only while the current count is below the target. For example, 3 and
     * 5 show "3/5", while 5 and 5 hide the row and clear groupInfo. The text is updated either
     * way.
     */
    fun updateDiscount(groupBook: Int, groupBookCount: Int) {
        tvGroupBookLayout.isVisible = groupBook < groupBookCount
        if (groupBook >= groupBookCount) {
            groupInfo = null
        }
        tvGroupBook.text = String.format(Locale.getDefault(), "%d/%d", groupBook, groupBookCount)
    }

    /**
     * Builds a chat entry with fixed negative ids, an empty sender name and type 0, unlike
     * member-enter entries, which use type 1. It goes through the same path as any other chat
     * entry.
     */
    fun addSafeTip(tip: String) {
        val msg = TCChatEntity()
        msg.from = "-1000"
        msg.anchorId = "-999"
        msg.content = tip
        msg.senderName = ""
        msg.type = 0
        notifyMsg(msg)
    }

    fun notifyMsg(entity: TCChatEntity) {
        // Posted to the UI thread, so callers on message-receiving threads can use it; the adapter
        // is touched only on the main thread.
        runOnUiThread { mChatMsgListAdapter.addData(entity) }
    }

    fun updateWatchCount(count: Int) {
        var countStr: String
        // Counts above 9999 are shown in units of ten thousand with two decimals. For example,
        // 12345 gives 1.2345 and then "1.23w", while 9999 stays "9999".
        if (count > 9999) {
            val fl = count / 10000.0f
            countStr = String.format("%.2fw", fl)
        } else {
            countStr = "$count"
        }
        tvLiveWatchCount.text = "$countStr${"人正在观看"}"
    }

    /**
     * Any missing key in "data" throws JSONException to the caller. The grade image and badge keys
     * are read only when a grade is positive.
     */
    @Throws(JSONException::class)
    fun onMemberEnter(jsonObject: JSONObject, userName: String?) {
        val data: JSONObject = jsonObject.getJSONObject("data")
        val msg = TCChatEntity()
        msg.from = data.getString("uid")
        // If defaultMMKV is null, the safe call gives a null Long, and toString turns that into
        // the text "null".
        msg.anchorId = defaultMMKV?.decodeLong("user_id").toString()
        val grade = data.getInt("userGrade")
        val fansGrade = data.getInt("fansGrade")
        msg.senderName = userName
        msg.type = 1
        // Users with any user or fans grade get the animated entry banner instead of a plain line
        // in the chat list.
        if (grade > 0 || fansGrade > 0) {
            msg.userGrade = grade
            msg.userGradeImg = data.getString("userGradeImg")
            msg.fansGrade = fansGrade
            msg.fansGradeImg = data.getString("fansGradeImg")
            msg.fansBrandDesc = data.getString("fansBrandDesc")

            notifyAudienceEnter(msg)
        } else {
            notifyMsg(msg)
        }
    }

    fun notifyAudienceEnter(tcChatEntity: TCChatEntity) {
        // Runs on the main dispatcher within the activity's lifecycle. Cancellation from teardown
        // is ignored, and any other failure from the animation is logged, not thrown.
        lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
            if (throwable !is CancellationException) {
                logError(throwable)
            }
        }) {
            userEnterView.startEnterAnim(tcChatEntity)
        }
    }

    /**
     * The sequence is: set the text, wait 300 ms, apply a 4dp red background, slide right by the
     * view's own width over 300 ms, then after 5 seconds clear the text and move it back. Each
     * call starts its own chain, so overlapping warnings reset on their own timers.
     */
    fun onReceiveLiveWarn(content: String) {
        runOnUiThread {
            tvLiveWarn.text = content
            tvLiveWarn.postDelayed({
                val radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f,
                    this.resources.displayMetrics
                )
                tvLiveWarn.background = getShapeDrawable(
                    floatArrayOf(
                        0f, 0f, radius, radius, radius, radius, 0f, 0f
                    ), "#FF3E55".toColorInt()
                )
                tvLiveWarn.animate().setDuration(300).translationX(tvLiveWarn.width.toFloat())
                    .withEndAction {
                        lifecycleScope.launch {
                            delay(5000)
                            tvLiveWarn.text = ""
                            tvLiveWarn.translationX = 0f
                        }
                    }.start()
            }, 300)
        }
    }


    /**
     * Shows the coupon entry and starts its countdown. When clicked, the LiveActivity kind fetches
     * fresh coupon data first, while others show the data passed in.
     */
    fun initCoupon(couponInfo: EnterRoomResult.CouponInfo) {
        val couponCountDown = couponInfo.downTime
        tvCouponLayout.isVisible = true
        tvCouponLayout.singleClick {
            if (isLiveChild()) {
                queryCouponInfo {
                    showCouponDialog(it)
                }
            } else {
                showCouponDialog(couponInfo)
            }
        }
        if (couponCountDown > 0) {
            // The tick value is subtracted from downTime to get the seconds left. The second
            // callback switches the label to its claimable text, and the third hides the entry.
            countDown({
                val countdown = couponCountDown - it
                tvCouponDownTime.text = initCouponDown(countdown)
            }, {
                tvCouponDownTime.text = "可领取"
            }, {
                tvCouponLayout.isVisible = false
            }, couponCountDown)
        } else {
            tvCouponDownTime.text = "可领取"
        }

    }

    /**
     * Formats seconds as mm:ss. For example, 125 gives hour 0, minute 2 and second 5, so "02:05".
     * Any value of an hour or more returns "59:59".
     */
    fun initCouponDown(totalSeconds: Int): String {
        val hour = totalSeconds / 3600
        val minute = (totalSeconds % 3600) / 60
        val second = totalSeconds % 60
        if (hour > 0) {
            return "59:59"
        } else {
            val minStr = StringBuilder()
            if (minute < 10) {
                minStr.append("0$minute")
            } else {
                minStr.append("$minute")
            }
            minStr.append(":")
            if (second < 10) {
                minStr.append("0$second")
            } else {
                minStr.append("$second")
            }
            return minStr.toString()
        }
    }

    /**
     * Fills the bottom-sheet coupon layout and keeps the dialog in couponDialog, so onDestroy can
     * dismiss it. Every lookup is null-safe, so a layout without one of the ids just skips that
     * view.
     */
    fun showCouponDialog(couponInfo: EnterRoomResult.CouponInfo) {
        val couponCountDown = couponInfo.downTime
        couponDialog = showBottomDialog(this, R.layout.dialog_coupon) {
            val d = this
            var countDownJob: DisposableHandle? = null
            val layoutDialogRoot = d.findViewById<ConstraintLayout>(R.id.mCouponDialogLayout)
            layoutDialogRoot?.background = couponDialogBackgroundDrawable

            val tvCouponAmount = d.findViewById<TextView>(R.id.tvCouponAmount)
            val tvCouponDownTime = d.findViewById<TextView>(R.id.tvDialogCouponDownTime)
            val btnProgress = d.findViewById<ConstraintLayout>(R.id.btnGetCouponProgressLayout)
            val btnGetCoupon = d.findViewById<TextView>(R.id.btnDialogGetCoupon)
            // The non-LiveActivity kind shows a claim button with the enabled and disabled
            // backgrounds. The LiveActivity kind shows received/limit progress, such as "1/3", in
            // place of the button.
            if (!isLiveChild()) {
                btnGetCoupon?.isVisible = true
                btnProgress?.isVisible = false
                btnGetCoupon?.background = getCouponButtonBackgroundDrawable()
            } else {
                btnGetCoupon?.isVisible = false
                btnProgress?.isVisible = true
                d.findViewById<TextView>(R.id.btnGetCouponProgress)?.text =
                    String.format(
                        Locale.getDefault(),
                        "%d/%d",
                        couponInfo.receiveCount,
                        couponInfo.limitCount
                    )
            }
            val tvDlgTitle = d.findViewById<TextView>(R.id.title)
            val tvCouponType = d.findViewById<TextView>(R.id.tvCouponType)
            val tvDescriptions = d.findViewById<TextView>(R.id.tvCouponDesc)

            // useType 1 and 2 map to their own labels, and any other value uses the third label.
            tvCouponType?.text =
                if (couponInfo.useType == 1) "平台券" else if (couponInfo.useType == 2) "店铺券" else "商品券"
            tvDescriptions?.text = couponInfo.descriptions
            tvCouponAmount?.text = formatPriceWithoutUnit(couponInfo.amount)

            if (couponCountDown > 0) {
                tvDlgTitle?.text = "距开始领取优惠券时间还剩"
                tvCouponDownTime?.isVisible = true
                // Keeping the handle lets the dismiss listener stop the countdown, so ticks stop
                // updating views of a closed dialog.
                countDownJob = countDown({
                    val countdown = couponCountDown - it
                    tvCouponDownTime?.text = initCouponDown(countdown)
                }, {
                    // When the countdown ends, the title and claim button are switched on, even
                    // for the LiveActivity kind, whose button started hidden.
                    tvDlgTitle?.text = "可领取优惠券"
                    tvCouponDownTime?.isVisible = false
                    btnGetCoupon?.isVisible = true
                    btnGetCoupon?.isEnabled = true
                }, CouponErrorHandler(tvCouponDownTime, btnGetCoupon), couponCountDown)
            } else {
                tvDlgTitle?.text = "可领取优惠券"
                tvCouponDownTime?.isVisible = false
                if (!isLiveChild()) {
                    btnGetCoupon?.isVisible = true
                    btnGetCoupon?.isEnabled = true
                    tvDlgTitle?.text = "可领取优惠券"
                } else {
                    btnGetCoupon?.isVisible = false
                }
            }

            btnGetCoupon?.singleClick(onClick = CouponClickListener(this@AbstractLiveActivity, couponInfo, d))

            d.setOnDismissListener {
                countDownJob?.dispose()
            }
        }
        couponDialog?.show()
    }

    /**
     * The room id passes through Long.toInt. The failure block is empty, so the callback is
     * invoked only from the success block.
     */
    fun queryCouponInfo(success: ((EnterRoomResult.CouponInfo) -> Unit)?) {
        launchWithNonResult1(
            { liveViewModel.queryCouponInfo(mLiveRoomId.toInt()) },
            {
                success?.invoke(it)
            },
            { }, true
        )
    }

    /**
     * The enabled state gets the 19dp gradient, and any other state gets the flat grey shape. A
     * StateListDrawable uses the first state that matches, in the order they were added.
     */
    fun getCouponButtonBackgroundDrawable(): StateListDrawable {
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            19f,
            this.resources.displayMetrics
        )

        val price = getGradientDrawable(
            radius, "#FFFF4E68".toColorInt(),
            "#FFFC2646".toColorInt()
        )

        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_enabled), price)
        val disabled = getShapeDrawable(radius, "#FFE8E8E8".toColorInt())
        drawable.addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        return drawable
    }

    /**
     * Needs onCreate to have created the dialog. It stretches the dialog to the display width and
     * asks for the soft keyboard to show.
     */
    fun showInputMsgDialog() {
        val window = this.windowManager
        val d = window.defaultDisplay  // 获取屏幕宽、高用
        val p = mInputTextMsgDialog.window!!.attributes  // 获取对话框当前的参数值
        p.width = d.width //宽度设置为屏幕宽度
        mInputTextMsgDialog.window!!.attributes = p  // 设置生效
        mInputTextMsgDialog.setCancelable(true)  // 允许取消
        mInputTextMsgDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) //设置输入法显示模式
        mInputTextMsgDialog.show()
    }

    /**
     * Every gift goes to the gift row layout, but only gifts with a non-null icon join the SVGA
     * queue.
     */
    fun handleGiftMsg(userInfo: TCSimpleUserInfo, giftMsg: GiftMsg) {
        val gift = GiftModel()
        gift.setGiftId(giftMsg.giftId.toString())
            .setGiftName("送出${giftMsg.giftName}")
            .setGiftCount(giftMsg.giftCount)
            .setGiftIcon(giftMsg.giftIcon)
            .setActTime(giftMsg.actTime)
            .setGiftType(giftMsg.giftType)
            .setGiftIconMini(giftMsg.giftIconMini)
            .setSendUserId(userInfo.userid)
            .setSendUserName(userInfo.nickname)
            .setSendUserPic(userInfo.avatar.generateImgPath())

        giftParentLayout.loadGift(gift)

        if (giftMsg.giftIcon == null) return

        // The empty check must come before the add. A start message is posted only when nothing is
        // running and the queue was empty. For example, a gift added to a list that already holds
        // one item relies on the chain already in progress.
        val isSVGAAnimListEmpty = mSVGAAnimList.isEmpty()
        mSVGAAnimList.add(gift)
        // 队列中原来没有图标信息，触发发送信息给 mSVGAHandler, 执行播放动画
        if (!mSVGARunning && isSVGAAnimListEmpty) {
            mSVGAHandler.sendEmptyMessage(0)
        }
    }

    /**
     * Synchronized on the activity, so praise messages from several threads apply one at a time.
     */
    @Synchronized
    @Throws(JSONException::class)
    fun handlePraiseMsg(userInfo: TCSimpleUserInfo, data: JSONObject) {
        // Falls back to 1 when the message has no "count" key.
        val size = if (data.has("count")) (data["count"] as Int) else 1

        if (mHeartLayout != null) {
            mHeartLayout.addFavor(size) //界面上飞心形
        }

        updateLikeCount(size)
    }

    fun updateLikeCount(count: Int) {
        // Adds to the shared total and shows the new sum. For example, 10 followed by 3 shows 13.
        val likeCount = this.likeCount.addAndGet(count)
        findViewById<TextView>(R.id.mLiveLike).text =
            NumUtils.format("{0}", "", likeCount)
    }

    /**
     * The dialog cannot be cancelled, so only the confirm button dismisses it, by finishing the
     * activity. Each call replaces the stored dialog reference.
     */
    fun showForceOffline(message: String?) {
        mForceOfflineDialog = showMyDialog(this, R.layout.dialog_force_offline)
        mForceOfflineDialog?.setCancelable(false)
        mForceOfflineDialog?.show()
        mForceOfflineDialog?.findViewById<AppCompatTextView>(R.id.btnConfirm)
            ?.singleClick {
                finish()
            }
        val tvConfirm = mForceOfflineDialog?.findViewById<AppCompatTextView>(R.id.tvErrorTip)
        tvConfirm?.text = message
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A 6dp gap is added below each chat item, converted to pixels once and reused for every
        // item.
        val messageDecoration = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            6f,
            this.resources.displayMetrics
        )

        messageListView.isVerticalFadingEdgeEnabled = true
        // 消息之间的间距
        messageListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.bottom = messageDecoration.toInt()
            }
        })
        messageListView.layoutManager = LinearLayoutManager(this)
        // The adapter, input dialog and SVGA parser are created here, after super.onCreate. Every
        // method using the lateinit fields depends on this having run.
        mChatMsgListAdapter = TCChatMsgListAdapter(this, messageListView)
        messageListView.adapter = mChatMsgListAdapter
        mInputTextMsgDialog = TCInputTextMsgDialog(this)
        mInputTextMsgDialog.setmOnTextSendListener(this)
        svgaParser = SVGAParser(this)
    }

    override fun onStart() {
        super.onStart()
        // 监听 手机来电事件
        TelephonyUtil.getInstance().setOnTelephoneListener(object : TelephonyUtil.OnTelephoneListener {
            override fun onRinging() {
                videoView.stop(true) // 铃响时停止本地视频采集
            }

            override fun onOffhook() {
                videoView.stop(true) // 来电接听或电话播出时，须停止本地视频采集
            }

            override fun onIdle() {
                videoView.onResume() // 来电挂断时，可进入此处，开启本地视频采集，亦可不处理
            }
        })
        // 监听声音焦点
        AudioFocusManager.getInstance().setAudioFocusListener { focusChange ->
            if (focusChange == 0) {
                videoView.stop(true) // 停止视频采集
            } else {
                videoView.onResume()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 重新初始化电话监听
        TelephonyUtil.getInstance().initPhoneListener()
    }

    override fun onPause() {
        super.onPause()
        // 取消电话监听
        TelephonyUtil.getInstance().uninitPhoneListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the force-offline and coupon dialogs from outliving the activity
        // window.
        mForceOfflineDialog?.dismiss()
        mForceOfflineDialog = null
        couponDialog?.dismiss()
        couponDialog = null
        // Drops any pending or delayed queue check, so the handler does not run against a
        // destroyed activity.
        mSVGAHandler.removeMessages(0) //防止内存泄漏
    }

    /**
     * With an empty body, calls to this hook do nothing in this class or its subclasses unless
     * they override it again.
     */
    override fun finishCurrentActivity() {
        //重写防止关闭Activity
    }

    /**
     * With an empty body and no super call, the back key does nothing on this screen.
     */
    override fun onBackPressed() {
        //重写防止关闭Activity
    }
}
