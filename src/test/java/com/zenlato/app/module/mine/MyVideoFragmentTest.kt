/*
 * Exercises the MyVideoFragment pages on the Mine page of a single MainActivity, which tab builds
 * on first use and keeps in main. Each test logs in as 1002 and takes the list of tab 0 or 1 once
 * it holds the expected count, then acts on its items. Playing opens VideoPlayActivity at the
 * tapped position, and a taken-down video opens the appeal. Deleting removes a video or a like
 * from the adapter and from the backend's Videos or Accounts state.
 */
package com.zenlato.app.module.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Accounts
import backend.Videos
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.module.media.ui.activity.VideoPlayActivity
import com.zenlato.app.module.media.ui.activity.VideoPlayFragment
import com.zenlato.app.module.mine.ui.adapter.VideoAdapter
import com.zenlato.app.ui.MainActivity
import com.zenlato.app.ui.MainLeftFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** My videos and my liked videos on the Mine page: play, delete, unlike; a taken-down video leads to the appeal. */
class MyVideoFragmentTest : AppTest() {

    /**
     * Built by the first tab call and reused by later calls in the same test, so both tabs belong
     * to one activity.
     */
    private lateinit var main: MainActivity

    /** The Mine page's tab [index] (0 my videos, 1 liked) once it has loaded [count] videos. */
    private fun tab(index: Int, count: Int): RecyclerView {
        if (!::main.isInitialized) {
            main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
                .putExtra("show_index", MainLeftFragment.SHOW_INDEX_MINE)).setup().get()
        }
        lateinit var list: RecyclerView
        waitFor {
            // MineFragment sits in the child fragment manager of one of MainActivity's fragments,
            // so the search goes one level down, and the fragment may not exist yet.
            val mine = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<MineFragment>().firstOrNull()
                ?: return@waitFor false
            // Selecting the page makes ViewPager2 create its fragment. A page counts only when its
            // index argument matches and its view exists.
            mine.view?.findViewById<ViewPager2>(R.id.viewpager)?.setCurrentItem(index, false)
            val page = mine.childFragmentManager.fragments.filterIsInstance<MyVideoFragment>()
                .firstOrNull { it.requireArguments().getInt("index") == index && it.view != null } ?: return@waitFor false
            list = page.requireView().findViewById(R.id.recyclerview)
            // An explicit 1080 by 1920 layout gives the rows view holders, which item needs; the
            // wait ends when the adapter holds count videos.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            (list.adapter as VideoAdapter).data.size == count
        }
        return list
    }

    private fun RecyclerView.ids() = (adapter as VideoAdapter).data.map { it.vodId }

    private fun RecyclerView.item(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /** Long-press, 删除 in the sheet, then 删除 in the confirmation. */
    private fun RecyclerView.delete(position: Int) {
        // Two dialogs in turn: the first tvDelete belongs to the sheet that the long press opens,
        // and the second to the confirmation that this tap opens. Each is the latest dialog at the
        // moment it is looked up.
        item(position).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDelete).performClick()
    }

    @Test
    fun myVideosPlayInThePlayerAndATakenDownOneOpensTheAppeal() {
        loginAs(1002)
        val mine = tab(0, 2)
        // 4005 is the taken-down one and shows the appeal label; 4004 does not.
        assertEquals(listOf(4005L, 4004L), mine.ids())
        assertEquals(View.VISIBLE, mine.item(0).findViewById<View>(R.id.tvAppeal).visibility)
        assertEquals(View.GONE, mine.item(1).findViewById<View>(R.id.tvAppeal).visibility)

        mine.item(1).performClick()
        val play = shadowOf(main).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
        val player = Robolectric.buildActivity(VideoPlayActivity::class.java, play).setup().get()
        val pager = player.findViewById<ViewPager2>(R.id.mVideoPlayPager)
        // The player opens at the tapped position, so page 1 shows video 4004, whose description
        // is checked.
        assertEquals(1, pager.currentItem)
        waitFor { player.supportFragmentManager.fragments.filterIsInstance<VideoPlayFragment>().any { it.isResumed } }
        val page = player.supportFragmentManager.fragments.filterIsInstance<VideoPlayFragment>().single { it.isResumed }
        assertEquals("周末去爬山", page.requireView().findViewById<TextView>(R.id.tvVideoDescription).text.toString())

        // The pause keeps this tap from being dropped as too close to the previous one.
        Thread.sleep(310)
        mine.item(0).performClick()
        val appeal = shadowOf(main).nextStartedActivity
        assertEquals(VideoAppealActivity::class.java.name, appeal.component!!.className)
        assertEquals(4005L, appeal.getLongExtra("vodId", 0))
    }

    @Test
    fun deletingMyVideoRemovesItHereAndOnTheServer() {
        loginAs(1002)
        val mine = tab(0, 2)
        mine.delete(1)
        waitFor { mine.ids() == listOf(4005L) }
        // The backend's video map is read while holding the Videos.state lock.
        assertFalse(synchronized(Videos.state) { 4004L in Videos.state.videos })
    }

    @Test
    fun unlikingFromMyLikedVideos() {
        loginAs(1002) // likes 4001
        val liked = tab(1, 1)
        assertEquals(listOf(4001L), liked.ids())
        assertEquals("2", liked.item(0).findViewById<TextView>(R.id.tvVideoPlayCount).text.toString())
        // On the liked tab, deleting removes the like pair (1002, 4001) rather than the video.
        liked.delete(0)
        waitFor { liked.ids().isEmpty() }
        assertFalse((1002L to 4001L) in Accounts.state.likedVideos)
    }
}
