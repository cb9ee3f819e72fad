/*
 * Opens the full review list of goods 2001 with a comment count passed in the intent, then pages
 * through it with the refresh layout's load-more. The first page holds 10 reviews, one load-more
 * brings the total to the 12 that the count promises, and a second load-more only sets the
 * footer's no-more-data flag.
 */
package com.zenlato.app.module.store.ui

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.prinoza.hhw.android.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zenlato.app.AppTest
import com.zenlato.app.laidOut
import com.zenlato.app.rows
import com.zenlato.app.module.store.noMoreData
import com.zenlato.app.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** All reviews of a goods, page by page. */
class CommentListActivityTest : AppTest() {

    @Test
    fun listsTheReviewsNewestFirstPageByPage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CommentListActivity::class.java)
            .putExtra("good_id", 2001L).putExtra("comment_count", 12L)
        val activity = Robolectric.buildActivity(CommentListActivity::class.java, intent).setup().get()
        assertEquals("全部评价(12)", activity.toolbarTitle.text.toString())
        waitFor { activity.findViewById<RecyclerView>(R.id.commentListView)?.rows == 10 }
        val list = activity.findViewById<RecyclerView>(R.id.commentListView)
        // Rows exist as child views only after layout, so getChildAt(0) needs this call first.
        list.laidOut()
        assertTrue(list.getChildAt(0).texts().containsAll(listOf("非常喜欢", "好物小店店主", "规格：01 正红")))

        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoLoadMore()
        // Waiting for state None as well means the load has finished, not just begun, before the
        // next one is asked for.
        waitFor { list.rows == 12 && refresh.state == RefreshState.None }
        refresh.autoLoadMore()
        waitFor { refresh.noMoreData() && refresh.state == RefreshState.None }
        assertEquals(12, list.rows)
    }
}
