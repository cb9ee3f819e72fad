/*
 * Drives the settings screen under Robolectric as user 1002. The first test taps each menu row and
 * checks which activity it starts. The second test checks that logging out clears the session
 * everywhere it is kept. Before logging out, it records the access token and plants an unrelated
 * stored key. Afterwards it can then show that the server forgot the token while the unrelated key
 * survived.
 */
package com.zenlato.app.module.mine.ui

import android.content.Intent
import backend.Accounts
import com.prinoza.hhw.android.R
import com.tencent.imsdk.v2.V2TIMManager
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.lastToast
import com.zenlato.app.module.mine.FeedbackActivity
import com.zenlato.app.module.mine.withText
import com.zenlato.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Settings and logging out from them. */
class AppSettingActivityTest : AppTest() {

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to
     * click.
     */
    private fun open() = Robolectric.buildActivity(AppSettingActivity::class.java).setup().get()

    @Test
    fun theRowsLeadToTheirScreens() {
        loginAs(1002)
        val settings = open()
        val content = settings.findViewById<android.view.View>(R.id.abstractContent)
        for ((row, screen) in listOf(
            "账号管理" to AppAccountManageActivity::class.java, "黑名单管理" to BlackListActivity::class.java,
            "意见反馈" to FeedbackActivity::class.java, "关于" to AboutAppActivity::class.java
        )) {
            // For the feedback row the click goes to the text's parent view, not the text itself;
            // the cache row below is clicked the same way.
            content.withText(row).let { (if (row == "意见反馈") it.parent as android.view.View else it).performClick() }
            // Reading nextStartedActivity removes it from Robolectric's queue, so each pass sees
            // only the start its own click caused. The row text is the failure message, naming the
            // row that went wrong.
            assertEquals(row, screen.name, shadowOf(settings).nextStartedActivity?.component?.className)
        }
        content.withText("清除缓存").let { (it.parent as android.view.View).performClick() }
        // Clearing the cache starts no screen, so it is checked only by its toast.
        waitFor { lastToast() == "清除完成" }
    }

    @Test
    fun loggingOutClearsTheSessionAndRestartsTheMainScreen() {
        loginAs(1002)
        // The IM session is logged in and waited for, so the null check of the IM login user at
        // the end proves logout ended a session that really existed.
        AppApplication.appContext.loginIM()
        waitFor { V2TIMManager.getInstance().loginUser == "im_1002" }
        val sp = AppApplication.sp
        // The token is read before logout so the server can afterwards be asked whether it still
        // maps it to a user.
        val access = sp.decodeString("access_token")!!
        // This key lies outside the session; it is planted to show that logout keeps it while
        // clearing the token and user id.
        sp.encode("cdn_img_host", "img.example")

        val settings = open()
        settings.findViewById<android.view.View>(R.id.abstractContent).withText("退出登录").performClick()
        waitFor { settings.isFinishing }

        val main = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Only these two flags are masked out of the intent's flags, so any other flag does not
        // fail the check. Both must be set, so the main screen starts in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertNull(Accounts.userOfToken(access))
        assertNull(sp.decodeString("access_token"))
        assertEquals(0L, sp.decodeLong("user_id", 0L))
        assertEquals("img.example", sp.decodeString("cdn_img_host"))
        // The local Room tables of followed users and video ids are read off the main thread and
        // must both be empty.
        assertTrue(onIo { AppApplication.roomClient.userDao.queryAllFollowUsers().isEmpty() && AppApplication.roomClient.videoDao.queryVodIdList().isNullOrEmpty() })
        assertNull(V2TIMManager.getInstance().loginUser)
    }
}
