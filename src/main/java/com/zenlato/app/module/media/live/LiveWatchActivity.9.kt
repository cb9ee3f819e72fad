package com.zenlato.app.module.media.live

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.EnterRoomResult
import com.zenlato.app.base.bean.media.LiveExplainGood1
import com.zenlato.app.base.bean.media.TCChatEntity
import com.zenlato.app.base.ext.showAlertDialog
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.module.media.TCSimpleUserInfo
import com.zenlato.app.module.media.room.IMLVBLiveRoomListener
import com.zenlato.app.module.media.room.MLVBLiveRoom
import com.prinoza.hhw.android.R
import com.orhanobut.logger.Logger
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

// Viewer screen of a live room.
class LiveWatchActivity : AbstractLiveActivity() {

    lateinit var mMLVBLiveRoom: MLVBLiveRoom

    var enterRoomSuccess: Boolean = false

    var enterRoomResult: EnterRoomResult? = null

    // 商品列表
    val mAllProductList = mutableListOf<LiveExplainGood1>()
    var mExplainProductAdapter: BaseQuickAdapter<LiveExplainGood1, BaseViewHolder>? = null

    lateinit var dianzanDetector: DianzanDetector

    var followFlag = false


    /**
     * `callback` runs only on success; failures are ignored.
     */
    fun requestExplain(goodsId: Long, callback: (() -> Unit)?) {
        launchWithNullResult2(
            { getLiveViewModel().requestExplainAsync(goodsId, getMLiveRoomId()) },
            {
                callback?.invoke()
            },
            { },
            false
        )

    }

    override fun onTextSend(msg: String?, tanmu: Boolean) {
        // Messages are sent only after entering the room succeeds and only when the text is
        // non-empty; otherwise they are silently dropped.
        if (!enterRoomSuccess) {
            return
        }
        if (msg.isNullOrEmpty()) {
            return
        }
        val json = JSONObject()
        // Room text messages are sent as JSON `{"type":802,"data":{...}}`. `data` carries the
        // sender's grade and fans-badge fields, plus the nickname and user id read from MMKV.
        json.put("type", 802)
        val data = JSONObject()
        data.put("userGrade", enterRoomResult?.userGrade)
        data.put("userGradeImg", enterRoomResult?.userGradeImg)
        data.put("fansBrandDesc", enterRoomResult?.fansBrandDesc)
        data.put("fansGrade", enterRoomResult?.fansGrade)
        data.put("fansGradeImg", enterRoomResult?.fansGradeImg)
        data.put("userName", getDefaultMMKV()?.decodeString("nickname"))
        data.put("uid", "${getDefaultMMKV()?.decodeLong("user_id")}")
        data.put("content", msg)
        json.put("data", data)
        mMLVBLiveRoom.sendRoomTextMsg(
            json.toString(),
            (object : IMLVBLiveRoomListener.SendRoomTextMsgCallback {
                override fun onError(errorCode: Int, errorInfo: String?) {
                    Logger.d("发送聊天消息失败：$errorCode,$errorInfo")
                }

                override fun onSuccess() {
                    // The local echo is added to the chat list only after the SDK confirms the
                    // send, with the sender shown as "我". Grades default to 0 when the room result
                    // is missing.
                    val createChatEntity = TCChatEntity()
                    createChatEntity.setUserGrade(enterRoomResult?.userGrade ?: 0)
                    createChatEntity.setUserGradeImg(enterRoomResult?.userGradeImg)
                    createChatEntity.setFansGrade(enterRoomResult?.fansGrade ?: 0)
                    createChatEntity.setFansGradeImg(enterRoomResult?.fansGradeImg)
                    createChatEntity.setFansBrandDesc(enterRoomResult?.fansBrandDesc)
                    createChatEntity.setSenderName("我")
                    // `toString()` on a null id gives the text "null", not an empty string.
                    createChatEntity.setAnchorId(enterRoomResult?.pusher?.userId.toString());
                    createChatEntity.setFrom("${getDefaultMMKV()?.decodeLong("user_id")}")
                    createChatEntity.setContent(msg)
                    createChatEntity.setType(0)
                    notifyMsg(createChatEntity)
                    Logger.d("发送聊天消息成功---$createChatEntity")
                }
            })
        )
    }

    fun exitRoom(exitByUser: Boolean = true) {
        // The server is told about the exit first; the SDK room is left only after that call
        // succeeds, so on a server failure the viewer stays in the room.
        launchWithNullResult2(
            { getLiveViewModel().exitLiveRoomAsync(getMLiveRoomId()) },
            {
                Logger.d("观众退出直播间成功！！！")
                exitSdkRoom(exitByUser)
            },
            { },
            false
        )

    }

    fun exitSdkRoom(exitByUser: Boolean) {
        // If the room was never entered, skip the SDK exit and only tear down the video view and
        // finish, because `mMLVBLiveRoom` may not hold a joined room.
        if (!enterRoomSuccess) {
            getVideoView().onDestroy();
            finish();
            return
        }
        mMLVBLiveRoom.exitRoom(object : IMLVBLiveRoomListener.ExitRoomCallback {
            override fun onError(errCode: Int, errInfo: String) {
                Logger.d("exit room error : $errInfo")
            }

            override fun onSuccess() {
                Logger.d("exit room success ")
                enterRoomSuccess = false
                // keep the anchor info for the close page before the result is cleared
                val pusher = enterRoomResult?.pusher
                // The result is cleared here, so every later `enterRoomResult?.` read yields null;
                // the close page therefore depends on the `pusher` copy taken just above.
                enterRoomResult = null
                mMLVBLiveRoom.setListener(null)
                getVideoView().onDestroy()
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
                finish()
            }
        });
    }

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
        tvConfirm.singleClick {
            dlg.dismiss()
        }
        dlg.show()
    }


    fun showInput(view: View) {
        showInputMsgDialog()
    }

    override fun getLayout(): Int {
        return R.layout.activity_live_watch
    }

    /**
     * Left empty so the back key never closes the screen.
     */
    override fun onBackPressed() {
    }

    override fun onResume() {
        super.onResume()
        mMLVBLiveRoom.resumeBGM()
    }

    override fun onPause() {
        super.onPause()
        mMLVBLiveRoom.pauseBGM()
    }

    fun initMyLiveLikeCtl() {
        dianzanDetector = DianzanDetector(this)
    }

    override fun finishCurrentActivity() {
    }

    var mCurrentAudienceCount = AtomicInteger(0)

    @Synchronized
    fun handleAudienceQuitMsg(userInfo: TCSimpleUserInfo) {
        // Never drops below zero: a quit message that arrives when the count is already 0 is only
        // logged, so repeated quits cannot push the displayed count negative.
        if (mCurrentAudienceCount.get() > 0) {
            updateWatchCount(mCurrentAudienceCount.decrementAndGet())
        } else {
            Logger.d("接受多次退出请求，目前人数为负数")
        }
    }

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
