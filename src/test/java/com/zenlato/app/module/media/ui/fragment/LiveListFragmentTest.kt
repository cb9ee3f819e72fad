/*
 * Robolectric tests of LiveListFragment under tab 0 of MainActivity's media tabs, listing living
 * rooms from Live.state and opening one. The fragment sits inside child fragment managers, so
 * all() flattens each fragment tree before searching it. tap() lays the list out at a fixed size
 * so the item's view holder exists, then clicks it. The first test uses the default rooms; the
 * second adds eleven living rooms to check paging.
 */
package com.zenlato.app.module.media.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.prinoza.hhw.android.R
import backend.Live
import backend.Room
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zenlato.app.AppTest
import com.zenlato.app.module.media.ui.adapter.LiveAdapter
import com.zenlato.app.module.media.live.LiveWatchActivity
import com.zenlato.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The live tab: the living rooms from the server, and opening one. */
class LiveListFragmentTest : AppTest() {

    /**
     * Depth-first: the fragment itself first, then every fragment below it at any depth.
     */
    private fun Fragment.all(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.all() }

    private fun openLiveTab(): Pair<MainActivity, LiveListFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        main.findViewById<TabLayout>(R.id.mediaTabLayout).getTabAt(0)!!.select()
        // Waits until a LiveListFragment somewhere in the tree has a view.
        waitFor { main.supportFragmentManager.fragments.flatMap { it.all() }.any { it is LiveListFragment && it.view != null } }
        return main to main.supportFragmentManager.fragments.flatMap { it.all() }.filterIsInstance<LiveListFragment>().first()
    }

    private fun RecyclerView.tap(position: Int) {
        // Measures the list at exactly 1080 px wide and up to 4000 px tall, then lays it out so
        // the row at the position gets a view holder.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, measuredWidth, measuredHeight)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun theLiveTabListsTheLivingRoomsAndOpensOne() {
        loginAs(1002)
        val (main, live) = openLiveTab()
        val list = live.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        // room 502 is not living
        waitFor { (list.adapter?.itemCount ?: 0) == 1 }
        // Tapping room 501's card opens LiveWatchActivity.
        list.tap(0)
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("小鹿主播", card.findViewById<TextView>(R.id.tvLiverName).text.toString())
        // Room 501 shows its anchor name and 1280 people online.
        assertEquals("1280", card.findViewById<TextView>(R.id.online).text.toString())
        val started = shadowOf(main).nextStartedActivity
        assertEquals(LiveWatchActivity::class.java.name, started.component?.className)
        // The room id is passed as a Long extra named room.
        assertEquals(501L, started.getLongExtra("room", 0))
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        // Rooms 600 to 610, eleven in all, are written while holding Live.state's lock. Their hots
        // run from 1400 down to 1390, so higher ids come later. With room 501 that makes twelve
        // living rooms.
        synchronized(Live.state) {
            for (id in 600L..610L) Live.state.rooms[id] = Room(id, 1003, "房间$id", "img/r$id.png", id, living = true, hots = 2000 - id.toInt())
        }
        val (_, live) = openLiveTab()
        val list = live.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        // The first page holds ten rooms.
        waitFor { (list.adapter?.itemCount ?: 0) == 10 }
        live.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoLoadMore()
        // the second page holds the last two of the twelve living rooms
        waitFor { (list.adapter?.itemCount ?: 0) == 12 }
        // After the second page loads, the last two rooms are 610 and then 501, so room 501 comes
        // after every added room.
        assertEquals(listOf(610L, 501L), (list.adapter as LiveAdapter).data.takeLast(2).map { it.roomId })
    }
}
