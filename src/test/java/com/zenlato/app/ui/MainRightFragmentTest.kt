/*
 * Tests of another user's profile page. Each test opens UserHomeActivity with a user_id extra and
 * waits for the asynchronously loaded views to fill. It then checks the text views, the video list
 * and started intents against the fake server's Accounts.state. Follow and block actions are
 * checked on both the server state and, for blocking, the local Room follow table. An unknown id
 * must show the error page.
 */
package com.zenlato.app.ui

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.module.mine.MyVideoFragment
import com.zenlato.app.module.mine.ui.FanListActivity
import com.zenlato.app.module.mine.ui.UserHomeActivity
import com.zenlato.app.module.mine.ui.adapter.VideoAdapter
import com.zenlato.app.module.store.ui.ShopFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Another user's profile: counts, videos, follow from the profile and blocking. */
class MainRightFragmentTest : AppTest() {

    /**
     * setup() takes the activity through create, start and resume, so its views exist on return.
     */
    private fun open(userId: Long): UserHomeActivity =
        Robolectric.buildActivity(UserHomeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), UserHomeActivity::class.java).putExtra("user_id", userId)).setup().get()

    private fun UserHomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * requireView throws before the fragment's view exists, which is why callers check view first.
     */
    private fun Fragment.videos(): List<Long> =
        (requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter as VideoAdapter).data.map { it.vodId }

    @Test
    fun theProfileShowsTheUsersCountsAndVideosAndFollowCanBeUndone() {
        loginAs(1002) // follows 1001
        val home = open(1001)
        // The counts are read only after the name appears, which shows the profile has loaded.
        waitFor { home.text(R.id.tvUserName) == "小鹿主播" }
        assertEquals("2", home.text(R.id.tvPraise)) // 4001 is liked by 1002 and 1003
        assertEquals("1", home.text(R.id.tvFans))
        assertEquals("0", home.text(R.id.tvAttention))
        // single() fails unless exactly one MainRightFragment is attached.
        val tabs = home.supportFragmentManager.fragments.filterIsInstance<MainRightFragment>().single().childFragmentManager
        // "== true" turns a missing fragment or view into false, so waitFor keeps polling instead
        // of throwing.
        waitFor { tabs.fragments.filterIsInstance<MyVideoFragment>().firstOrNull()?.let { it.view != null && it.videos().isNotEmpty() } == true }
        // The newer video, 4003, is listed before 4001.
        assertEquals(listOf(4003L, 4001L), tabs.fragments.filterIsInstance<MyVideoFragment>().first().videos())

        val follow = home.findViewById<TextView>(R.id.tvFollow)
        // "已关注" is the followed label. The button starts followed because 1002 follows 1001.
        waitFor { follow.text.toString() == "已关注" }
        follow.performClick()
        // "+关注" is the unfollowed label, and the server pair must be gone.
        waitFor { follow.text.toString() == "+关注" }
        assertFalse((1002L to 1001L) in Accounts.state.follows)
        // A second tap within 300 ms would be dropped.
        Thread.sleep(310)
        follow.performClick()
        waitFor { follow.text.toString() == "已关注" }
        assertTrue((1002L to 1001L) in Accounts.state.follows)

        // The fans block opens FanListActivity for the profile owner on its first tab.
        home.findViewById<android.view.View>(R.id.tvFansLayout).performClick()
        val fans = shadowOf(home).nextStartedActivity
        assertEquals(FanListActivity::class.java.name, fans.component!!.className)
        assertEquals(1001L, fans.getLongExtra("user_id", 0))
        // The default of -1 makes a missing tab_index fail.
        assertEquals(0, fans.getIntExtra("tab_index", -1))
    }

    @Test
    fun blockingAUserEndsTheFollow() {
        loginAs(1002)
        val home = open(1001)
        waitFor { home.text(R.id.tvUserName) == "小鹿主播" }
        // The more button opens a menu dialog, and its block row opens a confirmation dialog that
        // becomes the latest one.
        home.findViewById<android.view.View>(R.id.mTopRightMore).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.layoutBlock).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("是否确定拉黑该用户，您可以在黑名单管理中解除。", confirm.findViewById<TextView>(R.id.title).text.toString())
        confirm.findViewById<TextView>(R.id.tvConfirm).performClick()
        // Blocking must also remove the follow on the server.
        waitFor { (1002L to 1001L) in Accounts.state.blocks }
        assertFalse((1002L to 1001L) in Accounts.state.follows)
        // onIo runs the Room query off the main thread. The local follow list must drop 1001 too.
        waitFor { onIo { AppApplication.roomClient.userDao.queryAllFollowUsers() }.none { it.userId == 1001L } }
    }

    @Test
    fun anUnknownUserShowsTheErrorPage() {
        // No user has id 9999.
        val home = open(9999)
        waitFor { home.findViewById<android.view.View>(R.id.mErrorLayout).visibility == android.view.View.VISIBLE }
        assertEquals("该用户不存在！", home.text(R.id.tvErrorInfo))
    }

    @Test
    fun aClothingShopOpensFromTheProfileAndTheAvatarFullScreen() {
        val home = open(1004) // owns clothing shop 304
        val merchant = home.findViewById<TextView>(R.id.tvMerchant)
        // The merchant link becomes visible only after the profile and its shop load.
        waitFor { merchant.visibility == android.view.View.VISIBLE }
        merchant.performClick()
        // Peeking leaves the intent in place for nextStartedActivity to take.
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        val store = shadowOf(home).nextStartedActivity
        assertEquals(MineClothStoreActivity::class.java.name, store.component!!.className)
        // The captured intent starts the store activity, whose container must end up holding a
        // ShopFragment.
        val cloth = Robolectric.buildActivity(MineClothStoreActivity::class.java, store).setup().get()
        waitFor { cloth.supportFragmentManager.findFragmentById(R.id.multiContainer) is ShopFragment }

        home.findViewById<android.view.View>(R.id.ivUserAvatar).performClick()
        val image = shadowOf(home).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, image.component!!.className)
        // The avatar opens ImageActivity with the avatar's URL.
        assertTrue(image.getStringExtra("url")!!.endsWith("img/avatar4.png"))
    }
}
