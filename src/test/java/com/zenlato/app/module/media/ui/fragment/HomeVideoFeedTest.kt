/*
 * Drives the home video feed of MainActivity under Robolectric and checks what the backend state
 * in Videos.state and Accounts.state and the local Room tables hold after each action. openFeed
 * must run first: it stores the activity in main and waits until the ViewPager2 has pages. page
 * and vodIds then read the VideoPlayAdapter's fragments in feed order. The tests rely on the
 * seeded videos 4001 to 4004, their authors and comments, and the follows given in the inline
 * comments. Reads of Videos.state lock on it, because the backend changes it from other threads.
 */
package com.zenlato.app.module.media.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Accounts
import backend.Video
import backend.Videos
import com.jeremyliao.liveeventbus.LiveEventBus
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.lastToast
import com.zenlato.app.module.media.ui.activity.VideoPlayFragment
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter
import com.zenlato.app.module.media.ui.adapter.VideoPlayAdapter
import com.zenlato.app.module.media.view.TCInputTextMsgDialog
import com.zenlato.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The home feed and what its player pages do: like, comments, follow, the author page. */
class HomeVideoFeedTest : AppTest() {

    private lateinit var main: MainActivity

    /**
     * Keeps the built activity in main so later steps can reach views outside the pager, and
     * returns only once the adapter has at least one page, so callers can index pages at once.
     */
    private fun openFeed(): ViewPager2 {
        main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        val pager = main.findViewById<ViewPager2>(R.id.homeVideoPager)
        waitFor { (pager.adapter?.itemCount ?: 0) > 0 }
        return pager
    }

    /**
     * Each page is a VideoPlayFragment held in the adapter's data list, so a list position is a
     * feed position.
     */
    private fun ViewPager2.page(position: Int): VideoPlayFragment = (adapter as VideoPlayAdapter).data[position]

    /**
     * Reads the HomeVideoData each page fragment received under the "video" argument, giving the
     * feed order as vod ids.
     */
    private fun ViewPager2.vodIds() = (adapter as VideoPlayAdapter).data.map { (it.requireArguments().getSerializable("video") as HomeVideoData).vodId }

    /**
     * Ids come from nextVodId under the same lock, so added videos get consecutive ids, all by
     * user 1003.
     */
    private fun addVideos(count: Int) = synchronized(Videos.state) {
        repeat(count) {
            val id = Videos.state.nextVodId++
            Videos.state.videos[id] = Video(id, 1003, "视频$id", "img/v$id.png", "file$id")
        }
    }

    @Test
    fun theFeedPagesLoadsMoreAtTheEndAndRefreshesOnUpload() {
        addVideos(21)
        val pager = openFeed()
        // The first load holds only 20 of the videos even though more exist.
        assertEquals(20, pager.adapter!!.itemCount)
        assertEquals(4026L, pager.vodIds().first())
        // Moving to the last loaded page, index 19, makes the feed fetch more, which brings the
        // total to 25: five more, ending with the oldest seeded videos.
        pager.setCurrentItem(19, false)
        waitFor { pager.adapter!!.itemCount == 25 }
        assertEquals(listOf(4004L, 4003L, 4002L, 4001L), pager.vodIds().takeLast(4))

        pager.setCurrentItem(0, false)
        // A new video alone does not change the feed; posting true on "upload_video" makes it
        // reload from the start, so the new id 4027 becomes the first page.
        addVideos(1)
        LiveEventBus.get<Boolean>("upload_video").post(true)
        waitFor { pager.vodIds().firstOrNull() == 4027L }
    }

    @Test
    fun likingAVideoRaisesItsCountAndUnlikingLowersIt() {
        loginAs(1002) // likes 4001 already
        val pager = openFeed()
        val page = pager.page(0) // 4004
        val like = page.requireView().findViewById<TextView>(R.id.tvVideoLike)
        // Before any like the label shows text rather than a count.
        assertEquals("点赞", like.text.toString())
        like.performClick()
        waitFor { like.text.toString() == "1" }
        // A like is recorded both in the backend's liked pairs and in the local Room video table,
        // and unliking below removes it from both.
        assertTrue((1002L to 4004L) in Accounts.state.likedVideos)
        assertTrue(onIo { AppApplication.roomClient.videoDao.findVideoId(4004L) } != null)

        Thread.sleep(310)
        like.performClick()
        waitFor { like.text.toString() == "0" }
        assertFalse((1002L to 4004L) in Accounts.state.likedVideos)
        assertTrue(onIo { AppApplication.roomClient.videoDao.findVideoId(4004L) } == null)
    }

