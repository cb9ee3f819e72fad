package com.zenlato.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.zenlato.app.ui.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The start (README): the backend stand-in, then the application and the launcher activity as the
 * manifest names them, then what the screen shows. Not part of `mvn test`; run it with
 * `mvn test -Dtest=StartApp`.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        println("backend stand-in answering on ${Backend.BASE}")
        println("launching ${SplashActivity::class.java.name}")
        // setup takes the activity through create, start, resume and visible.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The condition always holds, so this runs the main looper once, for 50 ms. The 3000 ms is
        // only the limit.
        waitFor(3_000) { true }
        println("the screen shows:")
        show(splash.window.decorView, "  ")
    }

    private fun show(view: View, indent: String) {
        // Views that are not visible are skipped with all their children. Children print at the
        // same indent, so the output is a flat list.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("$indent${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), indent)
    }
}
