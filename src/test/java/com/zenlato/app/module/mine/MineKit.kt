package com.zenlato.app.module.mine

import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.zenlato.app.allViews
import com.zenlato.app.row
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the account and "mine" tests see and do as a user (or as WeChat) would. */

/** The TextView showing exactly [text]. */
fun View.withText(text: String): TextView =
    allViews().filterIsInstance<TextView>().firstOrNull { it.text?.toString() == text } ?: throw AssertionError("no view with text $text")

/**
 * Plays WeChat's part: sends [resp] back to the app the way WeChat's side of the OpenSDK does
 * (MMessageActV2 from the WeChat package, with its checksum and token), and returns the intent
 * that would open the app's [entry] activity.
 */
fun weChatAnswers(resp: BaseResp, entry: Class<*> = com.prinoza.hhw.android.wxapi.WXEntryActivity::class.java): Intent {
    val app = RuntimeEnvironment.getApplication()
    // The OpenSDK checks which package sent the message, so this context reports WeChat's package.
    val weChat = object : ContextWrapper(app) {
        override fun getPackageName() = "com.tencent.mm"
    }
    val args = MMessageActV2.Args().apply {
        targetPkgName = app.packageName
        targetClassName = entry.name
        // The response travels as a sendresp URI with an appid, and the bundle carries the
        // response itself.
        content = "weixin://sendresp?appid=wx0000000000000000"
        bundle = Bundle().also { resp.toBundle(it) }
    }
    // send returns false when the arguments are refused; failing here is clearer than finding no
    // started activity.
    check(MMessageActV2.send(weChat, args))
    // past what the app started before; WeChat marks what it sends with its token, which the app's SDK checks first
    val next = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == entry.name }
        ?: throw AssertionError("WeChat's answer started nothing")
    return next.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
}

/** Lays the list out and taps the item at adapter [position]. */
fun androidx.recyclerview.widget.RecyclerView.clickItem(position: Int) = row(position).performClick()
