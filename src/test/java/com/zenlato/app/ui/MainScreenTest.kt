/*
 * Tests of MainActivity's tab bar and pages. The tests open the activity, optionally with a
 * show_index extra, tap children of mainTabLayout by index, and read the current item of
 * mainViewPager. Page content that loads from the server is awaited through waitFor. Tabs that
 * need login, tapped while logged out, must start LoginActivity and leave the page unchanged.
 */
package com.zenlato.app.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.module.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainScreenTest : AppTest() {

    /**
     * A null showIndex sends no extra, so the activity picks its default page.
     */
    private fun open(showIndex: Int? = null): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        showIndex?.let { intent.putExtra("show_index", it) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Tab indices are the child positions in mainTabLayout.
     */
    private fun MainActivity.tab(index: Int): View =
        (findViewById<ViewGroup>(R.id.mainTabLayout)).getChildAt(index)

    private fun MainActivity.mainPage(): Int = findViewById<ViewPager2>(R.id.mainViewPager).currentItem

    @Test
    fun opensOnTheVideoFeedFromTheServer() {
        val main = open()
        assertEquals(MainLeftFragment.SHOW_INDEX_MEDIA, main.mainPage())
        // The pager may not be inflated yet, so a missing adapter counts as zero items.
        waitFor { (main.findViewById<ViewPager2>(R.id.homeVideoPager)?.adapter?.itemCount ?: 0) == 4 }
    }

    @Test
    fun theStoreTabShowsTheStoreHome() {
        val main = open()
        main.tab(MainLeftFragment.SHOW_INDEX_STORE).performClick()
        assertEquals(MainLeftFragment.SHOW_INDEX_STORE, main.mainPage())
        // the four goods of the store feed, below the module header
        waitFor {
            val list = main.findViewById<View>(R.id.smartRefresh)?.let { it as ViewGroup }
                ?.let { (0 until it.childCount).map(it::getChildAt).filterIsInstance<RecyclerView>().firstOrNull() }
            (list?.adapter?.itemCount ?: 0) == 5
        }
    }

    @Test
    fun cartMineAndTheCentreButtonSendALoggedOutUserToLogin() {
        val main = open()
        // Index 2 is the centre button.
        for (index in listOf(MainLeftFragment.SHOW_INDEX_CART, MainLeftFragment.SHOW_INDEX_MINE, 2)) {
            Thread.sleep(310) // taps closer than 300 ms apart are dropped
            main.tab(index).performClick()
            // The condition holds at once, so this only passes through waitFor before the started
            // activity is read.
            waitFor { true }
            assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
            // The page stays on the video feed.
            assertEquals(MainLeftFragment.SHOW_INDEX_MEDIA, main.mainPage())
        }
    }

    @Test
    fun showIndexSelectsTheTab() {
        assertEquals(MainLeftFragment.SHOW_INDEX_STORE, open(MainLeftFragment.SHOW_INDEX_STORE).mainPage())
    }
}