    @Test
    fun aCommentIsPostedThroughTheInputDialogAndACommentCanBeLiked() {
        loginAs(1002)
        val pager = openFeed()
        pager.setCurrentItem(3, false)
        // Page 3 is shown first, and the test expects 4001 to have two comments.
        val page = pager.page(3) // 4001, two comments
        val count = page.requireView().findViewById<TextView>(R.id.tvVideoComment)
        assertEquals("2", count.text.toString())
        count.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.commentListView)
        waitFor { (list.adapter as VideoCommentAdapter).data.size == 2 }

        // like the newest comment (7002)
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        // The list gets no view holders until it is measured and laid out, and the lambdas look
        // the view up afresh each time because rebinding can give a new holder.
        val likes = { list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvCommentNumber) }
        // The like state shows as the top compound drawable, read back through the shadow as the
        // resource it was made from.
        val heart = { shadowOf(likes().compoundDrawables[1]).createdFromResId }
        assertEquals(R.drawable.video_comments_like, heart())
        likes().performClick()
        waitFor { synchronized(Videos.state) { (1002L to 7002L) in Videos.state.commentLikes } }
        // Laying out again inside the wait lets the rebound row show the active heart.
        waitFor { list.layout(0, 0, 1080, 2000); heart() == R.drawable.video_comments_like_active }

        sheet.findViewById<TextView>(R.id.etInputComment).performClick()
        val input = ShadowDialog.getLatestDialog()
        assertTrue(input is TCInputTextMsgDialog)
        // The text is entered with spaces around it, and the assertion below expects it stored
        // trimmed.
        input.findViewById<EditText>(R.id.et_input_message).setText(" 好看 ")
        input.findViewById<TextView>(R.id.confirm_btn).performClick()
        // The page's own comment count goes from 2 to 3 once the post succeeds.
        waitFor { count.text.toString() == "3" }
        assertEquals("好看", synchronized(Videos.state) { Videos.state.comments.last { it.vodId == 4001L }.text })
    }

    @Test
    fun anEmptyCommentIsNotSent() {
        loginAs(1002)
        val pager = openFeed()
        pager.page(0).requireView().findViewById<TextView>(R.id.tvVideoComment).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvSendComment).performClick()
        waitFor { true }
        assertEquals("评论内容不能为空", lastToast())
        // The backend still holds only its two seeded comments, so nothing was posted.
        assertEquals(2, synchronized(Videos.state) { Videos.state.comments.size })
    }

    @Test
    fun followingTheAuthorFromThePlayerHidesTheButton() {
        loginAs(1002) // follows 1001, not 1003
        val pager = openFeed()
        // Page 2 is 4002 by user 1003, whom user 1002 does not follow.
        val follow = pager.page(2).requireView().findViewById<View>(R.id.ivFollowUser) // 4002 by 1003
        waitFor { follow.tag == 0 }
        assertEquals(View.VISIBLE, follow.visibility)
        follow.performClick()
        // A successful follow hides the button.
        waitFor { follow.visibility == View.GONE }
        assertTrue((1002L to 1003L) in Accounts.state.follows)
        // The follow is also written to the local Room follow table.
        assertTrue(onIo { AppApplication.roomClient.userDao.queryAllFollowUsers() }.any { it.userId == 1003L })
        // the follow state comes from the stored follows: 1001, followed at login, shows no button either
        assertEquals(View.GONE, pager.page(1).requireView().findViewById<View>(R.id.ivFollowUser).visibility) // 4003 by 1001
    }

    @Test
    fun theRightPageShowsTheAuthorOfTheVideoOnScreen() {
        val pager = openFeed()
        pager.setCurrentItem(2, false) // 4002 by 1003
        // The right container, reached through main, shows the name of the author of the video on
        // screen.
        waitFor { main.findViewById<View>(R.id.mainRightContainer).findViewById<TextView>(R.id.tvUserName)?.text?.toString() == "好物小店店主" }
        pager.page(2).requireView().findViewById<View>(R.id.ivVideoAuthorAvatar).performClick()
        // Tapping the author's avatar opens the slide menu's right side.
        waitFor { main.findViewById<com.android.common.lib.widget.MainSlideMenu>(R.id.mainSlideMenu).isRightMenuOpened }
    }
}
