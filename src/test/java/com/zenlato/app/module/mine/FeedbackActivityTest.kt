/*
 * Checks FeedbackActivity for user 1002, whom open logs in before building the screen. A sent
 * feedback must land in Common.state with its text and one image stored under an upload/6/ path,
 * holding the picked bytes. Text of only spaces keeps the send button disabled and leaves the
 * state empty.
 */
package com.zenlato.app.module.mine

import android.widget.EditText
import android.widget.TextView
import backend.Common
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.widget.CommentPictureListView
import com.zenlato.app.lastToast
import com.zenlato.app.module.order.pickPhoto
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Feedback: text and photos, uploaded as the profile picture is. */
class FeedbackActivityTest : AppTest() {

    private fun open(): FeedbackActivity {
        loginAs(1002)
        return Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
    }

    @Test
    fun feedbackWithAPhotoIsSent() {
        val screen = open()
        // pickPhoto adds a photo named shot to the picture list and returns its bytes, which must
        // match what the backend stored for the uploaded path.
        val photo = pickPhoto(screen.findViewById<CommentPictureListView>(R.id.mFeedbackListView), "shot")
        assertEquals(1, screen.mFeedbackListView.getAdapterPictureList().size)

        screen.findViewById<EditText>(R.id.tvFeedbackContent).setText("直播间偶尔卡顿")
        // The counter shows typed characters out of 200; this text has 7.
        assertEquals("7/200", screen.findViewById<TextView>(R.id.tvFeedbackLength).text.toString())
        screen.findViewById<TextView>(R.id.btnFeedback).performClick()
        // The screen closes itself once upload and submission succeed.
        waitFor { screen.isFinishing }
        assertEquals("反馈成功", lastToast())

        val sent = Common.state.feedback.single()
        assertEquals(1002L, sent.userId)
        assertEquals("直播间偶尔卡顿", sent.text)
        assertTrue(sent.imgs.single().startsWith("upload/6/"))
        assertArrayEquals(photo, Common.state.uploads[sent.imgs.single()])
    }

    @Test
    fun anEmptyTextIsRefused() {
        val screen = open()
        // Three spaces count as empty, so the button stays disabled. performClick still reaches
        // the handler, which refuses with a toast.
        screen.findViewById<EditText>(R.id.tvFeedbackContent).setText("   ")
        val send = screen.findViewById<TextView>(R.id.btnFeedback)
        assertFalse(send.isEnabled)
        send.performClick()
        assertEquals("请先填写反馈内容", lastToast())
        assertTrue(Common.state.feedback.isEmpty())
    }
}
