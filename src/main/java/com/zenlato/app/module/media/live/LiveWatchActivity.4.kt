package com.zenlato.app.module.media.live

import android.content.Intent
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import com.zenlato.app.base.bean.EnterRoomResult
import com.zenlato.app.base.bean.FollowUserId
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.ext.countDown
import com.zenlato.app.base.share.ShareActivity
import com.zenlato.app.module.media.room.IMLVBLiveRoomListener
import com.zenlato.app.module.media.room.MLVBLiveRoom
import com.zenlato.app.module.media.room.commondef.LoginInfo
import com.prinoza.hhw.android.R
import com.orhanobut.logger.Logger
import org.json.JSONObject

class LiveWatchActivity : AbstractLiveActivity() {

    var followFlag: Boolean = false  //是否已经关注
    var enterRoomSuccess = false //是否已经进入直播间

    lateinit var mMLVBLiveRoom: MLVBLiveRoom

    var enterRoomResult: EnterRoomResult? = null

    override fun prepare() {
        launchWithNonResult1({ liveViewModel.enterLiveRoomAsync(mLiveRoomId)},
            success = {
                Logger.d("进入直播间成功-----------------")
                Logger.d("推流地址：liveroom：,enter:${it.pullUrl}")
                enterRoomResult = it
                initLiveRoom(it)
            },
            error = {
                enterRoomSuccess = false
                if (it is ApiException && it.code == "APP_API_0306"){
                    // The error code APP_API_0306 gets its own fixed message; every other failure
                    // shows the exception's message.
                    showError(-1,"直播结束")
                }else{
                    showError(-1,it.message)
                }
            },
            true
        )
    }

    fun updateFollowStatus(it: List<FollowUserId>) {
        // Returns null if the pusher is not in the list, or if the enter result has not arrived
        // yet.
        val anchorId = it.firstOrNull { item-> item.userId == enterRoomResult?.pusher?.userId }
        updateFollowText(anchorId)
    }

    fun getLoginInfo(): LoginInfo {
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
        // The room id is sent as a string, and the group id and pull URL come from the enter
        // result, so this must run only after prepare() has stored that result.
        mMLVBLiveRoom.enterRoom(mLiveRoomId.toString(),enterRoomResult?.groupId,videoView,enterRoomResult?.pullUrl,object : IMLVBLiveRoomListener.EnterRoomCallback {
            override fun onSuccess() {
                // Set before the other steps so later code sees the room as joined while the enter
                // message is sent and the follow countdown starts.
                enterRoomSuccess = true
                ivNetDisconnect.visibility = View.GONE
                Logger.d("进入直播成功")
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
        // The command string matches the "type" value 801 in the body, so both must change
        // together.
        mMLVBLiveRoom.sendRoomCustomMsg("801",cusMsgJson.toString(),null)
    }

    /**
     * 进入直播间成功
     */
    fun onEnterRoomSuccess(back : Boolean = false) {
        // When back is true, the follow prompt is skipped entirely.
        if (back) return
        // A missing shop info counts as shop id 0, which never triggers the follow prompt.
        val shopId = enterRoomResult?.shopInfo?.shopId ?: 0L
        // The prompt is offered only to users not yet following and only when the room has a real
        // shop.
        if (!followFlag && shopId >0){
            //弹出关注店铺弹窗
            countDown(this, {}, {
                // Shown when the 10-step countdown finishes; the tick and other callbacks do
                // nothing.
                showFollowDialog()
            }, {}, 10)
        }
    }

    //分享
    fun shareLive() {
        val options = ActivityOptionsCompat.makeCustomAnimation(
            this, R.anim.anim_popup_enter_from_bottom_to_top, 0)
        val intent = Intent(this, ShareActivity::class.java)
        // Falls back to 0 when no room has been entered.
        intent.putExtra("refId",enterRoomResult?.roomId ?: 0L).putExtra("shareType",101)
        startActivity(intent,options.toBundle())
    }
}
