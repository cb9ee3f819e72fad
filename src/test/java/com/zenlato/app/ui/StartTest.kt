/*
 * Tests of app start. The first test checks that SignCheck rejects the test build. The other tests
 * launch SplashActivity with an "ext" JSON extra, as a notification delivers it, and check where
 * it routes: chats to ChatActivity and notices to IMMessageListActivity. A payload without a
 * sender starts nothing.
 */
package com.zenlato.app.ui

import android.content.Intent
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.utils.SignCheck
import com.zenlato.app.module.chat.chat.ChatActivity
import com.zenlato.app.module.message.ui.IMMessageListActivity
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun aBuildNotSignedWithTheReleaseCertificateIsRefused() {
        // The test APK is not signed with the certificate whose fingerprint is given, so check()
        // is false.
        assertFalse(SignCheck(RuntimeEnvironment.getApplication(), "B1A977CD65E514E1A2A1E813B17883CABF32D691").check())
    }

    private fun launchFromNotification(ext: String): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, Intent().putExtra("ext", ext)).setup().get()

    @Test
    fun aChatNotificationOpensTheChatAndANoticeNotificationTheNoticeList() {
        // conversationType 201 with a fromId opens the chat, and the ChatInfo id is the fromId.
        val chat = shadowOf(launchFromNotification("""{"conversationType":201,"fromId":"shop_group_301"}""")).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("shop_group_301", (chat.getSerializableExtra("chat_info") as ChatInfo).id)

        // conversationType 101 opens the notice list, with fromId as message_type and data.title
        // as title.
        val notices = shadowOf(launchFromNotification("""{"conversationType":101,"fromId":"101","data":{"title":"交易物流"}}""")).nextStartedActivity
        assertEquals(IMMessageListActivity::class.java.name, notices.component!!.className)
        assertEquals("101", notices.getStringExtra("message_type"))
        assertEquals("交易物流", notices.getStringExtra("title"))
    }

    @Test
    fun aNotificationWithoutASenderFallsThroughToTheSplash() {
        // Only the routing step runs: the rest of the splash is the signing check, which exits.
        val activity = Robolectric.buildActivity(SplashActivity::class.java, Intent().putExtra("ext", """{"conversationType":201}""")).get()
        // parseIntent is private and is reached by reflection. A false result means nothing was
        // routed.
        val parse = SplashActivity::class.java.getDeclaredMethod("parseIntent").apply { isAccessible = true }
        assertFalse(parse.invoke(activity) as Boolean)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
