/*
 * Opens a shop screen from the fixture catalogue's shop data and checks its header and goods list.
 * open converts the backend's shop record into the app's ShopInfo through a JSON round trip and
 * passes it as the shop_info extra. The closed shop 303 pages its goods by scrolling to the end,
 * and the open shop 301 links to its owner's page.
 */
package com.zenlato.app.module.store.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Catalog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.laidOut
import com.zenlato.app.module.mine.ui.UserHomeActivity
import com.zenlato.app.rows
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A shop's header and its goods, page by page. */
class ShopActivityTest : AppTest() {

    /** The shop as the screens that open it fetched it. */
    private fun open(shopId: Long): ShopActivity {
        // Gson maps fields by name, so only fields whose JSON names match those of ShopInfo are
        // carried over; the rest keep their defaults.
        val shop = Backend.gson.fromJson(Backend.gson.toJson(Catalog.shopInfo(Catalog.shop(shopId))), ShopInfo::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), ShopActivity::class.java).putExtra("shop_info", shop)
        return Robolectric.buildActivity(ShopActivity::class.java, intent).setup().get()
    }

    @Test
    fun aClosedShopIsMarkedClosedAndItsGoodsLoadPageByPage() {
        val activity = open(303)
        waitFor { activity.findViewById<RecyclerView>(R.id.listView)?.rows == 10 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shopStatus).visibility)
        assertEquals("清仓小铺", activity.findViewById<TextView>(R.id.tvShopName).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.listView)
        // The quick adapter's load-more module reports End once the last page has come in.
        val more = (list.adapter as BaseQuickAdapter<*, *>).loadMoreModule
        // reaching the end of the list asks for the next page
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Scrolling alone is not enough: the list must be laid out at the end for the load-more
        // module to notice it.
        list.laidOut()
        waitFor { list.rows == 11 }
        // A second pass at the end finds no page after the eleventh goods, so the count stays at
        // 11 and the status turns to End.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        list.laidOut()
        waitFor { more.loadMoreStatus == LoadMoreStatus.End }
        assertEquals(11, list.rows)
    }

    @Test
    fun anOpenShopLeadsToItsOwnersPage() {
        loginAs(1002)
        val activity = open(301)
        waitFor { activity.findViewById<RecyclerView>(R.id.listView)?.rows == 2 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.shopStatus).visibility)
        activity.findViewById<View>(R.id.tvShopHome).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(UserHomeActivity::class.java.name, next.component!!.className)
        assertEquals(1001L, next.getLongExtra("user_id", 0))
    }
}
