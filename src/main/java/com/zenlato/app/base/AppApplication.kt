/*
 * Sets up process-wide services at startup: the MMKV store, the Room database, logging, crash
 * handling, IM, WeChat and push registration, and the token refresh service. The companion exposes
 * the store, the database and the context to the rest of the app, so anything reading them must
 * run after onCreate has filled them. Each new or changed IM conversation, and each successful
 * login, recomputes the unread total and posts it on the event bus. An activity lifecycle callback
 * keeps the activity stack current and starts the refresh service later if onCreate could not
 * start it.
 */
package com.zenlato.app.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushManager
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.zenlato.app.base.room.HRoomDatabase
import com.zenlato.app.base.room.RoomClient
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.module.media.room.MLVBLiveRoom
import com.zenlato.app.service.RefreshTokenService

class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The companion's lateinit fields are set before the rest of startup, because later code
        // reads them through the companion.
        appContext = this
        MMKV.initialize(this)
        sp = MMKV.defaultMMKV()
        roomClient = RoomClient.getRoomDatabase(this)
        Logger.addLogAdapter(AndroidLogAdapter())
        GlobalExceptionHandler.get().init(this)
        // The callback is registered in Application.onCreate, before any activity is created, so
        // each created activity passes through AppManage.addActivity.
        registerActivityLifecycleCallbacks(activityRegistry)
        TUIKit.init(this, IM_SDK_APP_ID, null)
        V2TIMManager.getConversationManager().setConversationListener(object : V2TIMConversationListener() {
            override fun onNewConversation(conversationList: MutableList<V2TIMConversation>?) = postUnreadCount()

            override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>?) = postUnreadCount()
        })
        val wxAppId = KtTools.getMetaData(this, "WX_LOGIN_APP_ID")
        WXAPIFactory.createWXAPI(this, wxAppId, true).registerApp(wxAppId)
        XGPushManager.registerPush(this, object : XGIOperateCallback {
            override fun onSuccess(data: Any?, flag: Int) {
                sp.encode("xg_push_id", data.toString())
            }

            override fun onFail(data: Any?, errCode: Int, msg: String?) {
                Logger.d("push register failed: $errCode $msg")
            }
        })
        try {
            // startService can throw IllegalStateException when the app may not start a service at
            // this moment. In that case the flag defers the start to the first activity that
            // reaches started.
            startService(Intent(this, RefreshTokenService::class.java))
        } catch (e: IllegalStateException) {
            refreshServicePending = true
        }
    }

    /**
     * Logs the stored user (MMKV `im_id`/`im_sign`) into IM; [onFail] runs when there is none or
     * IM refuses it.
     */
    fun loginIM(onSuccess: () -> Unit = {}, onFail: () -> Unit = {}) {
        // On success the unread total is refreshed before the caller's onSuccess runs.
        TUIKit.login(sp.decodeString("im_id", ""), sp.decodeString("im_sign", ""), object : IUIKitCallBack {
            override fun onSuccess(data: Any?) {
                postUnreadCount()
                onSuccess()
            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                Logger.d("IM login failed: $errCode $errMsg")
                onFail()
            }
        })
    }

    /** Posts the total of the unread counts of the user's IM conversations as the sticky `unread_msg_count`. */
    private fun postUnreadCount() {
        // Only the first page is summed: up to 100 conversations from offset 0. For example,
        // unread counts of 2, 0 and 5 post 7, and no conversations post 0.
        V2TIMManager.getConversationManager().getConversationList(0, 100, object : V2TIMValueCallback<V2TIMConversationResult> {
            override fun onSuccess(result: V2TIMConversationResult) =
                LiveEventBus.get<Int>("unread_msg_count").post(result.conversationList.sumOf { it.unreadCount })

            override fun onError(code: Int, desc: String?) = Logger.d("IM conversations failed: $code $desc")
        })
    }

    /** Set when [RefreshTokenService] could not be started yet; it is started with the first activity. */
    private var refreshServicePending = false

    /** Keeps [AppManage]'s stack in step with the activities that exist. */
    private val activityRegistry = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = AppManage.addActivity(activity)
        override fun onActivityDestroyed(activity: Activity) = AppManage.removeActivity(activity)
        override fun onActivityStarted(activity: Activity) {
            // The flag is cleared before the start, so only one later activity start retries the
            // service.
            if (refreshServicePending) {
                refreshServicePending = false
                startService(Intent(this@AppApplication, RefreshTokenService::class.java))
            }
        }
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        /** SDKAppID of the IM service. */
        const val IM_SDK_APP_ID = 0

        lateinit var appContext: AppApplication
        lateinit var sp: MMKV
        lateinit var roomClient: HRoomDatabase

        val context: Context
            get() = appContext

        val mLVBLiveRoom: MLVBLiveRoom by lazy { MLVBLiveRoom.sharedInstance(appContext) }
    }
}
