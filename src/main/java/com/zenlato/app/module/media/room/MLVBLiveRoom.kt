/*
 * Keeps one shared live room session. login stores the user. enterRoom (viewer) or createRoom
 * (anchor) joins the room's IM group and then starts the player or the pusher, and exitRoom or
 * logout tears them down. roomID and groupID are set only after a group join succeeds, and the one
 * group listener uses groupID to filter incoming messages, also dropping the user's own messages.
 * The send methods need a joined group and fail at once without one; custom messages carry the
 * stored user's name and avatar, or empty strings before a login has succeeded.
 */
package com.zenlato.app.module.media.room

import android.content.Context
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.TXLivePusher
import com.tencent.rtmp.ui.TXCloudVideoView
import com.zenlato.app.module.media.room.commondef.LoginInfo
import org.json.JSONObject

/**
 * A live room over Tencent IM (the room's chat group) and the LiteAV live player (its stream).
 * Room messages travel as group messages; custom ones carry the sender's name and avatar with the
 * command and its text: `{"cmd": ..., "msg": ..., "userName": ..., "userAvatar": ...}`.
 */
class MLVBLiveRoom private constructor(context: Context) {

    /**
     * The application context is kept so that the shared instance does not hold on to the Activity
     * it was first created from.
     */
    private val appContext = context.applicationContext
    private var listener: IMLVBLiveRoomListener? = null
    private var loginInfo: LoginInfo? = null
    /**
     * Reported to the listener with each message; it may differ from groupID when a separate group
     * id was given on joining.
     */
    private var roomID: String? = null
    private var groupID: String? = null
    private var player: TXLivePlayer? = null
    private var pusher: TXLivePusher? = null

    /**
     * A single object, so the add in enterRoom or createRoom and the remove in exitRoom or logout
     * act on the same listener.
     */
    private val groupListener = object : V2TIMSimpleMsgListener() {
        override fun onRecvGroupTextMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, text: String?) {
            // While no room is joined groupID is null, so every message fails this check and
            // nothing reaches the listener.
            if (groupID == null || groupID != this@MLVBLiveRoom.groupID || isSelf(sender)) return
            listener?.onRecvRoomTextMsg(roomID, sender?.userID, sender?.nickName, sender?.faceUrl, text)
        }

