/*
 * Robolectric tests drive the about screen as user 1002, tapping its entries by label to check for
 * an update, open the legal pages and open the device permission list. Each test first stages what
 * the screen reads: a newer `Common.state.edition`, stored agreement URLs or granted permissions.
 * It then checks the update dialog, the requests queued on the `DownloadManager` shadow and the
 * intents the screen starts.
 */
package com.zenlato.app.module.mine.ui

import android.app.DownloadManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Common
import backend.Edition
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.lastToast
import com.zenlato.app.row
import com.zenlato.app.module.mine.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** About, the update check and the legal pages. */
class AboutAppActivityTest : AppTest() {

    /**
     * Logs in before building, so the activity is created with a session; `setup()` takes it
     * through create, start and resume.
     */
    private fun open(): AboutAppActivity {
        loginAs(1002)
        return Robolectric.buildActivity(AboutAppActivity::class.java).setup().get()
    }

    private fun updateDialog(): android.app.Dialog {
        // Waits until the latest dialog holds `btnUpdate` rather than taking whatever dialog is
        // current, because the update dialog may only appear after the check completes.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnUpdate) != null }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Finds the clickable entry inside `abstractContent` by its visible text, so tests tap rows by
     * label instead of by id.
     */
    private fun AboutAppActivity.tap(text: String) = findViewById<View>(R.id.abstractContent).withText(text).performClick()

    @Test
    fun theCurrentEditionNeedsNoUpdate() {
        val about = open()
        about.tap("检查更新")
        // With no newer edition staged, the check is expected to end in the up-to-date toast.
        waitFor { lastToast() == "当前已是最新版本" }
    }

    @Test
    fun aNewerEditionOffersTheUpdateAndHandsTheDownloadToTheDownloadManager() {
        // Compared with the forced case below, three arguments differ: the second and fourth (70
        // and 60 here, 80 and 80 there) and the last (0 here, 1 there). This combination leaves
        // the delay button visible.
        Common.state.edition = Edition("修复了一些问题", 70, "http://127.0.0.1:18080/download/app-2.0.0.apk", 60, "2.0.0", 0, 0)
        // Storage write permission is granted before the tap, so pressing `btnUpdate` is expected
        // to queue the download directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        val about = open()
        about.tap("检查更新")
        val dialog = updateDialog()
        // The version name gains a V prefix, so 2.0.0 is shown as V2.0.0.
        assertEquals("V2.0.0", dialog.findViewById<TextView>(R.id.tvVersionName).text.toString())
        assertEquals("修复了一些问题", dialog.findViewById<TextView>(R.id.tvUpdateContent).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btnUpdateDelay).visibility)

        dialog.findViewById<View>(R.id.btnUpdate).performClick()
        val downloads = shadowOf(about.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // The download is handed to the system `DownloadManager`, so the test counts the requests
        // queued on its shadow instead of watching the network.
        waitFor { downloads.requestCount == 1 }
        assertEquals("http://127.0.0.1:18080/download/app-2.0.0.apk", shadowOf(downloads.getRequest(0)).uri.toString())
        // Starting the download also stores a nonzero `last_update_time` in the app's key-value
        // store.
        assertTrue(AppApplication.sp.decodeLong("last_update_time", 0L) > 0)
    }

    @Test
    fun aForcedUpdateCannotBePutOff() {
        Common.state.edition = Edition("必须更新", 80, "http://127.0.0.1:18080/download/app-3.0.0.apk", 80, "3.0.0", 0, 1)
        open().tap("检查更新")
        val dialog = updateDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btnUpdateDelay).visibility)
        // A forced update also makes the dialog non-cancelable, besides hiding the delay button.
        assertTrue(!shadowOf(dialog).isCancelable)
    }

    @Test
    fun theLegalPagesAndPermissionsOpen() {
        // Both agreement URLs are read from stored preferences, so they are written before the
        // taps.
        AppApplication.sp.encode("privacy_agreement_url", "http://127.0.0.1:18080/legal/privacy.html")
        AppApplication.sp.encode("user_agreement_url", "http://127.0.0.1:18080/legal/user.html")
        val about = open()
        about.tap("隐私政策")
        // `nextStartedActivity` consumes the intent it returns, so each call yields the next
        // started activity in order.
        shadowOf(about).nextStartedActivity.let {
            assertEquals(WebActivity::class.java.name, it.component!!.className)
            assertEquals("http://127.0.0.1:18080/legal/privacy.html", it.getStringExtra("url"))
        }
        about.tap("用户注册协议")
        val page = shadowOf(about).nextStartedActivity
        assertEquals("http://127.0.0.1:18080/legal/user.html", page.getStringExtra("url"))
        // a link on the page's own host stays in the page; another host's goes to the browser
        val web = Robolectric.buildActivity(WebActivity::class.java, page).setup().get()
        val view = web.findViewById<android.webkit.WebView>(R.id.webView)
        val client = shadowOf(view).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:18080/legal/privacy.html"))
        assertTrue(client.shouldOverrideUrlLoading(view, "https://elsewhere.example/page.html"))
        assertEquals("https://elsewhere.example/page.html", shadowOf(web).nextStartedActivity.dataString)

        // Only `CAMERA` is granted, so the four-row list can show 已开启 for a granted entry and 去设置
        // for the others.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA")
        about.tap("系统权限管理")
        val permissions = Robolectric.buildActivity(DevicePermissionActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        val list = permissions.findViewById<RecyclerView>(R.id.permissionListView)
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals("已开启", list.row(0).findViewById<TextView>(R.id.tvPermissionState).text.toString())
        assertEquals("去设置", list.row(1).findViewById<TextView>(R.id.tvPermissionState).text.toString())
    }
}
