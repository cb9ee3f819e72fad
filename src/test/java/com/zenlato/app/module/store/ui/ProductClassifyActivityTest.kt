/*
 * Walks the category screens against the fixture catalogue: two top categories, picking one to see
 * its middle and low categories, and a low category opening its goods list. The test also reads
 * the Room table of low categories, which holds the tree while the screen is open and is emptied
 * after leaving it. A second test opens a parent category's goods list directly and expects the
 * goods of its sub-categories.
 */
package com.zenlato.app.module.store.ui

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.module.store.clickItem
import com.zenlato.app.rows
import com.zenlato.app.texts
import com.zenlato.app.module.store.ui.fragment.ClassifyFragment
import com.zenlato.app.module.store.ui.fragment.ClassifyListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The category tree from the CDN's CSV, through ClassifyDao, down to a category's goods. */
class ProductClassifyActivityTest : AppTest() {

    @Test
    fun browsesTheCategoryTreeFromTheCdnDownToACategorysGoods() {
        val activity = Robolectric.buildActivity(ProductClassifyActivity::class.java).setup().get()
        waitFor { activity.supportFragmentManager.fragments.any { it is ClassifyFragment && it.view != null } }
        val tops = activity.findViewById<RecyclerView>(R.id.mTopClassifyListView)
        val middles = activity.findViewById<RecyclerView>(R.id.mClassifyListView)
        // The first top category starts selected, with one middle category under it.
        waitFor { middles.adapter!!.itemCount == 1 }
        assertEquals(2, tops.adapter!!.itemCount)
        // the tree was kept in the database while the screen is open
        assertEquals(5, onIo { AppApplication.roomClient.classifyDao.queryLowClassifyList().size })

        // the second top category shows its own middle ones, each with its low categories
        tops.clickItem(1)
        waitFor { middles.adapter!!.itemCount == 2 }
        // A spec of 0 means UNSPECIFIED with size 0, so the list measures its content without a
        // size limit.
        middles.measure(0, 0)
        assertTrue(middles.texts().containsAll(listOf("数码配件", "耳机", "数据线", "清仓", "清仓特卖")))

        // a low category opens its goods
        val lows = (middles.findViewHolderForAdapterPosition(0)!!.itemView).findViewById<RecyclerView>(R.id.mLowClassifyListView)
        // Low categories sit in a RecyclerView nested in each middle row; the first item is
        // expected to carry id 321 and, on the next screen, the title asserted below.
        lows.clickItem(0)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ClassifyListActivity::class.java.name, next.component!!.className)
        assertEquals(321L, next.getLongExtra("classify_id", 0))
        val list = Robolectric.buildActivity(ClassifyListActivity::class.java, next).setup().get()
        waitFor { list.findViewById<RecyclerView>(R.id.classifyListView)?.rows == 1 }
        assertEquals("耳机", list.toolbarTitle.text.toString())

        // leaving the category screen clears the cached tree
        activity.onBackPressed()
        // The clearing happens after the back press and is read through onIo, so the query is
        // repeated until the table is empty.
        waitFor { onIo { AppApplication.roomClient.classifyDao.queryLowClassifyList().isEmpty() } }
    }

    @Test
    fun aParentCategoryListsTheGoodsOfItsSubCategories() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ClassifyListActivity::class.java)
            .putExtra("classify_id", 31L).putExtra("classify_name", "美妆")
        val list = Robolectric.buildActivity(ClassifyListActivity::class.java, intent).setup().get()
        waitFor { list.findViewById<RecyclerView>(R.id.classifyListView)?.rows == 2 }
    }
}
