/*
 * Shows the account screen and keeps it in step with the server. Account info loads once in
 * onCreate and again on each recharge_withdrawal_code event, and it is written into views that are
 * looked up on first use. setPassword and mUserInfo are the shared state: loadUserAccountInfo sets
 * both, a successful return from the password screen or a binding callback updates them, and the
 * click handlers read them. Withdrawal and both bind buttons stop with a toast until setPassword
 * is true. The recharge popup pages its goods six per page.
 */
package com.zenlato.app.module.mine.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.alipay.sdk.app.OpenAuthTask
import com.zenlato.app.base.bean.mine.UserAccountInfo
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.showPopupWindow
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.module.media.utils.AgreementUtils
import com.zenlato.app.module.mine.UserViewModel
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.text.NumberFormat

/**
 * 账户管理页面：余额、收益、提现、充值与第三方账户绑定
 */
class UserAccountActivity : AbstractActivity() {

    private val userViewModel: UserViewModel by viewModels()

    private var mUserInfo: UserAccountInfo? = null
    /**
     * Starts false, so any tap on withdraw or bind before the account info loads shows the toast.
     * It becomes true when the server reports isSetTranPwd == 1 or when the password screen
     * returns RESULT_OK.
     */
    private var setPassword = false

    override fun getLayout(): Int = R.layout.activity_user_account

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MMKV's decodeLong returns 0 for an absent key, so the profit section shows only for a
        // stored positive value. Null comes only when defaultMMKV itself is null.
        val room = defaultMMKV?.decodeLong("room")
        if (room != null && room > 0) {
            profitLayout.visibility = View.VISIBLE
        } else {
            profitLayout.visibility = View.GONE
        }
        toolbarTitle.text = "账户管理"
        right_menu.visibility = View.VISIBLE
        right_menu.text = "账单"
        right_menu.setTextColor(Color.parseColor("#2F3635"))
        right_menu.singleClick {
            startActivity(Intent(this, BillListActivity::class.java))
        }
        findViewById<TextView>(R.id.btnCharge).singleClick { charge() }
        findViewById<TextView>(R.id.tvUpdatePassword).singleClick {
            // onActivityResult uses this request code to recognise the result; only RESULT_OK with
            // it marks the password as set.
            startActivityForResult(
                Intent(this, VerifyUserInfoActivity::class.java),
                REQUEST_SET_PWD
            )
        }
        btnDeposit.singleClick {
            if (!setPassword) {
                showToast(getString(R.string.please_setting_transaction_code))//请先设置交易密码
                return@singleClick
            }
            // Null info counts as 0 for both flags, so with no loaded info this branch opens the
            // dialog instead of the withdrawal screen.
            if ((mUserInfo?.isBindAlipay ?: 0) == 0 && (mUserInfo?.isBindWeChat ?: 0) == 0) {
                showUnbindAccountDialog()
                return@singleClick
            }
            // The balance is read from the displayed text rather than mUserInfo, so before the
            // account info loads it is blank and the maximum is 0. It is parsed in the default
            // locale that String.format wrote it in, so a comma decimal reads too.
            val balance = tvLiveIncome.text.toString().trim().run {
                // Example: "123.45" parses to 123.45f. Text that does not start with a number
                // makes parse throw ParseException.
                if (isEmpty()) 0 else NumberFormat.getInstance().parse(this)!!.toFloat()
            }
            startActivity(
                Intent(this, DepositActivity::class.java)
                    .putExtra("wx", !btnBindWeChat.isEnabled)
                    .putExtra("alipay", !btnBindAliPay.isEnabled)
                    .putExtra("max", balance)
            )
        }
        btnBindWeChat.singleClick {
            if (!setPassword) {
                showToast(getString(R.string.please_setting_transaction_code))//请先设置交易密码
                return@singleClick
            }
            // This handler never changes the button. sendReq only reports whether the request was
            // handed off, and the bound state is applied later by the event_bind_wx_chat observer.
            val req = SendAuth.Req()
            req.state = "state_auth"
            req.scope = "snsapi_userinfo"
            val wxAppId = KtTools.getMetaData(this@UserAccountActivity, "WX_LOGIN_APP_ID")
            val wxApi = WXAPIFactory.createWXAPI(this@UserAccountActivity, wxAppId)
            val result = wxApi.sendReq(req)
            if (result) {
                Logger.d("微信认证发送成功")
            }
        }
        btnBindAliPay.singleClick {
            if (!setPassword) {
                showToast(getString(R.string.please_setting_transaction_code))//请先设置交易密码
                return@singleClick
            }
            authAlipay { code ->
                bindAlipay(code)
            }
        }
        loadUserAccountInfo()
        createObserver()
    }

    private fun createObserver() {
        // Mirrors bindAlipay's success branch. The cached flag lets the withdraw check see a bound
        // account, and disabling the button makes the deposit intent report wx as bound.
        LiveEventBus.get<Any>("event_bind_wx_chat").observe(this) {
            btnBindWeChat.text = getText(R.string.my_account_third_bind)
            mUserInfo?.isBindWeChat = 1
            btnBindWeChat.isEnabled = false
        }
        // A finished recharge reloads the balances.
        LiveEventBus.get<Any>("recharge_withdrawal_code").observe(this) {
            // Reloading overwrites mUserInfo and every displayed value, including the password
            // flag.
            loadUserAccountInfo()
        }
    }

    private fun bindAlipay(code: String) {
        launchWithNullResult(
            block = { userViewModel.bindAlipayAuthAsync(code) },
            onSuccess = {
                btnBindAliPay.text = getText(R.string.my_account_third_bind)
                mUserInfo?.isBindAlipay = 1
                btnBindAliPay.isEnabled = false
            },
            onError = {
                showToast(it.message ?: "支付宝绑定失败")
            },
            isShowLoading = true
        )
    }

    /**
     * Although declared below onCreate, this property is initialised during construction, so it is
     * already set when the click handler uses it.
     */
    private val REQUEST_SET_PWD = 1010
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SET_PWD) {
            setPassword = true
        }
    }

    /**
     * Lazy lookups resolve only on first access, so nothing may touch these views before the
     * content view holding these ids is in place.
     */
    private val profitLayout: ConstraintLayout by lazy { findViewById(R.id.profitLayout) }
    private val tvVirtualMoney: TextView by lazy { findViewById(R.id.tvVirtualMoney) }
    private val tvLiveIncome: TextView by lazy { findViewById(R.id.tvLiveIncome) }
    private val tvGrainCount: TextView by lazy { findViewById(R.id.tvGrainCount) }

    private val btnBindAliPay: TextView by lazy { findViewById(R.id.btnBindAliPay) }
    private val btnBindWeChat: TextView by lazy { findViewById(R.id.btnBindWeChat) }

    private val line1: View by lazy { findViewById(R.id.line1) }
    private val line2: View by lazy { findViewById(R.id.line1) }

    private val tvAnchorRevenue: TextView by lazy { findViewById(R.id.tvAnchorRevenue) }
    private val tvLiveIncome1: TextView by lazy { findViewById(R.id.tvLiveIncome1) }

    private val btnDeposit: TextView by lazy { findViewById(R.id.btnDeposit) }

    override fun onDestroy() {
        super.onDestroy()
        // Both references are cleared after dismissing so the destroyed activity no longer holds a
        // window or dialog.
        chargePopupWindow?.dismiss()
        chargePopupWindow = null
        bindAccountDialog?.dismiss()
        bindAccountDialog = null
    }

    //查询用户账户
    private fun loadUserAccountInfo() {
        // money is divided by 100 and shown with two decimals: 12345 becomes "123.45" in a
        // dot-decimal locale. The withdraw click reads this text back as its maximum. Buttons are
        // enabled only when their flag is exactly 0, so a value such as 2 shows the unbound label
        // on a disabled button.
        launchWithNonResult(
            block = { userViewModel.userAccountInfoAsync() },
            onSuccess = {
                mUserInfo = it
                tvVirtualMoney.text = it.coins.toString()
                tvLiveIncome.text = String.format("%.2f", it.money / 100f)
                tvGrainCount.text = String.format("总谷粒%d", it.grain)
                btnBindAliPay.text =
                    if (it.isBindAlipay == 1) getString(R.string.my_account_third_bind) else getString(
                        R.string.my_account_third_unbind
                    )
                btnBindWeChat.text =
                    if (it.isBindWeChat == 1) getString(R.string.my_account_third_bind) else getString(
                        R.string.my_account_third_unbind
                    )
                btnBindAliPay.isEnabled = it.isBindAlipay == 0
                btnBindWeChat.isEnabled = it.isBindWeChat == 0
                setPassword = it.isSetTranPwd == 1
            },
            onError = {
                showToast(it.message ?: "请求用户账户失败")
            },
            isShowLoading = true
        )
    }

    private var bindAccountDialog: Dialog? = null
    private fun showUnbindAccountDialog() {
        // attachToRoot is false, so the decor view only supplies layout params and showMyDialog
        // hosts the view. Each call replaces the stored dialog, so onDestroy dismisses only the
        // latest one.
        val dialogView = layoutInflater.inflate(
            R.layout.dialog_unbind_account,
            window.decorView as ViewGroup,
            false
        )
        bindAccountDialog = showMyDialog(this@UserAccountActivity, dialogView)
        dialogView.findViewById<TextView>(R.id.title).text = "您暂未绑定任何账户，请先绑定账户"
        dialogView.findViewById<TextView>(R.id.tvConfirm).singleClick {
            bindAccountDialog?.dismiss()
        }
        bindAccountDialog?.show()
    }

    //充值弹窗
    private fun charge() {
        // The popup is kept in the field so onDestroy can dismiss it. The !! below relies on
        // showPopupWindow returning a non-null window.
        chargePopupWindow = showPopupWindow(this, R.layout.popup_live_charge)
        val chargeProtocol = chargePopupWindow!!.contentView.findViewById<TextView>(R.id.tvChargeProtocol)
        chargeProtocol.text = KtTools.setColorfulText(
            "充值默认同意 ", "《充值协议》",
            Color.parseColor("#999999"), Color.parseColor("#1CAEA0")
        )
        chargeProtocol.singleClick {
            startActivity(
                Intent(this, WebActivity::class.java)
                    .putExtra("title", "充值协议")
                    .putExtra("url", AgreementUtils.rechargeUrl)
            )
        }

        //禾禾币余额
        val tvVirtualBalance = chargePopupWindow!!.contentView.findViewById<TextView>(R.id.tvVirtualBalance)
        // The balance is copied from the screen text, so it shows what loadUserAccountInfo last
        // wrote and is blank before that load finishes.
        tvVirtualBalance.text = "禾禾币余额：${tvVirtualMoney.text.toString().trim()}"

        val mChargePager = chargePopupWindow!!.contentView.findViewById<ViewPager2>(R.id.mChargePager)
        val chargePagerAdapter = ChargePagerAdapter(this@UserAccountActivity)
        mChargePager.adapter = chargePagerAdapter
        // The loading view stays until getGoodsCoins answers. On error the adapter gets null, and
        // a null response or missing skuList becomes an empty list, which gives zero pages.
        chargePagerAdapter.setEmptyView(R.layout.layout_loading)
        chargePopupWindow?.showAtLocation(
            window.decorView,
            Gravity.BOTTOM, 0, 0
        )
        launchWithNullResult2(
            block = { userViewModel.getGoodsCoins() },
            onSuccess = {
                chargePagerAdapter.setList(formatData(it?.skuList.orEmpty(), 6))
            },
            onError = {
                chargePagerAdapter.setList(null)
            },
            false
        )
    }

    private var chargePopupWindow: PopupWindow? = null

    /**
     * 按指定大小分页，最后一页可以不满
     */
    private fun <T> formatData(data: List<T>, columnCount: Int): List<List<T>> {
        // Example with columnCount 6: 14 items give remainder 2 and pageSize 3. The loop adds
        // [0,6) and [6,12), and the tail adds [12,14). 12 items give two full pages and no tail,
        // and an empty list gives none. A columnCount of 0 throws ArithmeticException. The pages
        // are subList views of data, not copies.
        val size = data.size
        val remainder = size % columnCount
        val pageSize =
            if (remainder == 0) size / columnCount else size / columnCount + 1
        val pageList: MutableList<List<T>> = java.util.ArrayList()
        for (i in 0 until (if (remainder == 0) pageSize else pageSize - 1)) {
            pageList.add(data.subList(i * columnCount, (i + 1) * columnCount))
        }
        if (remainder != 0) {
            pageList.add(
                data.subList(
                    (pageSize - 1) * columnCount,
                    (pageSize - 1) * columnCount + remainder
                )
            )
        }
        return pageList
    }

    /**
     * Used only to log the Alipay auth result. Each value is appended through its string form, one
     * key per line.
     */
    private fun bundleToString(bundle: Bundle?): String {
        if (bundle == null) {
            return "null"
        }
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            sb.append(key).append("=>")
                .append(bundle[key])
                .append("\n")
        }
        return sb.toString()
    }

    //授权支付宝
    private fun authAlipay(onSuccess: (String) -> Unit) {
        val authInfoMap: MutableMap<String, String> = HashMap()
        authInfoMap["url"] =
            "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init"
        // Only code 9000 together with result_code SUCCESS forwards auth_code. Every other outcome
        // is only logged, so the Alipay button stays enabled and no toast appears.
        OpenAuthTask(this@UserAccountActivity).execute(
            "__alipaysdkdemo__", OpenAuthTask.BizType.AccountAuth,
            authInfoMap,
            { code: Int, msg: String?, bundle: Bundle ->
                Logger.d("code=> $code" + ",auth result=> " + bundleToString(bundle))
                if (code == 9000 && bundle["result_code"] == "SUCCESS") {
                    val authCode = bundle["auth_code"]
                    // The cast throws if auth_code is missing or is not a String.
                    onSuccess(authCode as String)
                }
            },
            true
        )
    }
}
