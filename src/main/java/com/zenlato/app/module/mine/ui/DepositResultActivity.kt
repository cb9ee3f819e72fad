/*
 * Shows a fixed result page whose texts all follow from one boolean extra. A missing extra means
 * withdrawal, and the done button only finishes this screen.
 */
package com.zenlato.app.module.mine.ui

import android.os.Bundle
import android.widget.TextView
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity

/**
 * 提现/充值结果。extra "is_recharge_code"：true 为充值，默认为提现
 */
class DepositResultActivity : AbstractActivity() {

    override fun getLayout(): Int = R.layout.activity_deposit_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // false is the default, so callers must set the extra to true for a recharge.
        val recharge = intent.getBooleanExtra("is_recharge_code", false)
        toolbarTitle.text = if (recharge) "充值结果" else "提现结果"
        findViewById<TextView>(R.id.tvResultTitle).text = if (recharge) "充值成功" else "提现申请已提交"
        findViewById<TextView>(R.id.tvResultDesc).text =
            if (recharge) "禾禾币已到账" else "预计1-3个工作日到账，请注意查收"
        findViewById<TextView>(R.id.btnResultDone).singleClick { finish() }
    }
}
