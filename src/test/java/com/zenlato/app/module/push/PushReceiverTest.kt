/*
 * Robolectric tests play XG's part by broadcasting its feedback action with type `show` and a JSON
 * custom payload. They then open `MessageListActivity` for one message type to see what the app
 * stored and lists. Payload type 500 is listed as a delivery whose row opens the order. Types 201
 * and 203 give one row per entry in `extra.users`. Type 101 ends the session. A payload missing a
 * key is not stored at all, which the test confirms by counting rows in the Room database
 * directly.
 */
package com.zenlato.app.module.push

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import com.prinoza.hhw.android.R
import com.tencent.android.tpush.XGPushBaseReceiver
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.laidOut
import com.zenlato.app.module.message.ui.MessageListActivity
import com.zenlato.app.module.order.ui.activity.OrderDeliveryInfoActivity
import com.zenlato.app.module.store.clickItem
import com.zenlato.app.rows
import com.zenlato.app.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Notifications pushed through XG are stored (PushDao) and listed; a forced logout. */
class PushReceiverTest : AppTest() {

    /** XG shows a notification carrying [custom] (the test plays XG's part). */
    private fun pushShown(custom: String) {
        // The intent is limited to the app's own package so the app's receiver gets it. Title and
        // content are fixed, and only the custom JSON changes per test.
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(RuntimeEnvironment.getApplication().packageName)
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, "show")
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "通知").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "通知内容")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom)
        )
    }

    /**
     * Returns the activity with its list. This single-Int `listOf` sits beside the standard one,
     * and calls with strings, as in the assertions, still reach the standard `listOf`.
     */
    private fun listOf(type: Int): Pair<MessageListActivity, RecyclerView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), MessageListActivity::class.java).putExtra("message_type", type)
        val activity = Robolectric.buildActivity(MessageListActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<RecyclerView>(R.id.messageListView) != null }
        return activity to activity.findViewById(R.id.messageListView)
    }

    /**
     * Counts `PushDelivery` rows in the Room database through `onIo`, bypassing the UI, to see how
     * many notices were stored.
     */
    private fun deliveries(): Int = onIo {
        AppApplication.roomClient.openHelper.readableDatabase.query("select count(*) from PushDelivery").use { it.moveToFirst(); it.getInt(0) }
    }

    @Test
    fun aDeliveryNoticeIsStoredListedAndOpensTheDelivery() {
        loginAs(1002)
        // The payload's `refId` 88 becomes the `order_id` extra when the row is clicked.
        pushShown("""{"type":500,"content":"您的订单已发货","refId":88,"title":"已发货","img":"img/g2003.png","createTime":"2026-12-07 10:00:00","extra":{}}""")
        val (activity, list) = listOf(500)
        waitFor { list.rows == 1 }
        // The toolbar title follows the message type: 500 shows 物流消息.
        assertEquals("物流消息", activity.toolbarTitle.text.toString())
        assertTrue(list.laidOut().texts().containsAll(listOf("已发货", "您的订单已发货")))
        list.clickItem(0)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(OrderDeliveryInfoActivity::class.java.name, it.component!!.className)
            assertEquals(88L, it.getLongExtra("order_id", 0))
        }
    }

    @Test
    fun aCommentNoticeListsOneRowPerCommenter() {
        loginAs(1001)
        pushShown("""{"type":201,"content":"好看","refId":5,"title":"评论了你的视频","img":"","createTime":"2026-12-07 11:00:00",
            "extra":{"commentId":7003,"vodId":4001,"vodImg":"img/v4001.png","users":[
            {"userId":1002,"userImg":"img/avatar2.png","nickname":"阿强"},{"userId":1003,"userImg":"img/avatar3.png","nickname":"好物小店店主"}]}}""")
        val (_, list) = listOf(201)
        // One stored notice with two users in `extra.users` yields two rows, each showing a
        // commenter's nickname, and the comment text appears too.
        waitFor { list.rows == 2 }
        assertTrue(list.laidOut().texts().containsAll(listOf("阿强", "好物小店店主", "好看")))
    }

    @Test
    fun aShareNoticeListsOneRowPerSharer() {
        loginAs(1001)
        pushShown("""{"type":203,"content":"分享了你的视频","refId":6,"title":"分享","img":"","createTime":"2026-12-07 11:30:00",
            "extra":{"vodId":4001,"vodImg":"img/v4001.png","users":[
            {"userId":1002,"userImg":"img/avatar2.png","nickname":"阿强"},{"userId":1003,"userImg":"img/avatar3.png","nickname":"好物小店店主"}]}}""")
        val (_, list) = listOf(203)
        // As with comments, each sharer in `extra.users` gets its own row.
        waitFor { list.rows == 2 }
        assertTrue(list.laidOut().texts().containsAll(listOf("阿强", "好物小店店主")))
    }

    @Test
    fun aNoticeMissingAKeyIsDropped() {
        loginAs(1002)
        // no "img"
        pushShown("""{"type":500,"content":"缺少图片","refId":89,"title":"已发货","createTime":"2026-12-07 10:00:00","extra":{}}""")
        pushShown("""{"type":500,"content":"完整的","refId":90,"title":"已发货","img":"","createTime":"2026-12-07 10:05:00","extra":{}}""")
        val (_, list) = listOf(500)
        waitFor { list.rows == 1 }
        // The pause gives a late insert of the incomplete notice time to land before the table is
        // counted.
        Thread.sleep(100)
        // Only the complete notice reaches the table, so the one without `img` is dropped rather
        // than merely hidden.
        assertEquals(1, deliveries())
        assertTrue(list.laidOut().texts().contains("完整的"))
    }

    @Test
    fun aLogoutNoticeEndsTheSession() {
        // Keeps the access token so the test can check afterwards that the backend no longer maps
        // it to a user.
        val token = loginAs(1002).token!!.access
        pushShown("""{"type":101,"content":"账号在其他设备登录","refId":0,"title":"下线通知","img":"","createTime":"2026-12-07 12:00:00","extra":{}}""")
        // Type 101 clears the `login` flag in the key-value store and the backend no longer
        // resolves the old token.
        waitFor { !AppApplication.sp.decodeBool("login", false) }
        assertNull(Accounts.userOfToken(token))
    }
}
