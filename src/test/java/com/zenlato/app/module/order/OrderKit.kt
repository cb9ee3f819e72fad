package com.zenlato.app.module.order

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.allViews
import com.zenlato.app.row
import com.zenlato.app.texts
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Views and screens of the order area's tests, found and used as a user does. */

/** The shown TextView whose text is [text]. */
fun View.textView(text: String): TextView =
    allViews().filterIsInstance<TextView>().firstOrNull { it.text?.toString() == text && it.isShown }
        ?: throw AssertionError("no \"$text\" among ${texts()}")

/** The shown, clickable view (a button) whose text is [text]. */
fun View.button(text: String): TextView =
    allViews().filterIsInstance<TextView>().firstOrNull { it.text?.toString() == text && it.isShown && it.isClickable }
        ?: throw AssertionError("no button \"$text\" among ${texts()}")

/** Taps [this] as a user does: after the app's 300 ms guard against double taps. */
fun View.tap() {
    // Sleeps real time and advances the main looper's clock, so the guard passes whichever clock
    // it reads.
    Thread.sleep(310)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310))
    // performClick returns false when the view has no click listener.
    check(performClick()) { "not clickable: $this" }
    // Runs what the click posted before the caller checks.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the view [id] of the row at [position] (or the row itself). */
fun RecyclerView.tapRow(position: Int, id: Int? = null) {
    val row = row(position)
    (if (id == null) row else row.findViewById<View>(id) ?: throw AssertionError("no view $id in row $position")).tap()
}

/**
 * setClass forces the component, so a passed intent always opens [type].
 */
fun <A : Activity> open(type: Class<A>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): A =
    Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get()

/** The next activity the app started, past the system's permission prompts. */
fun Activity.nextStarted(): Intent {
    // Permission requests are skipped; an empty queue fails rather than looping.
    while (true) {
        val next = shadowOf(this).nextStartedActivity ?: throw AssertionError("nothing started")
        if (next.action != "android.content.pm.action.REQUEST_PERMISSIONS") return next
    }
}

/** Opens the activity [this] asked to start, as Android would. */
fun <A : Activity> Activity.follow(type: Class<A>): A {
    val next = nextStarted()
    if (next.component?.className != type.name) throw AssertionError("started $next, not ${type.name}")
    return open(type, next)
}

/** Opens the activity [this] started for a result, with the request's intent to answer it by. */
fun <A : Activity> Activity.followForResult(type: Class<A>): Pair<A, Intent> {
    val next = nextStarted()
    if (next.component?.className != type.name) throw AssertionError("started $next, not ${type.name}")
    // Opened with a copy, so the original intent stays intact to answer the request by.
    return open(type, Intent(next)) to next
}

/** Hands the result [this] finished with back to [caller], which started it with [request]. */
fun Activity.answer(caller: Activity, request: Intent) {
    // The result is only final once the activity is finishing.
    check(isFinishing) { "$this has not finished" }
    shadowOf(caller).receiveResult(request, shadowOf(this).resultCode, shadowOf(this).resultIntent)
    // Runs the caller's result handling before returning.
    shadowOf(Looper.getMainLooper()).idle()
}

/** A successful WeChat payment of an order placed from [from] (1 buy now / pay later, 2 group-buy, 4 cart). */
fun paidResp(orderId: Long, from: Int) = com.tencent.mm.opensdk.modelpay.PayResp().apply {
    errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK
    prepayId = "prepay"
    returnKey = ""
    // extData is {"from": from, "data": orderId}.
    extData = org.json.JSONObject().put("from", from).put("data", orderId).toString()
}


/**
 * Picks a photo in [pictures] as a user does: taps its "add" tile, and plays the gallery's part by
 * answering the picker with a JPEG file of this machine. Returns the file's bytes.
 */
fun pickPhoto(pictures: com.zenlato.app.base.widget.CommentPictureListView, name: String): ByteArray {
    // The add tile is the item of view type 0.
    val add = (0 until pictures.adapter!!.itemCount).first { pictures.adapter!!.getItemViewType(it) == 0 }
    pictures.tapRow(add)
    // JPEG start bytes followed by the name, so photos picked under different names differ in
    // content.
    val bytes = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()) + name.toByteArray()
    val file = java.io.File.createTempFile(name, ".jpg").apply { writeBytes(bytes); deleteOnExit() }
    val media = com.luck.picture.lib.entity.LocalMedia().apply { path = file.absolutePath; realPath = file.absolutePath; mimeType = "image/jpeg" }
    // The listener is null unless the tap opened the picker.
    val gallery = com.luck.picture.lib.config.PictureSelectionConfig.listener ?: throw AssertionError("the gallery was not opened")
    gallery.onResult(mutableListOf(media))
    // Runs the upload and list update that the result posted.
    shadowOf(Looper.getMainLooper()).idle()
    return bytes
}
