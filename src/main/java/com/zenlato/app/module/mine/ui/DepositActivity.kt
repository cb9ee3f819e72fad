/*
 * Runs a balance-withdrawal screen that sends an amount to an Alipay or WeChat account. The intent
 * supplies which account types are offered and the maximum amount. Two flags track the state: one
 * is set by the amount watcher and one by the account picker, and the withdraw button is enabled
 * only when both are true. On tap, the amount is checked against a ¥100 minimum and a password
 * sheet is shown. Once the password is complete, a JSON request with the hashed password goes
 * through the view model, and the result screen is opened.
 */
package com.zenlato.app.module.mine.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.MD5Util
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.base.widget.PasswordEditText
import com.zenlato.app.base.widget.PayPasswordView
import com.zenlato.app.module.media.utils.AgreementUtils
import com.zenlato.app.module.mine.UserViewModel
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

class DepositActivity : AbstractActivity() {

    /**
     * Read from the "alipay" and "wx" extras; they control which rows and dividers the account
     * sheet shows.
     */
    private var mAliPay: Boolean = false
    private var mWeChatPay: Boolean = false


    /**
     * Comes from the "max" extra and defaults to 0, in which case every positive amount is
     * rejected as over the limit.
     */
    private var maxDeposit = 0f

    /**
     * Set only by the amount watcher; reset to false when the input is above the maximum or not
     * positive.
     */
    private var selectDepositMoney = false
    /**
     * Set to true once an account row is picked; nothing in this class sets it back to false.
     */
    private var selectDepositAccount = false

    override fun getLayout(): Int {
        return R.layout.activity_deposit
    }

    private val userViewModel: UserViewModel by viewModels()

