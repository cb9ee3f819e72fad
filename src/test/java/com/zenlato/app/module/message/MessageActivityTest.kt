/*
 * Drives the conversation list and the notice list of a system account against the IM SDK running
 * in the test. loggedIn logs user 1002 in, logs the IM client out and back in, stores the
 * resulting IM user in me, and marks earlier messages from accounts 100 to 105 read. says then
 * delivers messages to me from another IM identity through imAs. The first test checks the unread
 * badges, that a shop row opens the group chat, and that a system account row opens its notices
 * and then loses its badge. The second test checks which screen each notice type opens, and with
 * which id.
 */
package com.zenlato.app.module.message

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Chat
import com.prinoza.hhw.android.R
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.zenlato.app.AppTest
import com.zenlato.app.allViews
import com.zenlato.app.base.AppApplication
import com.zenlato.app.imAs
import com.zenlato.app.laidOut
import com.zenlato.app.module.chat.chat.ChatActivity
import com.zenlato.app.module.media.ui.activity.PlayVideoActivity
import com.zenlato.app.module.message.ui.IMMessageListActivity
import com.zenlato.app.module.mine.VideoAppealActivity
import com.zenlato.app.module.mine.ui.UserHomeActivity
import com.zenlato.app.module.order.ui.activity.OrderInfoActivity
import com.zenlato.app.module.store.clickItem
import com.zenlato.app.rows
import com.zenlato.app.module.store.textView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The conversation list with its unread counts, and the notice lists of the system accounts. */
class MessageActivityTest : AppTest() {

    /**
     * IM login id of the logged-in user, read back from the SDK after loginIM; says sends its C2C
     * messages to it, so every test needs loggedIn to have run first.
     */
    private lateinit var me: String

    @Before
    fun loggedIn() {
        loginAs(1002)
        // as the app's start does for a logged-in user
        V2TIMManager.getInstance().logout(null)
        AppApplication.appContext.loginIM()
        me = V2TIMManager.getInstance().loginUser
        // what earlier tests left in the IM store is read already
        (100..105).forEach { V2TIMManager.getMessageManager().markC2CMessageAsRead("$it", null) }
    }

    /** [account] says [json] (a custom message) to the user, or [text] to a group, through IM. */
    private fun says(account: String, json: String? = null, group: String? = null, text: String? = null) {
        // imAs runs the block under the given account's IM identity. A non-null group selects a
        // group text; otherwise json is required and sent as custom bytes to me, so a call with
        // neither fails on json!!.
        imAs(account) {
            if (group != null) sendGroupTextMessage(text, group, 0, null)
            else sendC2CCustomMessage(json!!.toByteArray(), me, null)
        }
    }

    private fun notices(account: String): IMMessageListActivity {
        // Opens a system account's notices directly by passing the account id as message_type, the
        // same extra the conversation row sets when tapped, as the first test checks.
        val intent = Intent(RuntimeEnvironment.getApplication(), IMMessageListActivity::class.java).putExtra("message_type", account)
        return Robolectric.buildActivity(IMMessageListActivity::class.java, intent).setup().get()
    }

