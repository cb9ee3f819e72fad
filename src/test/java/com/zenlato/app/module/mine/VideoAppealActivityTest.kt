/*
 * Tests VideoAppealActivity started as the video list starts it, through startFromMyVideoList,
 * from a plain host activity whose started intent builds the screen. For taken-down video 4005 the
 * form shows the description, reason and explanation, and enables commit only once text is
 * entered. The appeal is stored with handleStatus 0. Opened again, the screen shows the stored
 * appeal read-only in place of the form.
 */
package com.zenlato.app.module.mine

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Videos
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Appealing a taken-down video. */
class VideoAppealActivityTest : AppTest() {

    private fun open(vodId: Long): VideoAppealActivity {
        // A bare Activity serves only as the starter whose next started intent is taken.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoAppealActivity.startFromMyVideoList(vodId, from)
        return Robolectric.buildActivity(VideoAppealActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    private fun VideoAppealActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theAppealIsSentAndThenShownInsteadOfTheForm() {
        loginAs(1002)
        val appeal = open(4005)
        waitFor { appeal.text(R.id.tvDescription) == "夜跑打卡" }
        assertEquals("内容违规", appeal.text(R.id.tvReason))
        assertEquals("视频含有未经授权的背景音乐", appeal.text(R.id.tvExplain))
        val commit = appeal.findViewById<TextView>(R.id.tvCommitAppeal)
        assertFalse(commit.isEnabled)
        appeal.findViewById<EditText>(R.id.etInputAppeal).setText("音乐已获授权")
        assertTrue(commit.isEnabled)
        commit.performClick()
        waitFor { appeal.isFinishing }
        // The stored appeal keeps the text and status 0; a second open must show that text and
        // hide the input and the button.
        val handle = synchronized(Videos.state) { Videos.state.appeals.getValue(4005L) }
        assertEquals("音乐已获授权" to 0, handle.userAppeal to handle.handleStatus)

        val again = open(4005)
        waitFor { again.findViewById<View>(R.id.tvInputAppeal).visibility == View.VISIBLE }
        assertEquals("音乐已获授权", again.text(R.id.tvInputAppeal))
        assertEquals(View.GONE, again.findViewById<View>(R.id.etInputAppeal).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.tvCommitAppeal).visibility)
    }
}
