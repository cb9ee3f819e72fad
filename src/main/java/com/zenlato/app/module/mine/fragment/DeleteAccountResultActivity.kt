/*
 * Shows the outcome of an account deletion and decides how the screen closes. onCreate reads the
 * result extra once and records success in a field. The done button and the back key both go
 * through finishCurrentActivity, so a successful deletion is never left by a plain finish. On
 * failure the screen simply closes and the user stays where they were.
 */
package com.zenlato.app.module.mine.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.prinoza.hhw.android.R
import com.zenlato.app.base.AppManage
import com.zenlato.app.base.bean.mine.UnSubscribeResult
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.AppTools
import com.zenlato.app.ui.MainActivity

/**
 * 账号注销结果。extra "result"：[UnSubscribeResult]，code 为 0 表示注销成功，否则 failCause 为失败原因
 *
 * 注销成功后账号已不存在，"完成"会清除本地登录信息并回到首页
 */
class DeleteAccountResultActivity : AbstractActivity() {

    private val ivResult by lazy { findViewById<ImageView>(R.id.ivResult) }
    private val tvResultTitle by lazy { findViewById<TextView>(R.id.tvResultTitle) }
    private val tvResultDesc by lazy { findViewById<TextView>(R.id.tvResultDesc) }
    private val btnResultDone by lazy { findViewById<TextView>(R.id.btnResultDone) }

    /**
     * Set only in onCreate; finishCurrentActivity reads it to choose between a plain close and a
     * logout.
     */
    private var success = false

    override fun getLayout(): Int = R.layout.activity_delete_account_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "账号注销"
        val result = intent.getSerializableExtra("result") as? UnSubscribeResult
        // A missing extra, or one that is not an UnSubscribeResult, counts as failure, just like
        // any non-zero code.
        success = result != null && result.code == 0
        if (success) {
            ivResult.setImageResource(R.drawable.icon_result_success)
            tvResultTitle.text = "账号已注销"
            tvResultDesc.text = "感谢您的使用"
        } else {
            ivResult.setImageResource(R.drawable.icon_result_fail)
            tvResultTitle.text = "注销失败"
            // A null failCause falls back to the generic error text.
            tvResultDesc.text = result?.failCause ?: "出错了"
        }
        btnResultDone.singleClick { finishCurrentActivity() }
    }

    override fun finishCurrentActivity() {
        if (!success) {
            super.finishCurrentActivity()
            return
        }
        // The steps in this block run only when AppTools.logout invokes it.
        AppTools.logout {
            // Clears the tracked activity stack first. CLEAR_TASK then empties the task as well,
            // so MainActivity opens alone on tab 0.
            AppManage.removeAllActivity()
            startActivity(
                Intent(this, MainActivity::class.java).putExtra("show_index", 0)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finish()
        }
    }

    override fun onBackPressed() {
        // Routing the back key here applies the same logout on success instead of just closing.
        finishCurrentActivity()
    }
}
