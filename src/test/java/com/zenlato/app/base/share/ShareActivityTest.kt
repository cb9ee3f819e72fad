/*
 * Opens MainActivity as user 1002, waits for the feed's four videos and taps share on the first
 * one, then drives the ShareActivity sheet that the tap starts. Each test presses one sheet button
 * and checks both the app's reaction and the backend's state in Videos.state or Live.state. That
 * state is read inside synchronized blocks on those objects, because requests run on other
 * threads.
 */
package com.zenlato.app.base.share

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import backend.Live
import backend.Videos
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.lastToast
import com.zenlato.app.module.media.live.WarningActivity
import com.zenlato.app.module.media.ui.adapter.VideoPlayAdapter
import com.zenlato.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sharing a video, reporting it and marking it "not interested", from the player's share button. */
class ShareActivityTest : AppTest() {

    /**
     * Set by tapShare, which every test calls before using them.
     */
    private lateinit var main: MainActivity
    private lateinit var pager: ViewPager2

    /** Opens the feed as user 1002 and taps share on the first video (4004); returns the share sheet's intent. */
    private fun tapShare(): Intent {
        loginAs(1002)
        main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        pager = main.findViewById(R.id.homeVideoPager)
        // The feed loads asynchronously; four is the number of videos this user's feed holds.
        waitFor { (pager.adapter?.itemCount ?: 0) == 4 }
        shareButton().performClick()
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Reads the button from the page fragment at position 0, so it follows whichever video is
     * currently first.
     */
    private fun shareButton() = (pager.adapter as VideoPlayAdapter).data[0].requireView().findViewById<TextView>(R.id.tvVideoShare)

    private fun openSheet(intent: Intent): ShareActivity {
        assertEquals(ShareActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
    }

    /**
     * The sheet's buttons live in a dialog that ShareActivity shows, not in the activity's own
     * view tree.
     */
    private fun sheetButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<android.view.View>(id)

    @Test
    fun sharingToWeChatWithoutTheAppClosesTheSheetWithNoResult() {
        val intent = tapShare()
        assertEquals(4004L, intent.getLongExtra("refId", 0))
        assertEquals(103, intent.getIntExtra("shareType", 0))
        val share = openSheet(intent)
        sheetButton(R.id.ivWeChat).performClick()
        waitFor { share.isFinishing }
        // The backend has counted the share even though WeChat is absent and the sheet returns
        // RESULT_CANCELED; the player's label still reads 转发.
        assertEquals(1, synchronized(Videos.state) { Videos.state.videos[4004L]!!.shareCount })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).resultCode)
        assertEquals("转发", shareButton().text.toString())

        // as WeChat would answer when it is there: the player counts the share
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        // Only an OK result turns the label into the count, here 1.
        assertEquals("1", shareButton().text.toString())
    }

    @Test
    fun aReportNeedsAReasonAndThenReachesTheServer() {
        val share = openSheet(tapShare())
        sheetButton(R.id.ivReport).performClick()
        val warnIntent = shadowOf(share).nextStartedActivity
        assertEquals(WarningActivity::class.java.name, warnIntent.component!!.className)
        val warn = Robolectric.buildActivity(WarningActivity::class.java, warnIntent).setup().get()
        val submit = warn.findViewById<TextView>(R.id.btnWarnSubmit)
        submit.performClick()
        // Lets the toast be posted before it is read.
        waitFor { true }
        assertEquals("请选择举报原因", lastToast())
        // The submit without a reason sent nothing to the server.
        assertTrue(synchronized(Live.state) { Live.state.reports.isEmpty() })

        val reasons = warn.findViewById<RadioGroup>(R.id.mWarnReasonGroup)
        // Checks the fifth radio button; the report below expects its reason to read 侵权.
        reasons.check(reasons.getChildAt(4).id)
        warn.findViewById<EditText>(R.id.etWarnContent).setText("盗用了我的视频")
        Thread.sleep(310)
        submit.performClick()
        waitFor { warn.isFinishing }
        val report = synchronized(Live.state) { Live.state.reports.single() }
        // The report carries the user, the ref type and id (4004 is the shared video), the checked
        // reason and the typed text.
        assertEquals(listOf<Any>(1002L, 2, 4004L, "侵权", "盗用了我的视频"),
            listOf(report.userId, report.refType, report.refId, report.reason, report.content))
    }

    @Test
    fun notInterestedTakesTheVideoOutOfTheFeed() {
        val share = openSheet(tapShare())
        sheetButton(R.id.ivBgxq).performClick()
        // The player drops the video itself, taking the feed from four items to three.
        waitFor { pager.adapter!!.itemCount == 3 }
        assertTrue(share.isFinishing)
        assertTrue(synchronized(Videos.state) { (1002L to 4004L) in Videos.state.uninterested })
        val first = (pager.adapter as VideoPlayAdapter).data[0].requireArguments().getSerializable("video") as HomeVideoData
        // After the removal, the first page holds 4003.
        assertEquals(4003L, first.vodId)
    }
}
