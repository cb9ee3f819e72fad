/*
 * Shows a web page inside the app's toolbar screen. onCreate reads the title and url extras, turns
 * on JavaScript and DOM storage, registers an AndroidInterface under the name android, installs
 * both clients and then loads the url. The WebViewClient decides which links stay in the page and
 * shows or hides the progress bar. The WebChromeClient feeds the bar's progress and, when no title
 * was passed, the page's own title. Back and the toolbar's close both step back through web
 * history before leaving, and onDestroy unregisters the bridge and destroys the view.
 */
package com.zenlato.app.base.web

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.just.agentweb.AgentWeb
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ui.AbstractActivity

/**
 * 网页：extras "title"（标题）与 "url"（地址），页面可通过 "android" 对象调用 [AndroidInterface]
 */
class WebActivity : AbstractActivity() {

    private val webView: WebView by lazy { findViewById(R.id.webView) }
    private val webProgress: ProgressBar by lazy { findViewById(R.id.webProgress) }

    override fun getLayout(): Int = R.layout.activity_web

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = intent.getStringExtra("title") ?: ""
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Registered before loadUrl below, since an added interface is only visible to pages
        // loaded after the call.
        webView.addJavascriptInterface(AndroidInterface(AgentWeb(), this), "android")
        // Links on the opened address's host open inside this page, beside the "android" bridge;
        // links to other hosts open in an outside browser.
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A missing link url or missing url extra parses as an empty string with a null
                // host. Two null hosts compare equal, so such a link then stays in the page.
                if (Uri.parse(url ?: "").host == Uri.parse(intent.getStringExtra("url") ?: "").host) return false
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webProgress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webProgress.visibility = View.GONE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                webProgress.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A title passed in by the caller wins over the page's own title.
                if (intent.getStringExtra("title").isNullOrEmpty() && !title.isNullOrEmpty()) {
                    toolbarTitle.text = title
                }
            }
        }
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun finishCurrentActivity() {
        // The toolbar's close steps back through the page history first, the same as the back key
        // below.
        if (webView.canGoBack()) webView.goBack() else super.finishCurrentActivity()
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The bridge is removed and the view destroyed before super.onDestroy runs.
        webView.removeJavascriptInterface("android")
        webView.destroy()
        super.onDestroy()
    }
}