    @Test
    fun listsConversationsWithUnreadCountsAndOpensThem() {
        // Custom message of type 500 from account 101; its refId 77 is the id the order screen
        // later receives.
        says("101", json = """{"type":500,"data":{"title":"订单已发货","content":"您购买的口红已发货","img":"img/g2001.png","createTime":"2026-12-01 10:00:00","refId":77}}""")
        // Group between shop 302 and user 1002. The user writes first from their own login and the
        // shop's service identity answers, so only the answer counts as unread for the user.
        val group = Chat.groupId(302, 1002)
        V2TIMManager.getInstance().sendGroupTextMessage("耳机有白色吗", group, 0, null)
        says(Chat.serviceImId(302), group = group, text = "白色有货")

        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val list = activity.findViewById<ConversationLayout>(R.id.conversationLayout).conversationList
        // The rows appear only after the list has loaded and been laid out, so the lookup is
        // repeated inside waitFor until both texts are found.
        waitFor { list.laidOut(); list.textView("交付") != null && list.textView("白色有货") != null }
        // Climbs the parent chain from the view showing the text up to the child sitting directly
        // under the list, which is that conversation's row; a missing text fails on the cast of
        // null.
        val rowOf = { text: String -> generateSequence(list.textView(text) as View) { it.parent as View }.first { it.parent == list } }
        // the row's last text is its unread badge
        val badge = { row: View -> row.allViews().filterIsInstance<TextView>().last() }
        // One unread message each: the notice from 101 and the shop's answer.
        assertEquals("1", badge(rowOf("交付")).text.toString())
        assertEquals("1", badge(rowOf("白色有货")).text.toString())

        // a chat with a shop opens the chat
        rowOf("白色有货").performClick()
        // The tapped shop row starts ChatActivity with a ChatInfo for the same group id, typed as
        // a group conversation.
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(ChatActivity::class.java.name, it.component!!.className)
            val info = it.getSerializableExtra("chat_info") as ChatInfo
            assertEquals(group, info.id)
            assertEquals(V2TIMConversation.V2TIM_GROUP, info.type)
        }
        // a system account opens its notices, which are read once shown
        Thread.sleep(510) // taps closer than 500 ms apart are dropped
        rowOf("交付").performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("101", next.getStringExtra("message_type"))
        // The notice screen is built from the intent the row started, so it receives the
        // message_type 101 carried in that intent.
        val notices = Robolectric.buildActivity(IMMessageListActivity::class.java, next).setup().get()
        val rows = notices.findViewById<RecyclerView>(R.id.mMessageListView)
        // Only the single type 500 notice is listed, and tapping it starts OrderInfoActivity with
        // refId 77 passed as order_id.
        waitFor { rows.rows == 1 }
        rows.clickItem(0)
        shadowOf(notices).nextStartedActivity.let {
            assertEquals(OrderInfoActivity::class.java.name, it.component!!.className)
            assertEquals(77L, it.getLongExtra("order_id", 0))
        }
        // Reloading refreshes the badges from the SDK, so the badge is hidden only if showing the
        // notices marked account 101's messages read.
        activity.findViewById<ConversationLayout>(R.id.conversationLayout).loadConversationList()
        list.laidOut()
        assertEquals(View.GONE, badge(rowOf("交付")).visibility)
    }

    @Test
    fun eachNoticeOpensTheScreenItNames() {
        // Type 301 notice from account 100; its refId 4005 is what the appeal screen receives as
        // vodId.
        says("100", json = """{"type":301,"data":{"title":"视频下架通知","content":"你的视频已下架","img":"","createTime":"2026-12-05 21:00:00","refId":4005,"caption3":"申诉","info3":"点击申诉"}}""")
        val takedowns = notices("100")
        val rows = takedowns.findViewById<RecyclerView>(R.id.mMessageListView)
        waitFor { rows.rows == 1 }
        rows.laidOut()
        // Here the appeal opens from the item's content13 view rather than from the row, and the
        // list must be laid out first so that the view holder exists.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.content13).performClick()
        shadowOf(takedowns).nextStartedActivity.let {
            assertEquals(VideoAppealActivity::class.java.name, it.component!!.className)
            assertEquals(4005L, it.getLongExtra("vodId", 0))
        }

        // Shared by both notices below; userId 1003 is the id the follow notice opens.
        val users = """[{"userId":1003,"userImg":"img/avatar3.png","nickname":"好物小店店主"}]"""
        // Type 202 notice from 102; tapping it opens PlayVideoActivity with vodId 4004 as
        // video_id.
        says("102", json = """{"type":202,"data":{"title":"赞了你的视频","createTime":"2026-12-06 08:00:00","vodId":4004,"vodImg":"img/v4004.png","users":$users}}""")
        val praises = notices("102")
        praises.findViewById<RecyclerView>(R.id.mMessageListView).let { waitFor { it.rows == 1 }; it.clickItem(0) }
        shadowOf(praises).nextStartedActivity.let {
            assertEquals(PlayVideoActivity::class.java.name, it.component!!.className)
            assertEquals(4004L, it.getLongExtra("video_id", 0))
        }

        // Type 205 notice from 105 carries no video, so its row opens the listed user's home with
        // 1003 as user_id.
        says("105", json = """{"type":205,"data":{"title":"关注了你","createTime":"2026-12-06 09:00:00","users":$users}}""")
        val follows = notices("105")
        follows.findViewById<RecyclerView>(R.id.mMessageListView).let { waitFor { it.rows == 1 }; it.clickItem(0) }
        shadowOf(follows).nextStartedActivity.let {
            assertEquals(UserHomeActivity::class.java.name, it.component!!.className)
            assertEquals(1003L, it.getLongExtra("user_id", 0))
        }
    }
}
