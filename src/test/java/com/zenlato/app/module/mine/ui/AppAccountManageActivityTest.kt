/*
 * Tests AppAccountManageActivity for binding WeChat and for deleting the account. Binding taps the
 * row, then weChatAnswers delivers an OK auth response carrying a code from
 * Accounts.wechatCode(7002), and WXEntryActivity is built from the intent it returns.
 * deleteAccount walks DeleteAccountActivity through its tip, agreement and phone confirmation
 * steps and returns the intent it starts. Each deletion test builds DeleteAccountResultActivity
 * from that intent to check success for 1002 and refusal for shop owner 1001.
 */
package com.zenlato.app.module.mine.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Accounts
import com.prinoza.hhw.android.R
import com.prinoza.hhw.android.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.lastToast
import com.zenlato.app.module.mine.fragment.DeleteAccountResultActivity
import com.zenlato.app.module.mine.weChatAnswers
import com.zenlato.app.module.mine.withText
import com.zenlato.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Account management: binding WeChat and deleting the account. */
class AppAccountManageActivityTest : AppTest() {

    private fun open() = Robolectric.buildActivity(AppAccountManageActivity::class.java).setup().get()

    @Test
    fun bindingWeChatShowsTheWeChatName() {
        loginAs(1002)
        val manage = open()
        val wechat = manage.findViewById<TextView>(R.id.tvWechat)
        assertEquals("未绑定", wechat.text.toString())
        assertEquals("13900000002", manage.findViewById<TextView>(R.id.tvPhoneNumber).text.toString())
        manage.findViewById<View>(R.id.layoutBindWeChat).performClick() // the auth request goes to WeChat

        // The response's state is state_auth and its code comes from Accounts.wechatCode(7002).
        // After WXEntryActivity handles it, id 7002 is expected on the user and under vx_id.
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = Accounts.wechatCode(7002); state = "state_auth" }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(resp)).setup().get()
        // The entry screen finishes once it has handled the answer, and the manage screen's label
        // switches to the bound account's name.
        waitFor { entry.isFinishing && wechat.text.toString() == "阿强的微信" }
        assertEquals(7002L, Accounts.user(1002).wechatBindId)
        assertEquals("7002", AppApplication.sp.decodeString("vx_id"))
    }

    /** From the settings row through the three steps, confirming with [phone]; returns the result intent. */
    private fun deleteAccount(phone: String): Intent {
        val manage = open()
        // The row is found by its visible label inside abstractContent, and tapping it starts
        // DeleteAccountActivity.
        manage.findViewById<View>(R.id.abstractContent).withText("注销账号").performClick()
        val delete = Robolectric.buildActivity(DeleteAccountActivity::class.java, shadowOf(manage).nextStartedActivity).setup().get()
        val next = delete.findViewById<TextView>(R.id.btnDeleteAccount)
        // The steps are fragments tagged tip and confirm, and each is waited for until its view
        // exists.
        waitFor { delete.supportFragmentManager.findFragmentByTag("tip")?.view != null }
        assertEquals("注销提醒", delete.supportFragmentManager.findFragmentByTag("tip")!!.requireView().findViewById<TextView>(R.id.tvStepTitle).text.toString())

        next.performClick()
        // Next is refused with a toast until the agreement is ticked.
        assertEquals("请先用户注销协议", lastToast())
        delete.findViewById<View>(R.id.ivCheckPrivacy).performClick()
        Thread.sleep(310) // taps closer than 300 ms apart are dropped
        // Two more taps bring the flow to the confirm step, where the button text changes and the
        // confirm fragment appears.
        next.performClick()
        Thread.sleep(310)
        next.performClick()
        assertEquals("确认", next.text.toString())
        waitFor { delete.supportFragmentManager.findFragmentByTag("confirm")?.view != null }
        val phoneField = delete.supportFragmentManager.findFragmentByTag("confirm")!!.requireView().findViewById<EditText>(R.id.etConfirmPhone)

        // A number other than the account's phone is refused with a toast and the screen stays
        // open; only the right phone lets it finish.
        phoneField.setText("13900000009")
        Thread.sleep(310)
        next.performClick()
        assertEquals("验证信息错误", lastToast())
        phoneField.setText(phone)
        Thread.sleep(310)
        next.performClick()
        waitFor { delete.isFinishing }
        return shadowOf(delete).nextStartedActivity
    }

    @Test
    fun deletingTheAccountRemovesItAndLogsOut() {
        loginAs(1002)
        val result = Robolectric.buildActivity(DeleteAccountResultActivity::class.java, deleteAccount("13900000002")).setup().get()
        assertEquals("账号已注销", result.findViewById<TextView>(R.id.tvResultTitle).text.toString())
        // Success removes user 1002 from the backend, and Done returns to MainActivity with the
        // stored access token gone.
        assertNull(Accounts.state.users[1002L])

        result.findViewById<View>(R.id.btnResultDone).performClick()
        waitFor { result.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
        assertNull(AppApplication.sp.decodeString("access_token"))
    }

    @Test
    fun anAccountWithAShopIsNotDeleted() {
        loginAs(1001)
        // User 1001 has a shop, so deletion fails with the shop message, the user stays, Done
        // starts nothing and the token is kept.
        val result = Robolectric.buildActivity(DeleteAccountResultActivity::class.java, deleteAccount("13900000001")).setup().get()
        assertEquals("注销失败", result.findViewById<TextView>(R.id.tvResultTitle).text.toString())
        assertEquals("您的店铺尚未关闭，请先关闭店铺", result.findViewById<TextView>(R.id.tvResultDesc).text.toString())
        assertNotNull(Accounts.state.users[1001L])
        result.findViewById<View>(R.id.btnResultDone).performClick()
        assertNull(shadowOf(result).nextStartedActivity)
        assertFalse(AppApplication.sp.decodeString("access_token").isNullOrEmpty())
    }
}
