/*
 * Tests of staying logged in. Each test sets token keys in AppApplication.sp or changes the fake
 * server's Accounts.state, then runs the code under test: RefreshTokenService through withService,
 * LogoutDialogActivity, or a tab of MainActivity. It then polls with waitFor until the stored
 * tokens or the started activity change. Five cases are covered: a refresh near expiry, an expired
 * refresh token, a refresh the server refuses, the dialog's only exit, and a refresh triggered
 * when a tab needs login.
 */
package com.zenlato.app.service

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import backend.Accounts
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.module.login.LoginActivity
import com.zenlato.app.ui.LogoutDialogActivity
import com.zenlato.app.ui.MainActivity
import com.zenlato.app.ui.MainLeftFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Staying logged in: the token service, the on-demand refresh of checkLogin, and the forced logout. */
class StayLoggedInTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val sp get() = AppApplication.sp

    /**
     * Creates the service and delivers one start command (flags 0, startId 1), then runs block.
     * The service is destroyed in finally, so a failed wait still tears it down before the block's
     * result is returned.
     */
    private fun <T> withService(block: (ServiceController<RefreshTokenService>) -> T): T {
        val service = Robolectric.buildService(RefreshTokenService::class.java).create().startCommand(0, 1)
        try {
            return block(service)
        } finally {
            service.destroy()
        }
    }

    /**
     * Peeks and does not consume the intent, so waitFor can poll it repeatedly. It gives null when
     * nothing has started.
     */
    private fun startedActivity(): String? = shadowOf(app).peekNextStartedActivity()?.component?.className

    @Test
    fun anAccessTokenNearItsExpiryIsRefreshed() {
        loginAs(1002)
        val old = sp.decodeString("access_token")!!
        // Leaves 30 s of access validity, which the test expects the service to treat as near
        // expiry.
        sp.encode("access_expire", System.currentTimeMillis() + 30_000)
        withService {
            waitFor { sp.decodeString("access_token") != old }
        }
        val fresh = sp.decodeString("access_token")!!
        // The fresh token must still resolve to user 1002, so the refresh kept the same account.
        assertEquals(1002L, Accounts.userOfToken(fresh))
        // The new expiry must lie more than an hour (3,600,000 ms) ahead.
        assertTrue(sp.decodeLong("access_expire") > System.currentTimeMillis() + 3_600_000)
        assertTrue(sp.decodeBool("login", false))
        // No activity was started, so no logout dialog appeared.
        assertNull(startedActivity())
    }

    @Test
    fun anExpiredRefreshTokenEndsTheSessionWithTheLogoutDialog() {
        loginAs(1002)
        // The refresh token expired 1 ms ago.
        sp.encode("refresh_expire", System.currentTimeMillis() - 1)
        withService {
            waitFor { startedActivity() == LogoutDialogActivity::class.java.name }
        }
        // The default of true makes a missing key fail too, so login must be stored as false.
        assertFalse(sp.decodeBool("login", true))
    }

    @Test
    fun aRefreshTheServerRefusesLogsOut() {
        loginAs(1002)
        val access = sp.decodeString("access_token")!!
        Accounts.state.tokenExpiry[sp.decodeString("refresh_token")!!] = 0L // lapsed on the server
        // Near expiry forces a refresh attempt with the refresh token the server now rejects.
        sp.encode("access_expire", System.currentTimeMillis() + 30_000)
        withService {
            waitFor { startedActivity() == LogoutDialogActivity::class.java.name }
        }
        // The tokens are cleared at some point after the dialog starts, so this is awaited rather
        // than asserted.
        waitFor { sp.decodeString("access_token") == null }
        // The server no longer accepts the old access token.
        assertNull(Accounts.userOfToken(access))
        assertEquals(0L, sp.decodeLong("user_id", 0L))
    }

    @Test
    fun theLogoutDialogLeadsOnlyToLogin() {
        val dialog = Robolectric.buildActivity(LogoutDialogActivity::class.java).setup().get()
        // Back must not close the dialog.
        dialog.onBackPressed()
        assertFalse(dialog.isFinishing)
        dialog.findViewById<TextView>(R.id.tvConfirm).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(dialog).nextStartedActivity.component!!.className)
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun aTabThatNeedsLoginRefreshesAnExpiredAccessToken() {
        loginAs(1002)
        val old = sp.decodeString("access_token")!!
        // The access token expired 1 ms ago, so opening the Mine tab must refresh it first.
        sp.encode("access_expire", System.currentTimeMillis() - 1)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // Waits past the 300 ms window in which taps are dropped.
        Thread.sleep(310)
        main.findViewById<ViewGroup>(R.id.mainTabLayout).getChildAt(MainLeftFragment.SHOW_INDEX_MINE).performClick()
        // Reaching the Mine page shows the login check passed without sending the user to login.
        waitFor { main.findViewById<ViewPager2>(R.id.mainViewPager).currentItem == MainLeftFragment.SHOW_INDEX_MINE }
        assertNotEquals(old, sp.decodeString("access_token"))
        assertEquals(1002L, Accounts.userOfToken(sp.decodeString("access_token")!!))
        // The sequence drains every started intent until null, and none may be LoginActivity.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == LoginActivity::class.java.name })
    }
}
