/*
 * Exposes methods to page JavaScript through @JavascriptInterface: two only log their arguments,
 * one closes the hosting activity, and one opens the product detail screen.
 */
package com.zenlato.app.base.web

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.just.agentweb.AgentWeb
import com.orhanobut.logger.Logger

class AndroidInterface(val agent: AgentWeb, val activity: Activity) {

    val handler = Handler(Looper.getMainLooper())


    @JavascriptInterface
    fun callAndroid(msg: String) {
        // WebView runs JavaScript bridge calls on its own thread rather than the main thread,
        // which this log records.
        Logger.i("Thread:"+Thread.currentThread())


    }

    @JavascriptInterface
    fun submitFromWeb(data: String, callbackId: String) {
        Logger.i("chromium data" + data + ", callbackId: " + callbackId + " " + Thread.currentThread().name)
    }

    @JavascriptInterface
    fun back() {
        activity.finish()
    }

    @JavascriptInterface
    fun onItemClick(goodId: Long) {
        // The goods id travels as a Long extra under the key "good_id".
        activity.startActivity(Intent(activity, ProductDetailActivity::class.java).putExtra("good_id", goodId))
    }
}