    private val tvDepositMax: TextView by lazy { findViewById(R.id.tvDepositMax) }
    private val etAllDeposit: AppCompatEditText by lazy { findViewById(R.id.etAllDeposit) }
    private val tvDepositAccount: TextView by lazy { findViewById(R.id.tvDepositAccount) }
    private val btnDeposit: TextView by lazy { findViewById(R.id.btnDeposit) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "余额提现"
        right_menu.text = "提现说明"
        right_menu.visibility = View.VISIBLE
        right_menu.setTextColor(Color.parseColor("#2F3635"))
        mWeChatPay = intent.getBooleanExtra("wx", false)
        mAliPay = intent.getBooleanExtra("alipay", false)
        maxDeposit = intent.getFloatExtra("max", 0f)
        // For example, a max of 1234.5 is shown with two decimals as 1234.50.
        tvDepositMax.text = String.format("最高可提现￥%.2f", maxDeposit)
        findViewById<View>(R.id.topLayout).singleClick {
            selectAccount()
        }

        findViewById<View>(R.id.btnDepositAll).singleClick {
            // Setting the text fires the watcher below, so the flags and button state are
            // recomputed from the filled-in maximum.
            etAllDeposit.setText(String.format("%.2f", maxDeposit))
        }

        etAllDeposit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(it: Editable?) {
                val pretText = it?.toString()?.trim()
                // Text that does not parse, such as ".", becomes 0, which leaves the amount flag
                // false.
                val pretFloat = if (pretText.isNullOrEmpty()) 0f else pretText.toFloatOrNull() ?: 0f
                if (pretFloat > maxDeposit) {
                    showToast("超出最大可提现额度")
                    selectDepositMoney = false
                    btnDeposit.isEnabled = false
                    return
                }
                selectDepositMoney = pretFloat > 0f
                // The button stays disabled until an account has also been chosen in
                // selectAccount.
                btnDeposit.isEnabled = selectDepositAccount && selectDepositMoney
            }
        })

        btnDeposit.singleClick {
            // The tag holds the account type set by the picker: 1 for Alipay and 2 for WeChat.
            val accountType = tvDepositAccount.tag as Int
            if (accountType == 1 || accountType == 2)
                deposit(tvDepositAccount.tag as Int)
            else {
                showToast("请选择提现账户")
            }
        }

        right_menu.singleClick {
            startActivity(
                    Intent(
                            this,
                            WebActivity::class.java
                    ).putExtra("title", "提现说明").putExtra("url", AgreementUtils.withdrawUrl)
            )
        }

        createObserver()
    }

    private fun createObserver() {
        // Observed with this activity as lifecycle owner; any posted value opens the result screen
        // with is_recharge_code set to false.
        LiveEventBus.get<Any>("recharge_withdrawal_code")
                .observe(this) {
                    startActivity(
                            Intent(this, DepositResultActivity::class.java)
                                    .putExtra("is_recharge_code", false)
                    )
                }
    }

    private fun selectAccount() {
        val bottomSheet = BottomSheetDialog(this)
        val bottomView = layoutInflater.inflate(
                R.layout.popup_deposit_account,
                window.decorView as ViewGroup,
                false
        )
        bottomSheet.setContentView(bottomView)
        bottomSheet.setCancelable(true)
        // The divider between the two rows only appears when both account types are offered.
        bottomSheet.findViewById<View>(R.id.line3)?.visibility =
                if (mAliPay && mWeChatPay) View.VISIBLE else View.GONE
        bottomSheet.findViewById<View>(R.id.line2)?.visibility =
                if (mWeChatPay) View.VISIBLE else View.GONE
        bottomSheet.findViewById<RelativeLayout>(R.id.alipayLayout)?.apply {
            visibility = if (mAliPay) View.VISIBLE else View.GONE
            singleClick {
                bottomSheet.dismiss()
                tvDepositAccount.text = "支付宝账户"
                tvDepositAccount.tag = 1
                selectDepositAccount = true
                // The account flag is now true, so the button state depends only on whether a
                // valid amount was entered.
                btnDeposit.isEnabled = selectDepositMoney
            }
        }
        bottomSheet.findViewById<RelativeLayout>(R.id.wxPayLayout)?.apply {
            visibility = if (mWeChatPay) View.VISIBLE else View.GONE
            singleClick {
                bottomSheet.dismiss()
                tvDepositAccount.text = "微信账户"
                tvDepositAccount.tag = 2
                selectDepositAccount = true
                btnDeposit.isEnabled = selectDepositMoney
            }
        }
        bottomSheet.show()
    }

    private fun deposit(accountType: Int) {
        val value = etAllDeposit.text.toString().trim()
        // amount in fen; the minimum is ¥100
        val amount = (if (value.isEmpty()) 0f else value.toFloat()) * 100
        if (amount < 10000) {
            showToast("提现金额不能小于¥100")
            return
        }
        val bottomSheet = BottomSheetDialog(this)
        val bottomView = layoutInflater.inflate(
                R.layout.layout_input_password,
                window.decorView as ViewGroup,
                false
        )
        bottomSheet.setContentView(bottomView)
        // Touching outside the sheet or tapping the cancel icon closes it without sending
        // anything.
        bottomSheet.setCanceledOnTouchOutside(true)
        bottomSheet.findViewById<ImageView>(R.id.ivCancelInputPwd)?.singleClick {
            bottomSheet.dismiss()
        }
        val passwordEdt = bottomSheet.findViewById<PasswordEditText>(R.id.passwordEdt)
        passwordEdt?.apply {

            // The request is built only when the listener reports true; the sheet is dismissed
            // first.
            passwordFullListener = {
                if (it) {
                    bottomSheet.dismiss()
                    // The first block builds and sends the request. The second opens
                    // DepositResultActivity and finishes this screen, so the back button does not
                    // return here. The third block is empty.
                    launchWithNullResult(
                            {
                                val json = JSONObject()
                                // The account is the type code (1 or 2), and the amount is the fen
                                // value computed above, sent as a float.
                                json.put("account", accountType)
                                json.put("amount", amount)
                                // Here, text belongs to the PasswordEditText because of the
                                // enclosing apply; only its MD5 hash is put in the body.
                                json.put("pwd", MD5Util.MD5(text.toString().trim()))
                                val requestBody: RequestBody =
                                        RequestBody.create(MediaType.parse("application/json"), json.toString())
                                userViewModel.depositAsync(requestBody)
                            },
                            {
                                startActivity(
                                        Intent(
                                                this@DepositActivity,
                                                DepositResultActivity::class.java
                                        )
                                )
                                finish()
                            },
                            {

                            },
                            true
                    )
                }
            }
        }
        bottomSheet.findViewById<PayPasswordView>(R.id.payPasswordView)?.apply {
            // Key taps from the custom keypad are passed to the password field; if that field is
            // missing from the layout, the calls do nothing.
            setOnSoftKeyboardClickListener(object : PayPasswordView.OnSoftKeyboardClickListener {
                override fun onClick(string: String) {
                    passwordEdt?.addPassword(string)
                }

                override fun delete() {
                    passwordEdt?.deletePassword()
                }

            })
        }
        bottomSheet.show()
    }
}
