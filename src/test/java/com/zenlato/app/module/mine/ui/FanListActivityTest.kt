/*
 * Opens the fans-and-following screen the way the user home page does, then checks its title, tab
 * label and rows. It also covers following back, unfollowing and the avatar link from a row. open
 * builds the start intent through FanListActivity.startFromUserHome. rows waits until the visible
 * page has loaded the expected number of entries and returns its laid-out list. button reads the
 * follow button of a row in that list, so it is used only after rows.
 */
package com.zenlato.app.module.mine.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Accounts
import com.google.android.material.tabs.TabLayout
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.module.mine.ui.adapter.MyFansAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The fans and following lists, following back and unfollowing in place. */
class FanListActivityTest : AppTest() {

    private fun open(userId: Long, isSelf: Boolean, tab: Int): FanListActivity {
        // A plain Activity is built only to call startFromUserHome on. The intent it recorded,
        // carrying the extras that method set, then opens the screen.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        FanListActivity.startFromUserHome(userId, isSelf, tab, 1, 1, from)
        return Robolectric.buildActivity(FanListActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    /** The rows of the page on screen, once loaded. */
    private fun FanListActivity.rows(count: Int): RecyclerView {
        val pager = findViewById<ViewPager2>(R.id.fanViewPager)
        lateinit var list: RecyclerView
        waitFor {
            // Only a resumed fragment with a view is the page on screen; until one exists the
            // check answers false.
            val page = supportFragmentManager.fragments.filterIsInstance<MyFansFragment>()
                .firstOrNull { it.isResumed && it.view != null } ?: return@waitFor false
            // list is set on every pass, so the one returned comes from the pass where the adapter
            // held exactly count entries while the pager was idle.
            list = page.requireView().findViewById(R.id.recyclerview)
            // Measuring and laying the list out at 1080 by 1920 makes it bind its rows, which
            // findViewHolderForAdapterPosition needs; without it the holders stay null.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            (list.adapter as MyFansAdapter).data.size == count && pager.scrollState == ViewPager2.SCROLL_STATE_IDLE
        }
        return list
    }

    /**
     * Throws if the row at position has not been laid out.
     */
    private fun RecyclerView.button(position: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.guanzhu)

    @Test
    fun aFanIsFollowedBackAndUnfollowedFromTheList() {
        loginAs(1001) // followed by 1002
        val fans = open(1001, isSelf = true, tab = 0)
        assertEquals("我的粉丝和关注", fans.toolbarTitle.text.toString())
        // The fans tab label carries the count, 1 here for user 1002.
        assertEquals("粉丝 1", fans.findViewById<TabLayout>(R.id.fanTabLayout).getTabAt(0)!!.text.toString())
        val list = fans.rows(1)
        assertEquals("阿强", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.name).text.toString())
        val button = list.button(0)
        assertEquals("关注", button.text.toString())
        button.performClick()
        // The button reads mutual once both users follow each other. The follow is then checked on
        // the server and in the local Room table of followed users.
        waitFor { list.button(0).text.toString() == "互相关注" }
        assertTrue((1001L to 1002L) in Accounts.state.follows)
        waitFor { onIo { AppApplication.roomClient.userDao.queryAllFollowUsers() }.any { it.userId == 1002L } }

        // Waits past the 300 ms double-tap guard so the unfollow tap is not swallowed.
        Thread.sleep(310)
        list.button(0).performClick()
        waitFor { list.button(0).text.toString() == "关注" }
        assertFalse((1001L to 1002L) in Accounts.state.follows)
    }

    @Test
    fun anotherUsersFollowingListMarksWhomIFollow() {
        loginAs(1002) // follows 1001
        // Viewing 1002's lists with isSelf false gives the other-user title, and tab 1 makes the
        // following page current.
        val follows = open(1002, isSelf = false, tab = 1)
        assertEquals("TA的粉丝和关注", follows.toolbarTitle.text.toString())
        assertEquals(1, follows.findViewById<ViewPager2>(R.id.fanViewPager).currentItem)
        val list = follows.rows(1)
        // 1002 follows 1001, so the row shows it as already followed.
        assertEquals("已关注", list.button(0).text.toString())
        // the avatar opens the user's page
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.head_img).performClick()
        val home = shadowOf(follows).nextStartedActivity
        assertEquals(UserHomeActivity::class.java.name, home.component!!.className)
        // The started user page receives the row's user id, 1001, as its user_id extra.
        assertEquals(1001L, home.getLongExtra("user_id", 0))
    }
}
