/*
 * Shows the app's about screen, with a fixed version label, links to the privacy and registration
 * agreement pages, a device permission page and a manual update check. An update check stores the
 * returned update info in updateInfo and, when its highEditionNo is above 66, builds the update
 * dialog. Tapping the dialog's update button records the current time and asks for the storage
 * permission. Only a grant leads to downloadApk, which reads that same updateInfo field.
 * downloadApk closes the dialog, accepts only an http or https address whose path ends in .apk,
 * and hands the file to the system DownloadManager.
 */
package com.zenlato.app.module.mine.ui

import android.Manifest
import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.zenlato.app.base.CommonViewModel
import com.zenlato.app.base.bean.ResponseBaseInfo
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.getShapeDrawable
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.module.media.utils.AgreementUtils
import com.prinoza.hhw.android.R
import java.io.File
import java.net.URL

class AboutAppActivity : AbstractActivity() {

    override fun getLayout() = R.layout.activity_about


    /**
     * Obtained lazily through viewModels, so it is scoped to this activity and survives
     * configuration changes.
     */
    val commonViewModel by viewModels<CommonViewModel>()

    private var mUpdateDialog: Dialog? = null
    /**
     * Set in onCreate because result launchers must be registered before the activity is started.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Written by checkUpdate and read when the permission result arrives, so the download uses
     * whatever update info was fetched last.
     */
    private var updateInfo: ResponseBaseInfo.AppInfo.UpdateInfo? = null
    /**
     * Fixed file name, so every download targets the same file in the app's external Downloads
     * folder.
     */
    private val mDownloadApkName = "hhw.apk"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "关于禾禾网"

        findViewById<TextView>(R.id.tvVersionName).text = String.format("当前版本 V1.9.4")

        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                // A denial does nothing: the dialog stays open and no message is shown.
                downloadApk(updateInfo)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialog's window from outliving the activity.
        mUpdateDialog?.dismiss()
        mUpdateDialog = null
    }

    fun checkUpdate(view: View) {
        launchWithNonResult1({ commonViewModel.checkUpdate() }, {
            updateInfo = it
            // For example, a highEditionNo of 70 opens the dialog, while 66 or less shows the
            // up-to-date toast.
            if (it.highEditionNo > 66) {
                //显示升级框
                showUpdateDialog(it)
            } else {
                showToast("当前已是最新版本")
            }
        }, {

        }, true)
    }

    fun requestDevicePermission(view: View) {
        startActivity(Intent(this, DevicePermissionActivity::class.java))
    }

    fun checkPrivacy(view: View) {
        startActivity(Intent(this, WebActivity::class.java)
            .putExtra("title", "隐私政策")
            .putExtra("url", AgreementUtils.privacyUrl))
    }

    fun checkService(view: View) {
        startActivity(Intent(this, WebActivity::class.java)
            .putExtra("title", "用户注册协议")
            .putExtra("url", AgreementUtils.userUrl))
    }

    fun showUpdateDialog(info: ResponseBaseInfo.AppInfo.UpdateInfo) {
        // Any earlier dialog is closed and dropped first, so only one update dialog is held at a
        // time.
        if (mUpdateDialog != null) {
            if (mUpdateDialog?.isShowing == true) {
                mUpdateDialog?.dismiss()
            }

            mUpdateDialog = null
        }

        mUpdateDialog = showMyDialog(R.layout.dialog_update)
        mUpdateDialog?.show()

        // Type 1 makes the dialog non-cancelable and, further down, hides the later button,
        // leaving update as the only action.
        val cancelAble = info.type == 1
        mUpdateDialog?.setCancelable(!cancelAble)
        mUpdateDialog?.show()

        val updateLayout = mUpdateDialog?.findViewById<LinearLayoutCompat>(R.id.mUpdateLayout)

        // Converts 14dp to pixels for the current screen; at a density of 2.0 this gives 28px.
        val d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, resources.displayMetrics)
        updateLayout?.background = getShapeDrawable(
            floatArrayOf(0f, 0f, 0f, 0f, d, d, d, d),
            Color.parseColor("#FFFFFFFF")
        )

        val btnUpdate = updateLayout?.findViewById<AppCompatTextView>(R.id.btnUpdate)
        val d1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19f, resources.displayMetrics)
        btnUpdate?.background = getGradientDrawable(
            d1, Color.parseColor("#2CCABF"), Color.parseColor("#119B8B")
        )




        val btnUpdateDelay = mUpdateDialog?.findViewById<AppCompatTextView>(R.id.btnUpdateDelay)
        btnUpdateDelay?.visibility = if (cancelAble) View.GONE else View.VISIBLE
        btnUpdateDelay?.singleClick {
            mUpdateDialog?.dismiss()
            // Both buttons store the tap time under last_update_time in defaultMMKV.
            defaultMMKV?.encode("last_update_time", System.currentTimeMillis())
        }

        mUpdateDialog?.findViewById<AppCompatTextView>(R.id.tvVersionName)?.text = "V${info.outEditionNo}"
        mUpdateDialog?.findViewById<AppCompatTextView>(R.id.tvUpdateContent)?.text = info.content
        btnUpdate?.singleClick {
            defaultMMKV?.encode("last_update_time", System.currentTimeMillis())
            // The result comes back to the launcher registered in onCreate, which starts the
            // download only if the permission is granted.
            requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

    }

    fun downloadApk(info: ResponseBaseInfo.AppInfo.UpdateInfo?) {
        mUpdateDialog?.dismiss()
        mUpdateDialog = null
        // A null info or an empty img address ends with a failure toast, after the dialog has
        // already been closed.
        if (info == null) {
            showToast("下载失败")
            return
        }
        val img = info.img
        if (img.isNullOrEmpty()) {
            showToast("下载失败")
        } else {
            val url = URL(img)
            val protocol = url.protocol
            // URL.path excludes the query and fragment, so an address whose path ends in .apk
            // passes even with a trailing query string.
            val path = url.path
            if (protocol == "http" || protocol == "https") {
                if (!path.endsWith(".apk")) {
                    showToast("非法的下载路径")
                    return
                }
            } else {
                showToast("非法的下载路径")
                return
            }

            //创建存储路径
            val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mDownloadApkName)
            //使用DownloadManager执行下载任务
            val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            // VISIBILITY_VISIBLE_NOTIFY_COMPLETED keeps the system notification visible during the
            // download and after it finishes.
            val request = DownloadManager.Request(Uri.parse(img))
                .setTitle("正在下载")
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationUri(Uri.fromFile(file))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // allowScanningByMediaScanner is deprecated from Android 10 (Q), so it is only called
            // on older versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                request.allowScanningByMediaScanner()
            }
            // The ID returned by enqueue is not kept, so this activity does not follow the
            // download's progress or result.
            downloadManager.enqueue(request)
        }
    }
}