        override fun onRecvGroupCustomMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, customData: ByteArray?) {
            if (groupID == null || groupID != this@MLVBLiveRoom.groupID || isSelf(sender) || customData == null) return
            // Bytes are decoded with the platform charset; a payload that is not a JSON object is
            // dropped silently, and missing keys become empty strings through optString.
            val json = runCatching { JSONObject(String(customData)) }.getOrNull() ?: return
            listener?.onRecvRoomCustomMsg(
                roomID, sender?.userID, json.optString("userName"), json.optString("userAvatar"), json.optString("msg")
            )
        }
    }

    /**
     * Before login both sides can be null, so a sender whose userID is null then counts as self
     * and its messages are dropped.
     */
    private fun isSelf(sender: V2TIMGroupMemberInfo?) = sender?.userID == loginInfo?.userID

    fun setListener(listener: IMLVBLiveRoomListener?) {
        this.listener = listener
    }

    /**
     * loginInfo is replaced only on success; a failed login keeps whatever user was stored before.
     */
    fun login(loginInfo: LoginInfo, callback: IMLVBLiveRoomListener.LoginCallback) {
        V2TIMManager.getInstance().login(loginInfo.userID, loginInfo.userSig, object : V2TIMCallback {
            override fun onSuccess() {
                this@MLVBLiveRoom.loginInfo = loginInfo
                callback.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                callback.onError(code, desc)
            }
        })
    }

    /**
     * Stops playback and pushing, detaches the group listener and clears room and user state
     * locally; unlike exitRoom, this path makes no quitGroup call.
     */
    fun logout() {
        player?.stopPlay(true)
        player = null
        pusher?.stopPusher()
        pusher = null
        V2TIMManager.getInstance().removeSimpleMsgListener(groupListener)
        groupID = null
        roomID = null
        loginInfo = null
    }

    /** Joins the room's chat group and plays its stream in [view]. */
    fun enterRoom(roomID: String, groupId: String?, view: TXCloudVideoView, pullUrl: String?, callback: IMLVBLiveRoomListener.EnterRoomCallback) {
        // With no separate group id the room id doubles as the group id, e.g. roomID "r1" and
        // groupId null join group "r1".
        val group = groupId ?: roomID
        V2TIMManager.getInstance().joinGroup(group, "", object : V2TIMCallback {
            override fun onSuccess() {
                this@MLVBLiveRoom.roomID = roomID
                this@MLVBLiveRoom.groupID = group
                V2TIMManager.getInstance().addSimpleMsgListener(groupListener)
                // Any earlier player is stopped before being replaced, so entering another room
                // does not leave the previous stream playing.
                player?.stopPlay(true)
                player = TXLivePlayer(appContext).apply {
                    setPlayerView(view)
                    // A null pullUrl is passed as an empty string; the play type is FLV live, so
                    // the URL must point to an FLV live stream.
                    startPlay(pullUrl ?: "", TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                }
                callback.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                callback.onError(code, desc)
            }
        })
    }

    /** The anchor's camera preview in [view], before and while pushing. */
    fun startLocalPreview(view: TXCloudVideoView) {
        // Reuses the pusher if one exists, so the preview started here is the same pusher that
        // createRoom later starts pushing from.
        val p = pusher ?: TXLivePusher(appContext).also { pusher = it }
        p.startCameraPreview(view)
    }

    fun stopLocalPreview() {
        pusher?.stopCameraPreview(true)
    }

    /**
     * The anchor opens the room: joins its chat group and pushes the camera stream to [pushUrl].
     */
    fun createRoom(roomID: String, groupId: String?, pushUrl: String, callback: IMLVBLiveRoomListener.CreateRoomCallback) {
        val group = groupId ?: roomID
        V2TIMManager.getInstance().joinGroup(group, "", object : V2TIMCallback {
            override fun onSuccess() {
                this@MLVBLiveRoom.roomID = roomID
                this@MLVBLiveRoom.groupID = group
                V2TIMManager.getInstance().addSimpleMsgListener(groupListener)
                val p = pusher ?: TXLivePusher(appContext).also { pusher = it }
                // startPusher returns 0 on success; any other result is reported as -1, while the
                // group stays joined and the listener stays attached.
                if (p.startPusher(pushUrl) == 0) callback.onSuccess(roomID) else callback.onError(-1, "push failed")
            }

            override fun onError(code: Int, desc: String?) {
                callback.onError(code, desc)
            }
        })
    }

    fun exitRoom(callback: IMLVBLiveRoomListener.ExitRoomCallback) {
        // The group is captured before the fields are cleared, so it can still be quit after local
        // teardown.
        val group = groupID
        player?.stopPlay(true)
        player = null
        pusher?.stopPusher()
        pusher?.stopCameraPreview(true)
        pusher = null
        V2TIMManager.getInstance().removeSimpleMsgListener(groupListener)
        groupID = null
        roomID = null
        // Not in a room: reports success at once without any IM call.
        if (group == null) {
            callback.onSuccess()
            return
        }
        // Local state is already cleared at this point, so onError reports only that quitting the
        // group failed.
        V2TIMManager.getInstance().quitGroup(group, object : V2TIMCallback {
            override fun onSuccess() = callback.onSuccess()

            override fun onError(code: Int, desc: String?) = callback.onError(code, desc)
        })
    }

    fun sendRoomTextMsg(message: String, callback: IMLVBLiveRoomListener.SendRoomTextMsgCallback) {
        // Without a joined group, onError is called and its Unit result is returned, so no send is
        // attempted.
        val group = groupID ?: return callback.onError(-1, "not in a room")
        V2TIMManager.getInstance().sendGroupTextMessage(message, group, 0, object : V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(t: V2TIMMessage?) = callback.onSuccess()

            override fun onError(code: Int, desc: String?) = callback.onError(code, desc)
        })
    }

    fun sendRoomCustomMsg(cmd: String, message: String, callback: IMLVBLiveRoomListener.SendRoomCustomMsgCallback?) {
        // With no group and a null callback, the call does nothing.
        val group = groupID ?: return run { callback?.onError(-1, "not in a room") }
        val data = JSONObject()
            .put("cmd", cmd)
            .put("msg", message)
            .put("userName", loginInfo?.userName ?: "")
            .put("userAvatar", loginInfo?.userAvatar ?: "")
        // The JSON text is encoded as UTF-8 by toByteArray and sent to the current group.
        V2TIMManager.getInstance().sendGroupCustomMessage(data.toString().toByteArray(), group, 0, object : V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(t: V2TIMMessage?) {
                callback?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                callback?.onError(code, desc)
            }
        })
    }

    fun pauseBGM() {
        player?.pause()
    }

    fun resumeBGM() {
        player?.resume()
    }

    companion object {
        /**
         * Double-checked creation: Volatile makes the stored instance visible across threads, and
         * the context is used only by the first call; later calls ignore theirs.
         */
        @Volatile
        private var instance: MLVBLiveRoom? = null

        @JvmStatic
        fun sharedInstance(context: Context): MLVBLiveRoom =
            instance ?: synchronized(this) { instance ?: MLVBLiveRoom(context).also { instance = it } }
    }
}
