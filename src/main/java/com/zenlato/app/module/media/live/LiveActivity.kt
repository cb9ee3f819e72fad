/*
 * Runs the anchor side of a live in stages. onCreate starts the camera preview, and prepare looks
 * for a live still open on the server. Either that check or startLive leads to openRoom, which
 * logs into MLVBLiveRoom and creates the room; once the server confirms, showLiving switches the
 * layers. isLiving gates chat sending, and it decides whether closeLive asks the server or just
 * finishes and whether onDestroy stops the preview. Messages from viewers and to viewers use the
 * same {"type","data"} JSON: handleRoomMsg dispatches incoming ones, and sendRoomMsg builds
 * outgoing ones.
 */
package com.zenlato.app.module.media.live

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zenlato.app.base.entity.LiveRoom.Pusher
import kotlin.jvm.internal.Ref
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.orhanobut.logger.Logger
import com.prinoza.hhw.android.R
import com.zenlato.app.base.bean.CreateRoomResult
import com.zenlato.app.base.bean.EnterRoomResult
import com.zenlato.app.base.bean.media.CloseLiveResult
import com.zenlato.app.base.bean.media.LiveDiscount
import com.zenlato.app.base.bean.media.LiveExplainGood
import com.zenlato.app.base.bean.media.TCChatEntity
import com.zenlato.app.base.ext.GiftMsg
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.module.media.TCSimpleUserInfo
import com.zenlato.app.module.media.room.IMLVBLiveRoomListener
import com.zenlato.app.module.media.room.MLVBLiveRoom
import com.zenlato.app.module.media.room.commondef.LoginInfo
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

/**
 * 主播开播：the anchor's screen. The prepare layer takes the live title (the cover is the anchor's
 * avatar); starting opens the room on the server, pushes the camera through MLVBLiveRoom and joins
 * the room's chat group; the living layers then show the title, watch count, chat and the products
 * popup (add goods, explain one, group-buys), plus coupon and fan-badge settings. What the anchor
 * sets up reaches the viewers as room messages. Closing ends the live and shows its figures.
 */
class LiveActivity : AbstractLiveActivity() {

    companion object {
        /**
         * Clicks on the living controls: the beauty button shows or hides the beauty panel, the
         * message entries open the chat input, and the like button adds a heart.
         */
        fun onLivingViewClick(
            pusher: Ref.ObjectRef<Pusher>,
            activity: LiveActivity,
            count: Ref.IntRef,
            liveIm: TextView,
            beautyBtn: AppCompatTextView,
            liveMessage: LinearLayoutCompat,
            likeBtn: ImageView,
            progressIndicator: LinearProgressIndicator,
            music: AppCompatImageView,
            message: AppCompatTextView,
            im: AppCompatTextView,
            view: View
        ) {
            // The tapped view is compared by equality against the passed controls, and a view
            // matching none of them does nothing.
            when (view) {
                // The panel flips between VISIBLE and GONE. If the layout has no beauty panel, the
                // tap is ignored.
                beautyBtn -> activity.findViewById<View>(R.id.beauty_panel)?.let {
                    it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
                liveIm, liveMessage, message, im -> activity.showInputMsgDialog()
                likeBtn -> activity.mHeartLayout.addFavor()
            }
        }
    }

    /**
     * These layers are looked up on first use, so they must not be touched before the content view
     * is set.
     */
    val livePrepareLayout: LivePrepareLayout by lazy { findViewById(R.id.livePrepareLayout) }
    val livingLayout: LivingLayout by lazy { findViewById(R.id.livingLayout) }
    val livingFloatLayout: LivingFloatLayout by lazy { findViewById(R.id.livingFloatLayout) }
    private val etLiveTitle: EditText by lazy { findViewById(R.id.etLiveTitle) }
    private val ivLiveCover: ImageView by lazy { findViewById(R.id.ivLiveCover) }

    // 腾讯直播
    lateinit var mMLVBLiveRoom: MLVBLiveRoom

    /**
     * Counts from zero for this screen. Each 801 message adds one, and nothing here subtracts.
     */
    private val mCurrentAudienceCount = AtomicInteger(0)

    /** Set once the stream is pushed and the room is open on the server. */
    var isLiving = false

    private var mCoverImg = ""
    /**
     * Both dialogs are kept so onDestroy can dismiss them if they are still open.
     */
    private var mCouponDialog: Dialog? = null
    private var mCloseDialog: Dialog? = null

    /**
     * Set on the shared room in onCreate. closeLive and onDestroy clear it again.
     */
    private val mLVBLiveRoomListener = object : IMLVBLiveRoomListener {
        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            // Room errors are only logged. They do not change the current layer or isLiving.
            Logger.d("errCode:$errCode,errMsg:$errMsg")
        }

        // Viewers send their chat as room text messages ({"type":802,...}).
        override fun onRecvRoomTextMsg(roomID: String?, userID: String?, userName: String?, userAvatar: String?, message: String?) {
            // Text and custom messages share one handler. The SDK's userName is only a fallback or
            // display name.
            handleRoomMsg(message, userName)
        }

        override fun onRecvRoomCustomMsg(roomID: String?, userID: String?, userName: String?, userAvatar: String?, message: String?) {
            handleRoomMsg(message, userName)
        }
    }

