/*
 * On every broadcast it receives, creates a WeChat OpenSDK API object and registers the app using
 * the id KtTools.getMetaData returns for WX_LOGIN_APP_ID.
 */
package com.zenlato.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zenlato.app.base.utils.KtTools
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXRegisterReceiver:BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val api = WXAPIFactory.createWXAPI(context, null, false)
        api.registerApp(KtTools.getMetaData(context, "WX_LOGIN_APP_ID"))
    }
}
