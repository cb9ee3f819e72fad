/*
 * Shows that user 1002's blacklist lists its one blocked user, 1003. The row's button toggles the
 * block on the server both ways, and the row stays in the list after unblocking.
 */
package com.zenlato.app.module.mine.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The blacklist: the blocked users, and unblocking (and blocking again) from the list. */
class BlackListActivityTest : AppTest() {

    @Test
    fun aBlockedUserIsListedAndCanBeUnblocked() {
        loginAs(1002)
        val screen = Robolectric.buildActivity(BlackListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.mBlackListView)
        waitFor { list.adapter!!.itemCount == 1 }
        val row = list.row(0)
        assertEquals("好物小店店主", row.findViewById<TextView>(R.id.name).text.toString())
        val button = row.findViewById<TextView>(R.id.guanzhu)
        assertEquals("解除拉黑", button.text.toString())

        // Unblocking flips the button's text, and the server's block pair of 1002 and 1003 must
        // then be gone.
        button.performClick()
        waitFor { list.row(0).findViewById<TextView>(R.id.guanzhu).text.toString() == "拉黑" }
        assertFalse((1002L to 1003L) in Accounts.state.blocks)

        // The 310 ms pause lets this second tap past the app's 300 ms guard against double taps;
        // without it the tap would be ignored.
        Thread.sleep(310)
        list.row(0).findViewById<TextView>(R.id.guanzhu).performClick()
        waitFor { list.row(0).findViewById<TextView>(R.id.guanzhu).text.toString() == "解除拉黑" }
        assertTrue((1002L to 1003L) in Accounts.state.blocks)
    }
}
