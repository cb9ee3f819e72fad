package com.zenlato.app.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushManager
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
        appContext = this
        MMKV.initialize(this)
        sp = MMKV.defaultMMKV()
        roomClient = RoomClient.getRoomDatabase(this)
        Logger.addLogAdapter(AndroidLogAdapter())
        GlobalExceptionHandler.get().init(this)
        registerActivityLifecycleCallbacks(activityRegistry)
        TUIKit.init(this, IM_SDK_APP_ID, null)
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
        startService(Intent(this, RefreshTokenService::class.java))
    }

    /**
     * Logs the stored user (MMKV `im_id`/`im_sign`) into IM; [onFail] runs when there is none or
     * IM refuses it.
     */
    fun loginIM(onSuccess: () -> Unit = {}, onFail: () -> Unit = {}) {
        TUIKit.login(sp.decodeString("im_id", ""), sp.decodeString("im_sign", ""), object : IUIKitCallBack {
            override fun onSuccess(data: Any?) = onSuccess()

            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                Logger.d("IM login failed: $errCode $errMsg")
                onFail()
            }
        })
    }

    /** Keeps [AppManage]'s stack in step with the activities that exist. */
    private val activityRegistry = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = AppManage.addActivity(activity)
        override fun onActivityDestroyed(activity: Activity) = AppManage.removeActivity(activity)
        override fun onActivityStarted(activity: Activity) {}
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