    override fun getLayout(): Int = R.layout.activity_live

    override fun initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        // The anchor's room comes from the verification ("room_id") or from MMKV "room".
        mLiveRoomId = intent.getStringExtra("room_id")?.toLongOrNull() ?: defaultMMKV.getLong("room", 0L)
        // sharedInstance returns the room object shared with any other user of it, so setting this
        // screen's listener replaces the one before.
        mMLVBLiveRoom = MLVBLiveRoom.sharedInstance(this)
        mMLVBLiveRoom.setListener(mLVBLiveRoomListener)
        // The preview starts at once, so the camera shows behind the prepare layer before the live
        // starts.
        mMLVBLiveRoom.startLocalPreview(videoView)

        // The anchor's avatar, or an empty string when none is saved, is both the shown cover and
        // the cover sent when the live starts.
        mCoverImg = defaultMMKV.getString("avatar", "") ?: ""
        Glide.with(this).load(mCoverImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivLiveCover)
        findViewById<View>(R.id.btnStartLive).singleClick {
            val title = etLiveTitle.text.toString().trim()
            // A title of only spaces counts as empty after trim, and the live does not start.
            if (title.isEmpty()) {
                showToast("请输入直播标题")
                return@singleClick
            }
            startLive(title, mCoverImg)
        }
        // Closing from the prepare layer finishes without any server call.
        findViewById<View>(R.id.ivPrepareClose).singleClick { finish() }
        findViewById<View>(R.id.ivLiveClose).singleClick { closeLive() }
        findViewById<View>(R.id.tvLiveCoupon).singleClick { showCreateCouponDialog() }
        findViewById<View>(R.id.tvLiveFanBrand).singleClick {
            // The fan dialog gets the room id as an Int.
            LiveFanDialog.newInstance(mLiveRoomId.toInt()).show(supportFragmentManager)
        }
        findViewById<View>(R.id.tvLiveInput).singleClick { showInputMsgDialog() }
        // prepare runs after the clicks are wired, so a resumed live finds its controls ready.
        prepare()
    }

    /**
     * An anchor whose live is still open on the server (status 1, e.g. after the app was killed)
     * goes straight back on air; otherwise the prepare layer shows, filled with the last title.
     */
    override fun prepare() {
        // Only the prepare layer shows until a live is running.
        livePrepareLayout.visibility = View.VISIBLE
        livingLayout.visibility = View.GONE
        livingFloatLayout.visibility = View.GONE
        launchWithNonResult1({ liveViewModel.isLiveExist() }, { check ->
            val roomId = check.roomId?.toLong() ?: 0L
            // A live resumes only when the status is 1, the room id is positive and there is a
            // push url. For example, status 1 with a null roomId gives 0, and the prepare layer
            // stays up with the title filled in.
            if (check.status == 1 && roomId > 0 && !check.pushUrl.isNullOrEmpty()) {
                mLiveRoomId = roomId
                // A resumed live takes the server's title, not what is typed in the edit box.
                openRoom(check.groupId, check.pushUrl, check.liveTitle ?: "")
            } else {
                // The last title is filled in only when the live is not resumed.
                check.liveTitle?.let { etLiveTitle.setText(it) }
            }
        }, { }, false)
    }

    /** 开播：the server opens the live and hands back where to push. */
    fun startLive(title: String, cover: String) {
        launchWithNonResult1({ liveViewModel.pushUrlAsync(cover, title) }, { push ->
            mLiveRoomId = push.roomId
            // Saved under "room", the key onCreate reads when the intent has no room id.
            defaultMMKV.putLong("room", push.roomId).commit()
            // mLiveRoomId is set before openRoom on both paths, because createRoom uses it as the
            // room's id.
            openRoom(push.groupId, push.pushUrl, title)
        }, { }, true)
    }

    private fun openRoom(groupId: String, pushUrl: String, title: String) {
        // The IM identity and the name and avatar shown to viewers all come from MMKV.
        val loginInfo = LoginInfo().apply {
            sdkAppID = 0L
            userID = defaultMMKV.getString("im_id", "")
            userSig = defaultMMKV.getString("im_sign", "").toString()
            userName = defaultMMKV.getString("nickname", "")
            userAvatar = defaultMMKV.getString("avatar", "")
        }
        // createRoom runs only inside a successful login, so the two steps cannot overlap.
        mMLVBLiveRoom.login(loginInfo, object : IMLVBLiveRoomListener.LoginCallback {
            override fun onError(errCode: Int, errInfo: String?) {
                // A failure at either step only shows a toast through runOnUiThread, and the
                // prepare layer stays up.
                runOnUiThread { showToast("直播登录失败：${errInfo ?: errCode}") }
            }

            override fun onSuccess() {
                mMLVBLiveRoom.createRoom(mLiveRoomId.toString(), groupId, pushUrl, object : IMLVBLiveRoomListener.CreateRoomCallback {
                    override fun onError(errCode: Int, errInfo: String?) {
                        runOnUiThread { showToast("开播失败：${errInfo ?: errCode}") }
                    }

                    override fun onSuccess(roomID: String?) {
                        // Success hands over to onRoomCreated on the UI thread, which reports to
                        // the server before the layers switch.
                        runOnUiThread { onRoomCreated(title) }
                    }
                })
            }
        })
    }

    /** The stream is up: the server is told, and the living layers take over. */
    private fun onRoomCreated(title: String) {
        launchWithNonResult1({ liveViewModel.createRoomSuccessAsync(mLiveRoomId) }, { result ->
            showLiving(title, result)
        }, { }, false)
    }

    fun showLiving(title: String, result: CreateRoomResult) {
        // isLiving is set first, so sending chat and closeLive's server path are enabled from here
        // on.
        isLiving = true
        livePrepareLayout.visibility = View.GONE
        livingLayout.visibility = View.VISIBLE
        livingFloatLayout.visibility = View.VISIBLE
        livingFloatLayout.updateLiveTitle(title)
        // The shop id comes from the result. Without one, it falls back to MMKV "shop", and to 0
        // when neither exists.
        livingFloatLayout.shopId = result.shopInfo?.shopId ?: defaultMMKV.getLong("shop", 0L)
        addSafeTip(result.safetyTips)
        updateLikeCount(result.likeCount)
        // Shows viewers already counted by 801 messages that arrived before the server confirmed.
        updateWatchCount(mCurrentAudienceCount.get())
        groupInfo = result.groupInfo
        // The group-buy badge is hidden when the result carries no group-buy.
        groupInfo?.let { updateDiscount(it.joinedNum, it.limitNum) } ?: run { tvGroupBookLayout.visibility = View.GONE }
        val couponInfo = result.couponInfo
        // The coupon badge is hidden in the same way when there is no coupon.
        if (couponInfo != null) initCoupon(couponInfo) else tvCouponLayout.visibility = View.GONE
    }

    private fun handleRoomMsg(message: String?, userName: String?) {
        // An empty message, text that is not JSON, or JSON without a "data" object is dropped
        // without notice.
        if (message.isNullOrEmpty()) return
        val json = runCatching { JSONObject(message) }.getOrNull() ?: return
        val data = json.optJSONObject("data") ?: return
        // All handling below touches views, so it runs on the UI thread.
        runOnUiThread {
            // optInt gives 0 when "type" is missing, and 0 matches no branch.
            when (json.optInt("type")) {
                801 -> {
                    // incrementAndGet returns the new total, so the badge shows the count
                    // including this viewer.
                    updateWatchCount(mCurrentAudienceCount.incrementAndGet())
                    // The name comes from data's "userName", else the SDK's userName, else "". A
                    // failure in onMemberEnter is swallowed after the count has already gone up.
                    runCatching { onMemberEnter(json, data.optString("userName", userName ?: "")) }
                }
                // The fields are copied from data, with defaults for missing keys: 0 for the
                // grades, "" for the texts.
                802 -> notifyMsg(TCChatEntity().apply {
                    // anchorId is the anchor's own user id, read from MMKV.
                    anchorId = "${defaultMMKV.decodeLong("user_id")}"
                    from = data.optString("uid")
                    senderName = data.optString("userName")
                    userGrade = data.optInt("userGrade")
                    userGradeImg = data.optString("userGradeImg")
                    fansGrade = data.optInt("fansGrade")
                    fansGradeImg = data.optString("fansGradeImg")
                    fansBrandDesc = data.optString("fansBrandDesc")
                    type = 0
                    content = data.optString("content")
                })
                // The gift payload is mapped onto GiftMsg by Gson. The sender is known only by the
                // SDK's userName.
                803 -> handleGiftMsg(
                    TCSimpleUserInfo(null, userName, null),
                    Gson().fromJson(data.toString(), GiftMsg::class.java)
                )
                // 804 payloads are passed on as raw JSON with the same name-only sender.
                804 -> handlePraiseMsg(TCSimpleUserInfo(null, userName, null), data)
            }
        }
    }

    override fun onTextSend(msg: String?, tanMuOpen: Boolean) {
        // Chat is ignored before the live is on air and when the text is empty.
        if (!isLiving || msg.isNullOrEmpty()) return
        // The user id is written as text, the same form viewers' 802 messages carry in "uid".
        val userId = "${defaultMMKV.decodeLong("user_id")}"
        val data = JSONObject()
            .put("userName", defaultMMKV.decodeString("nickname"))
            .put("uid", userId)
            .put("content", msg)
        // The message uses the same {"type":802,"data":...} shape that handleRoomMsg reads from
        // viewers.
        mMLVBLiveRoom.sendRoomTextMsg(
            JSONObject().put("type", 802).put("data", data).toString(),
            object : IMLVBLiveRoomListener.SendRoomTextMsgCallback {
                override fun onError(errCode: Int, errInfo: String?) {
                    Logger.d("发送聊天消息失败：$errCode,$errInfo")
                }

                override fun onSuccess() {
                    // The anchor's own line is added to the list only after the send succeeds,
                    // with "我" as the sender name.
                    notifyMsg(TCChatEntity().apply {
                        anchorId = userId
                        from = userId
                        senderName = "我"
                        content = msg
                        type = 0
                    })
                }
            })
    }

    /** Tells the room's viewers something: `{"type": type, "data": data}`. */
    fun sendRoomMsg(type: Int, data: JSONObject) {
        // The type is passed twice: as the custom command and inside the JSON.
        mMLVBLiveRoom.sendRoomCustomMsg(
            type.toString(),
            JSONObject().put("type", type).put("data", data).toString(),
            null
        )
    }

    /** The explained good shows as the viewers' explaining card (807). */
    fun sendExplainMsg(good: LiveExplainGood) {
        // These four good fields are the whole 807 payload.
        sendRoomMsg(
            807, JSONObject()
                .put("goodsId", good.goodsId)
                .put("goodsPrice", good.goodsPrice)
                .put("img", good.img)
                .put("title", good.title)
        )
    }

    /** A new group-buy shows on the viewers' group-buy badge (601), and on the anchor's own. */
    fun sendDiscountMsg(discount: LiveDiscount) {
        // groupInfo is rebuilt from the new group-buy so the anchor's own state matches what
        // viewers receive.
        val info = discount.grouponInfo
        groupInfo = EnterRoomResult.GroupInfo(
            discount.grouponId, null, info.userCount, info.maxCount, info.price, 0, discount.goods.name
        )
        // The anchor's badge updates right away, before the message goes out.
        updateDiscount(info.userCount, info.maxCount)
        sendRoomMsg(
            601, JSONObject()
                .put("id", discount.grouponId)
                .put("joinedNum", info.userCount)
                .put("limitNum", info.maxCount)
                .put("price", info.price)
                .put("refId", discount.goods.goodsId)
                .put("title", discount.goods.name)
        )
    }

    /**
     * 发优惠券：amount and threshold in yuan, how many may be claimed, and the minutes before it can
     * be claimed. The new coupon shows on the anchor's badge and reaches the viewers (605).
     */
    fun showCreateCouponDialog() {
        mCouponDialog = showBottomDialog(this, R.layout.dialog_live_create_coupon) {
            val etAmount = findViewById<EditText>(R.id.etCouponAmount)
            val etMinPrice = findViewById<EditText>(R.id.etCouponMinPrice)
            val etCount = findViewById<EditText>(R.id.etCouponCount)
            val etDownTime = findViewById<EditText>(R.id.etCouponDownTime)
            findViewById<View>(R.id.btnCreateCoupon)?.singleClick {
                // Unreadable numbers become 0, and an amount or count of 0 or less blocks
                // creation.
                val amount = etAmount?.text.toString().trim().toDoubleOrNull() ?: 0.0
                val count = etCount?.text.toString().trim().toIntOrNull() ?: 0
                if (amount <= 0 || count <= 0) {
                    showToast("请输入优惠券金额和数量")
                    return@singleClick
                }
                // Money is multiplied by 100 and rounded, so 9.99 becomes 999. An empty threshold
                // gives 0. downTime goes from minutes to seconds, so 5 becomes 300.
                val params = mapOf(
                    "roomId" to mLiveRoomId.toInt(),
                    "amount" to (amount * 100).roundToInt(),
                    "limitMinPrice" to ((etMinPrice?.text.toString().trim().toDoubleOrNull() ?: 0.0) * 100).roundToInt(),
                    "limitCount" to count,
                    "downTime" to (etDownTime?.text.toString().trim().toIntOrNull() ?: 0) * 60
                )
                launchWithNullResult2({ liveViewModel.createLiveCoupon(params) }, {
                    dismiss()
                    showToast("优惠券已发放")
                    // After a successful creation the coupon is read back. That result, not the
                    // typed values, fills the anchor's badge and, serialized by Gson, becomes the
                    // 605 data.
                    queryCouponInfo { coupon ->
                        initCoupon(coupon)
                        sendRoomMsg(605, JSONObject(Gson().toJson(coupon)))
                    }
                }, { }, true)
            }
        }
    }

    /**
     * 下播：the server closes the live and reports its figures; the viewers are told the anchor has
     * ended (607), the stream stops and the figures show.
     */
    fun closeLive() {
        // Before the live is on air there is nothing to close on the server, so the screen just
        // finishes.
        if (!isLiving) {
            finish()
            return
        }
        // The 607 message is sent before exitRoom, while the anchor is still in the room.
        launchWithNonResult1({ liveViewModel.closeLiveRoomAsync(mLiveRoomId) }, { result ->
            sendRoomMsg(
                607, JSONObject()
                    .put("closeType", 1)
                    .put("typeRemark", "")
                    .put("duration", result.duration)
                    .put("likeCount", result.likeCount)
                    .put("userCount", result.userCount)
                    .put("roomId", result.roomId)
                    .put("liveId", result.liveId)
                    .put("grain", result.grain)
            )
            // Cleared here so onDestroy takes the stopLocalPreview branch.
            isLiving = false
            mMLVBLiveRoom.exitRoom(object : IMLVBLiveRoomListener.ExitRoomCallback {
                override fun onError(errCode: Int, errInfo: String?) {
                    Logger.d("exit room error : $errInfo")
                }

                override fun onSuccess() {
                    Logger.d("exit room success ")
                }
            })
            // With the listener removed, messages arriving after the close no longer reach this
            // screen.
            mMLVBLiveRoom.setListener(null)
            showCloseResult(result)
        }, { }, true)
    }

    private fun showCloseResult(result: CloseLiveResult) {
        mCloseDialog = showMyDialog(this, R.layout.dialog_live_close_result)
        // The dialog cannot be cancelled, so the confirm button is the way out, and it finishes
        // the screen.
        mCloseDialog?.setCancelable(false)
        mCloseDialog?.show()
        val seconds = result.duration
        // Seconds become hh:mm:ss. For example, 3725 gives 1 hour, 125 % 60 gives 5 seconds with 2
        // minutes, so it shows 01:02:05.
        mCloseDialog?.findViewById<TextView>(R.id.tvCloseDuration)?.text =
            String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
        mCloseDialog?.findViewById<TextView>(R.id.tvCloseUserCount)?.text = result.userCount.toString()
        mCloseDialog?.findViewById<TextView>(R.id.tvCloseLikeCount)?.text = result.likeCount.toString()
        mCloseDialog?.findViewById<TextView>(R.id.tvCloseGrain)?.text = result.grain.toString()
        mCloseDialog?.findViewById<View>(R.id.btnCloseConfirm)?.singleClick {
            mCloseDialog?.dismiss()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Open dialogs are dismissed so they do not outlive the activity's window.
        mCouponDialog?.dismiss()
        mCloseDialog?.dismiss()
        // While still live, only the listener is removed. Otherwise, the preview started in
        // onCreate is stopped.
        if (isLiving) {
            mMLVBLiveRoom.setListener(null)
        } else {
            mMLVBLiveRoom.stopLocalPreview()
        }
    }
}
