/*
 * Robolectric tests that open PlayVideoActivity by the video_id extra and check it against the
 * backend. A playable video gets a PlayVideoFragment tagged "video", showing its description,
 * author, comment count and like count, and tapping like changes Accounts.state. A taken-down
 * video shows the lost layout with its reason and adds no fragment.
 */
package com.zenlato.app.module.media.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Accounts
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.module.media.ui.fragment.PlayVideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Watching one video by its id. */
class PlayVideoActivityTest : AppTest() {

    /**
     * The id is passed as a Long extra named video_id.
     */
    private fun open(vodId: Long): PlayVideoActivity =
        Robolectric.buildActivity(PlayVideoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity::class.java).putExtra("video_id", vodId)).setup().get()

    @Test
    fun aVideoOpensByIdAndCanBeUnliked() {
        loginAs(1002) // likes 4001
        val play = open(4001)
        // The page is found by its tag "video" once its view exists.
        waitFor { play.supportFragmentManager.findFragmentByTag("video")?.view != null }
        val page = play.supportFragmentManager.findFragmentByTag("video") as PlayVideoFragment
        val view = page.requireView()
        assertEquals("秋冬口红试色", view.findViewById<TextView>(R.id.tvVideoDescription).text.toString())
        assertEquals("小鹿主播", view.findViewById<TextView>(R.id.tvVideoAuthorName).text.toString())
        assertEquals("2", view.findViewById<TextView>(R.id.tvVideoComment).text.toString())
        val like = view.findViewById<TextView>(R.id.tvVideoLike)
        // The like count of 2 includes user 1002's own like, so tapping it unlikes and the count
        // drops to 1.
        assertEquals("2", like.text.toString())
        like.performClick()
        waitFor { like.text.toString() == "1" }
        // The unlike also reaches the backend: the (user, video) pair leaves likedVideos.
        assertFalse((1002L to 4001L) in Accounts.state.likedVideos)
    }

    @Test
    fun aTakenDownVideoShowsWhyInsteadOfPlaying() {
        val play = open(4005)
        waitFor { play.findViewById<View>(R.id.ivVideoLostLayout).visibility == View.VISIBLE }
        assertEquals("视频被下架", play.findViewById<TextView>(R.id.tvPlayError).text.toString())
        // No player page is added for video 4005.
        assertEquals(null, play.supportFragmentManager.findFragmentByTag("video"))
    }
}
