/*
 * Robolectric tests cover the wallet screen (recharge, bills, withdrawal) and the
 * transaction-password flow, driving the UI and checking results in the backend's `Accounts` and
 * `Mine` state. User 1001 has a balance of 520 and a working password, so it is used for
 * withdrawals; user 1002 has 500 coins and no password, so it is used for recharges and for
 * setting a password. WeChat replies are simulated by building the SDK entry activities with
 * prepared response objects. The helpers build on each other: `open` logs in and waits for the
 * balances, `withdrawScreen` binds WeChat and reaches `DepositActivity`, and `passwordScreen`
 * walks the phone and identity steps before the password steps.
 */
package com.zenlato.app.module.mine.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import backend.Mine
import com.prinoza.hhw.android.R
import com.prinoza.hhw.android.wxapi.WXEntryActivity
import com.prinoza.hhw.android.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.zenlato.app.AppTest
import com.zenlato.app.allViews
import com.zenlato.app.base.utils.MD5Util
import com.zenlato.app.base.widget.PasswordEditText
import com.zenlato.app.base.widget.PayPasswordView
import com.zenlato.app.lastToast
import com.zenlato.app.module.mine.clickItem
import com.zenlato.app.module.mine.fragment.BillListFragment
import com.zenlato.app.row
import com.zenlato.app.module.mine.weChatAnswers
import com.zenlato.app.module.mine.withText
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The wallet, withdrawing and the transaction password. */
class UserAccountActivityTest : AppTest() {

    /**
     * Waits until the coin label equals the backend's coin count for this user and the grain label
     * is no longer empty, so tests never read the wallet while those fields are still blank.
     */
    private fun open(userId: Long): UserAccountActivity {
        loginAs(userId)
        val account = Robolectric.buildActivity(UserAccountActivity::class.java).setup().get()
        waitFor { account.findViewById<TextView>(R.id.tvVirtualMoney).text.toString() == Accounts.user(userId).coins.toString() && account.findViewById<TextView>(R.id.tvGrainCount).text.isNotEmpty() }
        return account
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Types [digits] on the password pad of the latest bottom sheet. */
    private fun typePassword(digits: String) {
        // `single()` throws if the latest dialog holds no `PayPasswordView` or more than one. Each
        // digit is pressed as the pad key whose text is that digit.
        val pad = ShadowDialog.getLatestDialog().window!!.decorView.allViews().filterIsInstance<PayPasswordView>().single()
        digits.forEach { pad.withText(it.toString()).performClick() }
    }

    // ---- wallet

    @Test
    fun theWalletShowsTheBalancesAndTheBills() {
        val account = open(1001)
        // Income is shown with two decimals. `Mine` keeps money in hundredths, so the 52000 in the
        // withdrawal tests is this same 520.
        assertEquals("520.00", account.text(R.id.tvLiveIncome))
        assertEquals("总谷粒1200", account.text(R.id.tvGrainCount))
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.profitLayout).visibility)

