/*
 * Shows a confirmation screen after the account is logged out: its confirm button opens
 * LoginActivity and finishes this screen, and the back key is swallowed, so that button is the
 * only way out.
 */
package com.zenlato.app.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zenlato.app.module.login.LoginActivity
import com.prinoza.hhw.android.R

/**
 * 账号注销后的提示页
 */
class LogoutDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_dialog)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    override fun onBackPressed() {
        //不允许通过返回键关闭
    }

}
