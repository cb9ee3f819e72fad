/*
 * Runs a settings screen: one row clears cached picture files behind a loading dialog, another
 * opens feedback, and View-taking methods open the blacklist, about and account screens or log
 * out. The loading dialog is kept in a field so both the clear-cache completion handler and
 * onDestroy can dismiss it. Logout first runs the view model's logout call through
 * launchWithNullResult, then hands AppTools.logout a callback that rebuilds the task around
 * MainActivity.
 */
package com.zenlato.app.module.mine.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.zenlato.app.base.showLoading
import com.zenlato.app.base.AppManage
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.AppTools
import com.zenlato.app.base.widget.LoadingDialog
import com.zenlato.app.module.mine.FeedbackActivity
import com.zenlato.app.module.mine.UserViewModel
import com.zenlato.app.ui.MainActivity
import com.prinoza.hhw.android.R
import com.luck.picture.lib.tools.PictureFileUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppSettingActivity : AbstractActivity() {

    /**
     * Set when cache clearing starts, dismissed by the completion handler or onDestroy, and
     * cleared in onDestroy.
     */
    var showLoading: LoadingDialog? = null

    val userViewModel by viewModels<UserViewModel>()

    override fun getLayout(): Int {
        return R.layout.activity_app_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "设置"

        findViewById<RelativeLayout>(R.id.tvClearCache).singleClick {
            // Failures are swallowed; the completion handler still closes the dialog
            lifecycleScope.launch(CoroutineExceptionHandler { _, _ ->
            }) {
                // The dialog is shown on the main thread before the file deletion moves to the IO
                // dispatcher.
                showLoading = showLoading()
                withContext(Dispatchers.IO) {
                    PictureFileUtils.deleteAllCacheDirFile(this@AppSettingActivity)
                }
            }.invokeOnCompletion {
                showLoading?.dismiss()
                "清除完成".showToast()
            }

        }

        findViewById<ConstraintLayout>(R.id.reportLayout).singleClick {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
    }

    fun logout(view: View) {
        launchWithNullResult({ userViewModel.logoutAsync() }, {
            AppTools.logout {
                // Removing tracked activities plus NEW_TASK and CLEAR_TASK leaves MainActivity,
                // started with show_index 0, as the only screen.
                AppManage.removeAllActivity()
                startActivity(Intent(this, MainActivity::class.java).putExtra(
                    "show_index",
                    0
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
        }, { }, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        showLoading?.dismiss()
        showLoading = null
    }

    /**
     * The View argument is not read; each of these methods only starts its screen.
     */
    fun blackList(view: View) {
        startActivity(Intent(this, BlackListActivity::class.java))
    }

    fun aboutApp(view: View) {
        startActivity(Intent(this, AboutAppActivity::class.java))
    }

    fun accountManage(view: View) {
        startActivity(Intent(this, AppAccountManageActivity::class.java))
    }
}