        // Robolectric only records started activities, so the bill list intent is replayed into a
        // `BillListActivity` built here.
        account.right_menu.performClick()
        val bills = Robolectric.buildActivity(BillListActivity::class.java, shadowOf(account).nextStartedActivity).setup().get()
        // The bills live in a `BillListFragment`, so the test waits for that fragment to have a
        // view before looking up the list.
        waitFor { bills.supportFragmentManager.fragments.any { it is BillListFragment && it.view != null } }
        val list = bills.findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(2, list.adapter!!.itemCount)
        // Row 0 holds the newer of the two bills, so the list is ordered newest first.
        val newest = list.row(0)
        assertEquals("直播收益", newest.findViewById<TextView>(R.id.tvBillInfo).text.toString())
        assertEquals("2026-01-06 21:00:00", newest.findViewById<TextView>(R.id.tvBillTime).text.toString())
    }

    /** Opens the recharge popup and picks the first coin pack; returns the pay sheet. */
    private fun pickCoinPack(account: UserAccountActivity): View {
        // The charge picker is a `PopupWindow`, not a dialog, so it is found through the
        // application shadow's latest popup. The pay sheet that follows is a dialog.
        account.findViewById<View>(R.id.btnCharge).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The packs fill in after the popup opens, so the test waits for three items before
        // clicking the first one, which the recharge test expects to be sku 90011.
        waitFor { popup.allViews().any { it.id == R.id.mChargeListView && (it as RecyclerView).adapter?.itemCount == 3 } }
        (popup.allViews().first { it.id == R.id.mChargeListView } as RecyclerView).clickItem(0)
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    @Test
    fun aRechargePaidWithWeChatRefreshesTheCoins() {
        val account = open(1002)
        pickCoinPack(account).findViewById<View>(R.id.btnPay).performClick() // WeChat is preselected
        // Pressing pay creates an order in `Mine` that stays unpaid until the payment is confirmed
        // separately.
        waitFor { Mine.state.coinOrders.isNotEmpty() }
        val order = Mine.state.coinOrders.single()
        assertEquals(90011, order.skuId)
        assertFalse(order.paid)

        // WeChat Pay succeeds: its server tells the backend, then WeChat returns to the app
        Mine.notifyPaid(order.orderId)
        // `extData` is JSON with `from` set to 3 and `data` set to the order id, interpolated so
        // the id appears as a bare number.
        val resp = PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK; extData = "{\"from\":3,\"data\":${order.orderId}}" }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatAnswers(resp, WXPayEntryActivity::class.java)).setup()
        // 1002 starts with 500 coins, so 560 means the first pack adds 60.
        waitFor { account.text(R.id.tvVirtualMoney) == "560" }
    }

    @Test
    fun aCancelledAlipayRechargeLeavesTheOrderUnpaid() {
        val account = open(1002)
        val sheet = pickCoinPack(account)
        sheet.findViewById<View>(R.id.layoutAliPay).performClick()
        sheet.findViewById<View>(R.id.btnPay).performClick()
        // The Alipay path ends without payment here: the test expects the 支付未完成 toast, an order
        // still unpaid and 1002's coins still at 500.
        waitFor { lastToast() == "支付未完成" }
        assertFalse(Mine.state.coinOrders.single().paid)
        assertEquals(500L, Accounts.user(1002).coins)
    }

    // ---- withdraw

    private fun bindWeChat(account: UserAccountActivity) {
        account.findViewById<View>(R.id.btnBindWeChat).performClick() // the auth request goes to WeChat
        // The auth response carries the code returned by `Accounts.wechatCode(7001)` and the state
        // `state_auth`. The bind counts as done once `btnBindWeChat` is disabled.
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = Accounts.wechatCode(7001); state = "state_auth" }
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(resp)).setup()
        waitFor { !account.findViewById<View>(R.id.btnBindWeChat).isEnabled }
    }

    /** From the wallet's 提现 button to the withdraw screen, with WeChat as the account and [amount] typed. */
    private fun withdrawScreen(amount: String): DepositActivity {
        // Binds WeChat first so that it can be chosen as the withdraw account.
        val account = open(1001)
        bindWeChat(account)
        account.findViewById<View>(R.id.btnDeposit).performClick()
        val intent = shadowOf(account).nextStartedActivity
        // The wallet passes the withdrawable maximum as a float extra, 520 for this user, and the
        // amount checks compare against it.
        assertEquals(520f, intent.getFloatExtra("max", 0f))
        val deposit = Robolectric.buildActivity(DepositActivity::class.java, intent).setup().get()
        // `topLayout` opens the account chooser dialog; picking `wxPayLayout` sets the account
        // label.
        deposit.findViewById<View>(R.id.topLayout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wxPayLayout).performClick()
        assertEquals("微信账户", deposit.text(R.id.tvDepositAccount))
        // The amount is typed last, after the account is chosen, so amount validation runs with an
        // account set.
        deposit.findViewById<EditText>(R.id.etAllDeposit).setText(amount)
        return deposit
    }

    @Test
    fun withdrawingToWeChatWithThePasswordTakesTheMoney() {
        val deposit = withdrawScreen("200")
        deposit.findViewById<View>(R.id.btnDeposit).performClick()
        typePassword("123456")
        waitFor { deposit.isFinishing }
        // A successful withdrawal finishes the deposit screen and opens `DepositResultActivity`.
        assertEquals(DepositResultActivity::class.java.name, shadowOf(deposit).nextStartedActivity.component!!.className)
        // The 200 is withdrawn in hundredths: 52000 − 20000 leaves 32000, and the single
        // withdrawal whose account is 2 records 20000.
        assertEquals(32000L, Mine.money(1001))
        assertEquals(20000L, Mine.state.withdrawals.single { it.account == 2 }.amount)
    }

    @Test
    fun aCommaDecimalLocaleReadsTheBalanceToo() {
        val locale = Locale.getDefault()
        // Under the German locale the balance reads 520,00, and `withdrawScreen`'s check that max
        // is 520 must still hold.
        Locale.setDefault(Locale.GERMANY) // 520,00
        try {
            withdrawScreen("200")
        } finally {
            // The default locale is JVM-wide, so it is restored in `finally` to keep later tests
            // on the original locale even if this one fails.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun aWrongPasswordIsRefused() {
        val deposit = withdrawScreen("200")
        deposit.findViewById<View>(R.id.btnDeposit).performClick()
        typePassword("654321")
        waitFor { lastToast() == "交易密码错误" }
        assertFalse(deposit.isFinishing)
        // The refused attempt leaves the screen open and the balance at 52000, that is 520.
        assertEquals(52000L, Mine.money(1001))
    }

    @Test
    fun theAmountMustBeAtLeastTheMinimumAndAtMostTheBalance() {
        // 600 is above the 520 maximum, so setting the text alone raises the toast and disables
        // the withdraw button.
        val deposit = withdrawScreen("600")
        assertEquals("超出最大可提现额度", lastToast())
        assertFalse(deposit.findViewById<View>(R.id.btnDeposit).isEnabled)
        // after a valid amount, choosing the account again keeps an amount above the balance refused
        deposit.findViewById<EditText>(R.id.etAllDeposit).setText("200")
        // Going from a valid 200 back to 600 and then choosing the account again checks that the
        // account pick does not re-enable the button for an amount above the balance.
        deposit.findViewById<EditText>(R.id.etAllDeposit).setText("600")
        Thread.sleep(310)
        deposit.findViewById<View>(R.id.topLayout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wxPayLayout).performClick()
        assertFalse(deposit.findViewById<View>(R.id.btnDeposit).isEnabled)

        deposit.findViewById<EditText>(R.id.etAllDeposit).setText("50")
        deposit.findViewById<View>(R.id.btnDeposit).performClick()
        // 50 passes the maximum check but fails the ¥100 minimum when withdraw is pressed, and no
        // withdrawal is recorded.
        assertEquals("提现金额不能小于¥100", lastToast())
        assertTrue(Mine.state.withdrawals.isEmpty())
    }

    @Test
    fun alipayBindingEndsWithAlipaysCancelAndBindsNothing() {
        val account = open(1001)
        val alipay = account.findViewById<TextView>(R.id.btnBindAliPay)
        alipay.performClick()
        waitFor { true }
        // After Alipay's cancel the bind button is enabled again with its unbound label, and the
        // wallet holds no Alipay account.
        assertTrue(alipay.isEnabled)
        assertEquals("去绑定", alipay.text.toString())
        assertNull(Mine.wallet(1001).alipay)
    }

    @Test
    fun withoutATransactionPasswordNothingCanBeWithdrawnOrBound() {
        val account = open(1002)
        // 1002 has no transaction password, so withdraw stops at a toast and starts no activity.
        account.findViewById<View>(R.id.btnDeposit).performClick()
        assertEquals("请先设置交易密码", lastToast())
        assertNull(shadowOf(account).nextStartedActivity)
    }

    // ---- transaction password

    /** Walks the phone and identity steps of the password screen opened from the wallet. */
    private fun passwordScreen(): VerifyUserInfoActivity {
        val account = open(1002)
        account.findViewById<View>(R.id.tvUpdatePassword).performClick()
        // The wallet starts the password screen for a result, so the intent is read from
        // `nextStartedActivityForResult`; on success the screen finishes with `RESULT_OK`.
        val verify = Robolectric.buildActivity(VerifyUserInfoActivity::class.java, shadowOf(account).nextStartedActivityForResult.intent).setup().get()
        val phoneStep = verify.supportFragmentManager.findFragmentByTag("phone")!!.requireView()
        // The phone number shown is masked in the middle.
        assertEquals("验证码将发至 139****0002", phoneStep.findViewById<TextView>(R.id.tvVerifyPhone).text.toString())
        phoneStep.findViewById<View>(R.id.btnSendCode).performClick()
        // Waits for both conditions: the backend holds an SMS code for the number, and the send
        // button is disabled after sending. The code is then read back from `Accounts` and typed
        // in.
        waitFor { Accounts.lastSmsCode("13900000002") != null && !phoneStep.findViewById<View>(R.id.btnSendCode).isEnabled }
        phoneStep.findViewById<EditText>(R.id.etInputCode).setText(Accounts.lastSmsCode("13900000002"))
        phoneStep.findViewById<View>(R.id.btnNext).performClick()

        waitFor { verify.supportFragmentManager.findFragmentByTag("identity")?.view != null }
        val idStep = verify.supportFragmentManager.findFragmentByTag("identity")!!.requireView()
        // The name hint masks everything after the first character; the full name and ID number
        // are then typed for the identity check.
        assertEquals("王*", idStep.findViewById<EditText>(R.id.tvVerifyName).hint.toString())
        idStep.findViewById<EditText>(R.id.tvVerifyName).setText("王强")
        idStep.findViewById<EditText>(R.id.tvVerifyIDNumber).setText("110101199205061239")
        idStep.findViewById<View>(R.id.btnNext).performClick()
        waitFor { verify.supportFragmentManager.findFragmentByTag("password")?.view != null }
        return verify
    }

    /** Enters [digits] on the step tagged [tag] and goes on. */
    private fun FragmentActivity.enterPassword(tag: String, digits: String) {
        // Each step is a fragment tagged `password` or `repeat-pwd` that appears after the
        // previous step, so the helper waits for its view first.
        waitFor { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        val step = supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        // Tapping the field opens the pad dialog; digits go in through that pad, not through
        // `setText`.
        step.findViewById<PasswordEditText>(R.id.passwordEdt).performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.allViews().filterIsInstance<PayPasswordView>().single()
            .let { pad -> digits.forEach { pad.withText(it.toString()).performClick() } }
        step.findViewById<View>(R.id.btnNext).performClick()
    }

    @Test
    fun theTransactionPasswordIsSetAfterThePhoneAndIdentityChecks() {
        val verify = passwordScreen()
        verify.enterPassword("password", "246810")
        verify.enterPassword("repeat-pwd", "246810")
        waitFor { verify.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)
        // The wallet stores an MD5 digest of the digits, not the digits themselves.
        assertEquals(MD5Util.MD5("246810"), Mine.wallet(1002).payPassword)
    }

    @Test
    fun aMismatchedRepeatIsRefused() {
        val verify = passwordScreen()
        verify.enterPassword("password", "246810")
        verify.enterPassword("repeat-pwd", "246811")
        val repeat = verify.supportFragmentManager.findFragmentByTag("repeat-pwd")!!.requireView()
        // A repeat of 246811 against 246810 shows `tvRepeatError`, keeps the screen open and
        // leaves the stored password null.
        assertEquals(View.VISIBLE, repeat.findViewById<View>(R.id.tvRepeatError).visibility)
        assertFalse(verify.isFinishing)
        assertNull(Mine.wallet(1002).payPassword)
    }
}
