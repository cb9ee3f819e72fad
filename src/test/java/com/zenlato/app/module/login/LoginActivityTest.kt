/*
 * Robolectric tests of login by SMS code and by WeChat, including binding a phone after a WeChat
 * login, checked against the backend's Accounts. The SMS flows use LoginLike, which wraps the
 * phone, code, send and login views that LoginActivity and BindPhoneActivity share. requestCode
 * types a number and reads the code the backend recorded for it. The WeChat flows build
 * WXEntryActivity from a SendAuth.Resp wrapped by weChatAnswers. Results are checked in
 * AppApplication.sp keys, the Room database, the IM login user, toasts and started activities.
 */
package com.zenlato.app.module.login

import android.widget.EditText
import android.widget.TextView
import backend.Accounts
import com.prinoza.hhw.android.R
import com.prinoza.hhw.android.wxapi.WXEntryActivity
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.lastToast
import com.zenlato.app.module.mine.weChatAnswers
import com.zenlato.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Logging in with an SMS code, with WeChat, and binding a phone after WeChat login. */
class LoginActivityTest : AppTest() {

    /**
     * Read on each call, so every check sees the current stored values.
     */
    private fun sp() = AppApplication.sp

    /** Types [phone] and asks for a code; returns the code as it arrives on that phone. */
    private fun LoginLike.requestCode(phone: String): String {
        phoneField.setText(phone)
        sendButton.performClick()
        waitFor { !sendButton.isEnabled } // the countdown runs once the code was sent
        // The !! fails the test if the backend recorded no code for the phone.
        return Accounts.lastSmsCode(phone)!!
    }

    /** The fields LoginActivity and BindPhoneActivity share. */
    private class LoginLike(val activity: android.app.Activity) {
        /**
         * Each id must exist in the wrapped layout. If findViewById returns null, the non-null
         * property fails when LoginLike is constructed.
         */
        val phoneField: EditText = activity.findViewById(R.id.etPhone)
        val codeField: EditText = activity.findViewById(R.id.etSmsCode)
        val sendButton: TextView = activity.findViewById(R.id.btnSendSmsCode)
        val loginButton: TextView = activity.findViewById(R.id.btnLogin)
    }

    /**
     * setup() runs create, start and resume.
     */
    private fun openLogin() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun logsInWithTheCodeSentToThePhone() {
        val login = openLogin()
        val screen = LoginLike(login)
        // 13900000002 is the phone of user 1002, as the asserts below check.
        val code = screen.requestCode("13900000002")
        screen.codeField.setText(code)
        // Ticks the privacy box, without which the login is refused with a toast (see
        // loginWaitsForThePrivacyBox).
        login.findViewById<android.view.View>(R.id.ivCheckPrivacy).performClick()
        assertTrue(screen.loginButton.isEnabled)
        screen.loginButton.performClick()
        waitFor { login.isFinishing }

        // The stored token must map back to user 1002 in the backend.
        assertEquals(1002L, Accounts.userOfToken(sp().decodeString("access_token")!!))
        assertEquals(1002L, sp().decodeLong("user_id"))
        assertEquals("13900000002", sp().decodeString("mobile"))
        // The login syncs user 1002's liked video 4001 and followed user 1001 into Room. onIo runs
        // the DAO query off the main thread.
        assertEquals(listOf(4001L), onIo { AppApplication.roomClient.videoDao.queryVodIdList()!!.map { it.vodId } })
        assertEquals(listOf(1001L), onIo { AppApplication.roomClient.userDao.queryAllFollowUsers().map { it.userId } })
        // The app also signs in to IM as im_1002.
        waitFor { V2TIMManager.getInstance().loginUser == "im_1002" }
    }

    @Test
    fun aWrongCodeIsRefusedAndNothingIsStored() {
        val login = openLogin()
        val screen = LoginLike(login)
        val code = screen.requestCode("13900000002")
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        screen.codeField.setText(if (code == "000000") "111111" else "000000")
        login.findViewById<android.view.View>(R.id.ivCheckPrivacy).performClick()
        screen.loginButton.performClick()
        waitFor { lastToast() == "验证码错误" }
        assertFalse(login.isFinishing)
        assertNull(sp().decodeString("access_token"))
        // The login flag defaults to false, and stays false after a refused code.
        assertFalse(sp().decodeBool("login", false))
    }

