package com.zenlato.app.module.media.live

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope

import com.android.common.lib.widget.CornerImageView
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.zenlato.app.base.bean.EnterRoomResult
import com.zenlato.app.base.bean.media.LiveExplainGood1
import com.zenlato.app.base.bean.media.TCChatEntity
import com.zenlato.app.base.ext.GiftMsg
import com.zenlato.app.base.ext.launchUI
import com.zenlato.app.module.media.TCFrequeControl
import com.zenlato.app.module.media.TCSimpleUserInfo
import com.zenlato.app.module.media.live.explain.ExplainShowController
import com.zenlato.app.module.media.live.explain.ExplainShowTask
import com.zenlato.app.module.media.room.IMLVBLiveRoomListener
import com.zenlato.app.module.media.room.commondef.AnchorInfo
import com.zenlato.app.module.media.room.commondef.AudienceInfo
import com.orhanobut.logger.Logger

import de.hdodenhof.circleimageview.CircleImageView

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

import com.prinoza.hhw.android.R

class LiveWatchActivity : AbstractLiveActivity() {
    val mLiveStore: TextView by lazy { findViewById(R.id.mLiveStore) }
    private val mLiveStoreLayout: LinearLayoutCompat by lazy { findViewById(R.id.mLiveStoreLayout) }
    private val mLiveLike: TextView by lazy { findViewById(R.id.mLiveLike) }

    val ivNetDisconnect: ImageView by lazy { findViewById(R.id.ivNetDisconnect) }
    private val tvLiveTitle: TextView by lazy { findViewById(R.id.tvLiveTitle) }
    private val tvFollowLive: TextView by lazy { findViewById(R.id.tvFollowLive) }
    private val mLiveAvatar: CircleImageView by lazy { findViewById(R.id.mLiveAvatar) }
    private val mLiveUsername: TextView by lazy { findViewById(R.id.mLiveUsername) }
    private val mLiveShare: ImageView by lazy { findViewById(R.id.mLiveShare) }
    private val ivGiftIcon: ImageView by lazy { findViewById(R.id.ivGiftIcon) }
    private val mAudienceInterceptorLayout: DoubleTapLayout by lazy { findViewById(R.id.mAudienceInterceptorLayout) }
    private val mExplainingViewStub: ViewStub by lazy { findViewById(R.id.mExplainingViewStub) }
    val mExplainingLayout: CardView by lazy { findViewById(R.id.mExplainingLayout) }

    private val tvExplainingProductPrice: AppCompatTextView by lazy {
        mExplainingLayout.findViewById(
            R.id.tvExplainingProductPrice
        )
    }
    private val tvExplainingProductTitle: AppCompatTextView by lazy {
        mExplainingLayout.findViewById(
            R.id.tvExplainingProductTitle
        )
    }
    private val ivExplainingProductIcon: CornerImageView by lazy {
        mExplainingLayout.findViewById(
            R.id.ivExplainingProductIcon
        )
    }


    private val mAllProductList: MutableList<LiveExplainGood1> =
        mutableListOf()
    private var productDialog: BottomSheetDialog? = null
    private var mExplainProductAdapter: BaseQuickAdapter<LiveExplainGood1, BaseViewHolder>? = null

    private val mUnFollowDrawable: FollowBgDrawable by lazy(mUnFollowDrawable2)
    private val mFollowDrawable: FollowBgDrawable by lazy(mFollowDrawable2)

    private var mRetryJob: Job? = null
    private var enterRoomResult: EnterRoomResult? = null
    private var followFlag = false

    var mCurrentAudienceCount: AtomicInteger = AtomicInteger(0)

    private val mLikeFrequeControl: TCFrequeControl = TCFrequeControl()

    //观众禁播退出超时时间 15分钟
    private val keepDisconnectDuration = 15 * 60 * 1000

