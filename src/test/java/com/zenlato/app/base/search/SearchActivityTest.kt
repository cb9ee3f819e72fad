/*
 * Drives SearchActivity through its search field, its history tags and its result list, then
 * checks both the activity that a tapped result starts and what SearchDao keeps. In these tests
 * search_type 2 finds goods (opening ProductDetailActivity) and 1 finds videos (opening
 * SearchVideoPlayActivity). The result list lives in a SearchResultFragment that exists only after
 * a search, so results() is null until then and waits poll it with safe calls.
 */
package com.zenlato.app.base.search

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.SearchKey
import com.zenlato.app.module.media.ui.activity.SearchVideoPlayActivity
import com.zenlato.app.module.store.clickItem
import com.zenlato.app.rows
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Goods and video search, and the search history kept in SearchDao. */
class SearchActivityTest : AppTest() {

    private fun open(type: Int): SearchActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("search_type", type)
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    private fun SearchActivity.submit(text: String) {
        searchView.setText(text)
        // Fires the keyboard's search action; setting the text alone searches nothing.
        searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun SearchActivity.results(): RecyclerView? =
        supportFragmentManager.fragments.firstOrNull { it is SearchResultFragment }?.view?.findViewById(R.id.searchResultListView)

    /**
     * Room queries are read on a worker thread through onIo.
     */
    private fun history(): List<String> = onIo { AppApplication.roomClient.searchDao.querySearchHistoryListAsync().map { it.key } }

    @Test
    fun searchesGoodsByKeywordAndOpensOne() {
        val activity = open(2)
        // The spaces are trimmed: the history keeps 耳机 alone.
        activity.submit(" 耳机 ")
        waitFor { activity.results()?.rows == 1 }
        assertEquals(listOf("耳机"), history())
        activity.results()!!.clickItem(0)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, next.component!!.className)
        // 2003 is the id of the single good the backend returns for 耳机.
        assertEquals(2003L, next.getLongExtra("good_id", 0))
    }

    @Test
    fun searchesVideosAndPlaysOneOfThem() {
        val activity = open(1)
        activity.submit("口红")
        waitFor { activity.results()?.rows == 1 }
        activity.results()!!.clickItem(0)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SearchVideoPlayActivity::class.java.name, next.component!!.className)
        assertEquals("口红", next.getStringExtra("video_search_key"))
        // The found videos reach the player as JSON in "video_list", so the title's presence shows
        // the result was passed along.
        assertTrue(next.getStringExtra("video_list")!!.contains("秋冬口红试色"))
        val player = Robolectric.buildActivity(SearchVideoPlayActivity::class.java, next).setup().get()
        // The player builds its pages from that extra: one found video gives one page.
        assertEquals(1, player.mVideoPlayPager.adapter!!.itemCount)
    }

    @Test
    fun theHistoryShowsTheLastFiveSearchesSearchesATapAndIsCleared() {
        // Six keys stored oldest first, while the history view shows at most five.
        onIo { listOf("口红", "面膜", "耳机", "数据线", "礼盒", "清仓").forEach { AppApplication.roomClient.searchDao.insertSearchKey(SearchKey(it)) } }
        val activity = open(2)
        val tags = activity.findViewById<TagFlowLayout>(R.id.historyResultLayout)
        // The tags fill in asynchronously from the database.
        waitFor { tags.childCount == 5 }
        // the newest first; the oldest is left out
        assertEquals("清仓", (tags.getChildAt(0) as TextView).text.toString())
        assertEquals("面膜", (tags.getChildAt(4) as TextView).text.toString())

        // a tapped keyword is searched again and becomes the newest
        tags.getChildAt(4).performClick()
        waitFor { activity.results()?.rows == 1 }
        // The history write happens off the main thread, hence the wait instead of a direct check.
        waitFor { history().first() == "面膜" }

        // A second activity reads the history afresh, confirming the new order was stored, and
        // then clears it.
        val again = open(2)
        waitFor { again.findViewById<TagFlowLayout>(R.id.historyResultLayout).childCount == 5 }
        again.findViewById<View>(R.id.ivDeleteHistory).performClick()
        waitFor { again.findViewById<View>(R.id.historyContainer).visibility == View.GONE }
        // Unlike deleteAllSearchHistory called with five keys in RoomDaoTest, the clear button
        // leaves no row, so 口红, which was never shown, is gone too.
        assertEquals(emptyList<String>(), history())
    }

    @Test
    fun aBlankKeywordSearchesNothing() {
        val activity = open(2)
        activity.submit("   ")
        // Runs the main looper once for 50 ms, so any posted work happens before the checks.
        waitFor { true }
        assertTrue(activity.supportFragmentManager.fragments.none { it is SearchResultFragment })
        assertEquals(emptyList<String>(), history())
    }
}