    @Test
    fun anInvalidNumberGetsNoCode() {
        val screen = LoginLike(openLogin())
        // A 7-digit number is refused with a toast. The send button stays enabled, and no code is
        // recorded for the number.
        screen.phoneField.setText("1390000")
        screen.sendButton.performClick()
        assertEquals("无效的手机号码", lastToast())
        assertTrue(screen.sendButton.isEnabled)
        assertNull(Accounts.lastSmsCode("1390000"))
    }

    @Test
    fun loginWaitsForThePrivacyBox() {
        val login = openLogin()
        val screen = LoginLike(login)
        screen.codeField.setText(screen.requestCode("13900000002"))
        screen.loginButton.performClick()
        // The code is right but the privacy box is unticked, so no token is stored.
        assertEquals("您需要同意 用户注册协议 和 隐私政策", lastToast())
        assertNull(sp().decodeString("access_token"))
    }

    @Test
    fun weChatLoginWithoutWeChatInstalledSaysSo() {
        val login = openLogin()
        login.findViewById<android.view.View>(R.id.ivCheckPrivacy).performClick()
        // Calls the WeChat login handler directly, with the login button as its view argument. The
        // test device has no WeChat installed.
        login.loginByWx(login.findViewById(R.id.btnLogin))
        assertEquals(login.getString(R.string.str_wx_not_exist), lastToast())
        assertFalse(login.isFinishing)
    }

    /** WeChat answers the app's auth request; a WeChat user without a phone goes on to bind one. */
    private fun weChatSignsIn(wechatBindId: Long): WXEntryActivity {
        // The response as WeChat would return it. Accounts.wechatCode gives the code that the
        // backend resolves to that WeChat bind id.
        val resp = SendAuth.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_OK
            code = Accounts.wechatCode(wechatBindId)
            state = "STATE_LOGIN"
        }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(resp)).setup().get()
        // The entry activity finishes once it has handled the response.
        waitFor { entry.isFinishing }
        return entry
    }

    @Test
    fun weChatLoginOfAUserWithoutAPhoneGoesOnToBindOne() {
        // WeChat bind id 7001 belongs to a user without a mobile number, so the app goes on to
        // BindPhoneActivity.
        val entry = weChatSignsIn(7001)
        assertEquals(BindPhoneActivity::class.java.name, shadowOf(entry).nextStartedActivity.component!!.className)
        val user = Accounts.state.users.values.single { it.wechatBindId == 7001L }
        assertNull(user.mobile)
        assertEquals(user.id, Accounts.userOfToken(sp().decodeString("access_token")!!))
        assertEquals("7001", sp().decodeString("vx_id"))
        assertEquals("微信用户小禾", sp().decodeString("wx_nickname"))
    }

    @Test
    fun aCancelledWeChatSignInCallsNoServer() {
        // A cancelled response finishes the entry activity at once, with no wait, no next activity
        // and no stored token.
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; state = "STATE_LOGIN" }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(resp)).setup().get()
        assertTrue(entry.isFinishing)
        assertNull(shadowOf(entry).nextStartedActivity)
        assertNull(sp().decodeString("access_token"))
    }

    @Test
    fun bindingAPhoneAfterWeChatLoginJoinsTheTwoAndOpensTheMainScreen() {
        // LoginActivity is opened first so that it is running when binding succeeds, and can react
        // by opening the main screen.
        val login = openLogin()
        weChatSignsIn(7001)
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        val screen = LoginLike(bind)
        // Binds the phone of existing user 1002, so WeChat id 7001 moves onto user 1002.
        screen.codeField.setText(screen.requestCode("13900000002"))
        screen.loginButton.performClick()
        waitFor { bind.isFinishing }

        val user = Accounts.user(1002)
        assertEquals(7001L, user.wechatBindId)
        // No other user keeps bind id 7001 after the merge.
        assertTrue(Accounts.state.users.values.none { it.wechatBindId == 7001L && it.id != 1002L })
        assertEquals(1002L, Accounts.userOfToken(sp().decodeString("access_token")!!))
        // LoginActivity hears bind_phone_code and opens the main screen
        waitFor { login.isFinishing }
        val main = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // show_index 0 opens the main screen on its first tab. The default of -1 makes a missing
        // extra fail.
        assertEquals(0, main.getIntExtra("show_index", -1))
    }
}