    private val mLVBLiveRoomListener: IMLVBLiveRoomListener = object : IMLVBLiveRoomListener {
        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            Logger.i("发生了错误：$errCode  errmsg=$errMsg")
            when (errCode) {
                -2301 -> {
                    mRetryJob?.cancel()
                    // The retry runs on Dispatchers.IO inside lifecycleScope, so it is cancelled
                    // when the activity is destroyed.
                    mRetryJob = lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                    }) {
                        onErrorRetry()
                    } //重连接
                }
                -7 -> {
                    Logger.d("errCode:$errCode,errMsg:$errMsg")
                    // The listener may be called off the main thread, so every view change here is
                    // posted with runOnUiThread.
                    runOnUiThread { showForceOffline(errMsg) }
                }
                (2103) -> {//开始重连
                    runOnUiThread {
                        // The click listener is cleared on both reconnect and recovery, so the
                        // icon never carries a stale action.
                        ivNetDisconnect.setOnClickListener(null)
                        ivNetDisconnect.visibility = View.VISIBLE
                        ivNetDisconnect.setImageResource(R.drawable.zhubolikai)
                    }
                }

                (2004) -> {//播放恢复
                    runOnUiThread {
                        ivNetDisconnect.setOnClickListener(null)
                        ivNetDisconnect.visibility = View.GONE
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
            // Only the current user's own enter event is shown; enter events for other users
            // arrive as custom message 801.
            if (audienceInfo.userID != defaultMMKV?.decodeString("im_id")) {//环信id不一致
                return
            }
            val entity = TCChatEntity()
            // When the stored id is missing the MMKV lookup yields null, and toString turns that
            // into the text "null".
            entity.from = defaultMMKV?.decodeLong("user_id").toString()
            entity.senderName = defaultMMKV?.decodeString("nickname")
            entity.type = 1
            val userGrade = enterRoomResult?.userGrade ?: 0
            val fansGrade = enterRoomResult?.fansGrade ?: 0

            // Grade details are attached only when either grade is above zero; otherwise the entry
            // is posted as a plain message without grade info.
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
            roomID: String,
            userID: String,
            userName: String,
            userAvatar: String,
            message: String
        ) {
            Logger.i("onRecvRoomTextMsg------------：$message")

        }

        @SuppressLint("SetTextI18n")
        override fun onRecvRoomCustomMsg(roomID: String?, userID: String?, userName: String?, userAvatar: String?, message: String?) {
            // Null or empty payloads are dropped before parsing; any other text must be JSON with
            // an int "type" and an object "data", or the parse throws.
            if (message.isNullOrEmpty()) {
                return
            }
            Logger.d("${javaClass.name}-----onRecvRoomCustomMsg: $message")
            val jsonObject = JSONObject(message)
            val type = jsonObject.getInt("type")
            val data: JSONObject = jsonObject.getJSONObject("data")
            val user = TCSimpleUserInfo(userID, userName, userAvatar)
            when (type) {
                1 -> {//文本消息
                    val uid = data.getString("uid")
                    val userName1 = data.getString("userName")
                    // For text messages the sender comes from the payload's uid and userName,
                    // overriding the values passed to the callback.
                    user.userid = uid
                    user.nickname = userName1
                    handleTextMsg(user, message)
                }
                801 -> {
                    // Every 801 raises the local audience count by one; no matching decrement
                    // happens in this handler.
                    updateWatchCount(mCurrentAudienceCount.incrementAndGet())
                    onMemberEnter(jsonObject, userName)//其他人进入
                }
                802 -> {//普通聊天消息
                    val uid = data.getString("uid")
                    val userName1 = data.getString("userName")
                    val entity = TCChatEntity().apply {
                        // With no room result or pusher this template yields the text "null".
                        anchorId = "${enterRoomResult?.pusher?.userId}"
                        from = uid
                        senderName = userName1
                        // Grade fields are optional; the first missing one stops the rest from
                        // being read, but the message is still shown.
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
                        // content is required; a payload without it throws out of this handler.
                        content = data.getString("content")
                    }
                    notifyMsg(entity)
                }
                803 -> {
                    val jsonObject1 = jsonObject.getJSONObject(("data"))
                    val giftMsg = Gson().fromJson(jsonObject1.toString(), GiftMsg::class.java)
                    handleGiftMsg(user, giftMsg)
                }

                804//点赞
                -> {
                    handlePraiseMsg(user, data)
                }

                805
                -> {
                    // an unparsable count restarts from zero
                    var count = 0
                    try {
                        count = mLiveStore.text.toString().trim().toInt()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // For example, "12" becomes "13"; empty or non-numeric text is treated as 0
                    // and becomes "1".
                    mLiveStore.text = (count + 1).toString()
                }

                601//直播通知
                -> {
                    launchUI { launchUIBlock(data, this@LiveWatchActivity) }
                }
                602//主播商品抢购活动信息
                -> {
                    // A missing or non-integer joinedNum or limitNum skips the discount update.
                    try {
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
                    initCoupon(fromJson)
                }
                606//无优惠券了
                -> {
                    tvCouponLayout.visibility = View.GONE
                }
                607//主播下播
                -> {
                    val liveCloseInfo = Gson().fromJson(data.toString(), LiveClosedInfo::class.java)
                    // The close screen gets the anchor's id, name, avatar and the current follow
                    // state; this activity then finishes so back does not return to the ended
                    // room.
                    startActivity(
                        Intent(this@LiveWatchActivity, LiveWatchCloseActivity::class.java)
                            .putExtra("user_id", enterRoomResult?.pusher?.userId)
                            .putExtra("nickname", enterRoomResult?.pusher?.nickname)
                            .putExtra("avatar", enterRoomResult?.pusher?.img)
                            .putExtra("is_follow", followFlag)
                            .putExtra("live_close_type", liveCloseInfo.closeType)
                            .putExtra("live_close_remark", liveCloseInfo.typeRemark)

                    )
                    finish()
                }
                608//鉴黄直播间警告
                -> {
                    // This reads the same "data" object already held in data.
                    val content = jsonObject.getJSONObject(("data")).getString("content")
                    onReceiveLiveWarn(content)
                }
                807//推荐商品商品
                -> {
                    val goodsId = data.getLong(("goodsId"))
                    val goodsPrice = data.getLong(("goodsPrice"))
                    val img = data.getString(("img"))
                    val title = data.getString(("title"))
                    //如果商品清单已经展示，需要通知 进行更新
                    if (productDialog != null && productDialog!!.isShowing) {
                        val tempData: MutableList<LiveExplainGood1> = mutableListOf()
                        tempData.addAll(mAllProductList)
                        mAllProductList.clear()
                        // The old explained item is found before the new one is marked, so when
                        // both are the same good it is cleared and then set again.
                        tempData.firstOrNull {
                            it.isExplain
                        }?.apply {
                            isExplain = false;
                        }
                        // If goodsId is not in the list, explainingGood is null, nothing is
                        // prepended and remove(null) leaves tempData unchanged, so the list is
                        // only re-sorted.
                        val explainingGood: LiveExplainGood1? =
                            tempData.firstOrNull { it.goodsId == goodsId }
                                .apply {
                                    this?.isExplain = true
                                }
                        explainingGood?.apply {
                            mAllProductList.add(this)
                        }
                        tempData.remove(explainingGood)
                        val sortedWith =
                            tempData.sortedWith(explainSortComparator()).asReversed()
                        mAllProductList.addAll(sortedWith)
                        mExplainProductAdapter?.setList(mAllProductList)
                    }
                    // The explain card is submitted even when the product dialog is closed; the
                    // activity is held weakly so a queued task does not keep a finished activity
                    // alive.
                    ExplainShowController.get().submit(
                        ExplainShowTask(
                            title,
                            WeakReference(this@LiveWatchActivity),
                            explainCallback(
                                this@LiveWatchActivity,
                                goodsPrice,
                                img,
                                title
                            ),
                            explainDismissCallback(this@LiveWatchActivity)
                        )
                    )
                }
            }

        }
    }
}
