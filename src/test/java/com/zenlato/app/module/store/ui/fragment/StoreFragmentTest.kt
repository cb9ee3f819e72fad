/*
 * Checks the store home inside MainActivity: its module header (icons, cards, big banner), the
 * goods feed under it, the search bar and the category button. openStore opens the main screen on
 * the store tab and waits until the feed and the header's shop card are loaded and scrolled into
 * view. Each tap is followed by next(), which drains Robolectric's queue of started intents up to
 * the first one that names a screen, and the test checks that intent. The second test loads more
 * at the end of the feed and expects no new goods.
 */
package com.zenlato.app.module.store.ui.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prinoza.hhw.android.R
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zenlato.app.AppTest
import com.zenlato.app.allViews
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.search.SearchActivity
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.store.clickItem
import com.zenlato.app.module.store.noMoreData
import com.zenlato.app.module.store.textView
import com.zenlato.app.module.store.ui.ProductClassifyActivity
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.zenlato.app.module.store.ui.ShopActivity
import com.zenlato.app.ui.MainActivity
import com.zenlato.app.ui.MainLeftFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The store home's modules and goods feed, and where their links lead. */
class StoreFragmentTest : AppTest() {

    private fun openStore(): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("show_index", MainLeftFragment.SHOW_INDEX_STORE)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // the four goods of open shops, below the module header
        val list = main.findViewById<RecyclerView>(R.id.recyclerview)
        // Five adapter items are the header at position 0 plus four goods, which is why the first
        // goods is clicked at position 1 below.
        waitFor { list.adapter?.itemCount == 5 }
        // The header is the quick adapter's header layout, which holds all the modules.
        val header = (list.adapter as BaseQuickAdapter<*, *>).headerLayout!!
        // The shop name inside the header shows that the card module has its data.
        waitFor { header.allViews().any { (it as? TextView)?.text?.toString() == "清仓小铺" } }
        // goods that came before the modules leave the header, then empty, above the screen: scroll up to it
        list.scrollToPosition(0)
        waitFor { main.findViewById<View>(R.id.mCardLayout)?.textView("清仓小铺") != null }
        return main
    }

    /** The next screen the store opened (past system prompts, which name no screen). */
    private fun MainActivity.next(): Intent {
        var next: Intent? = null
        // Intents with no component are taken off the queue and dropped; the sequence ends when
        // the queue is empty, and waitFor repeats until an intent with a component is found.
        waitFor { next = generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull { it.component != null }; next != null }
        return next!!
    }

    @Test
    fun modulesAndGoodsOpenTheirScreens() {
        val main = openStore()
        val header = main.findViewById<View>(R.id.mIconLayout)

        // an icon's category link
        (header.textView("美妆")!!.parent as View).performClick()
        main.next().let {
            assertEquals(ClassifyListActivity::class.java.name, it.component!!.className)
            assertEquals(31L, it.getLongExtra("classify_id", 0))
        }
        // a card's shop link: the shop is fetched, then shown
        main.findViewById<View>(R.id.mCardLayout).textView("清仓小铺")!!.let { title ->
            generateSequence(title as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        }
        main.next().let {
            assertEquals(ShopActivity::class.java.name, it.component!!.className)
            assertEquals(303L, (it.getSerializableExtra("shop_info") as ShopInfo).shopId)
        }
        // the big banner's goods link
        val pager = main.findViewById<ViewGroup>(R.id.mBigBannerLayout).allViews().filterIsInstance<ViewPager2>().first()
        val pages = pager.getChildAt(0) as RecyclerView
        // Clicks the page currently displayed, which in this fixture links to goods 2003.
        pages.findViewHolderForAdapterPosition(pager.currentItem)!!.itemView.performClick()
        main.next().let {
            assertEquals(ProductDetailActivity::class.java.name, it.component!!.className)
            assertEquals(2003L, it.getLongExtra("good_id", 0))
        }
        // a goods of the feed (after the header)
        main.findViewById<RecyclerView>(R.id.recyclerview).clickItem(1)
        main.next().let {
            assertEquals(ProductDetailActivity::class.java.name, it.component!!.className)
            assertEquals(2004L, it.getLongExtra("good_id", 0))
        }
        // search bar and category button
        main.findViewById<View>(R.id.searchTv).performClick()
        main.next().let {
            assertEquals(SearchActivity::class.java.name, it.component!!.className)
            assertEquals(2, it.getIntExtra("search_type", 0))
        }
        main.findViewById<View>(R.id.type_switch).performClick()
        // The category button opens the category screen; no extras are checked.
        assertEquals(ProductClassifyActivity::class.java.name, main.next().component!!.className)
    }

    @Test
    fun loadingMoreAtTheEndOfTheFeedEndsWithNoMoreData() {
        val main = openStore()
        val refresh = main.findViewById<DefaultSmartRefreshLayout>(R.id.smartRefresh)
        refresh.autoLoadMore()
        // No more data while the adapter still has five items means the four goods were the whole
        // feed.
        waitFor { refresh.state == RefreshState.None && refresh.noMoreData() }
        assertEquals(5, main.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
    }
}
