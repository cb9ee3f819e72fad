/*
 * Lets the user pick an existing video or record a new one, each gated by runtime permissions.
 * uploadVideo asks for storage read access through storageLauncher, and a grant opens the video
 * picker. shootVideo checks four permissions and starts recording at once if all are held.
 * Otherwise it shows a full-screen dialog listing them, and each tap on an ungranted row asks for
 * that permission through cameraLauncher. The answer comes back through
 * registerPermissionRequestCallback into the dialog's closure, which updates the row and the
 * bottom controls.
 */
package com.zenlato.app.module.media.ui.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.PermissionItem
import com.zenlato.app.base.ext.gotoAppSettings
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.media.ui.activity.editor.TCVideoPickerActivity
import com.prinoza.hhw.android.R

class PublishVideoActivity : AbstractActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_publish_video
    }

    /**
     * Stays null until onCreate registers it, so a launch before that point does nothing.
     */
    private var storageLauncher: ActivityResultLauncher<String>? = null
    private var cameraLauncher: ActivityResultLauncher<String>? = null

    private var mRecommendQuality = -1 // 推荐的视频拍摄分辨率档位
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "上传视频"
        // Launchers have to be registered before the activity is started, which is why this
        // happens in onCreate; a denial here does nothing.
        storageLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) // 注册结果回调
        { isOk ->
            if (isOk == true) {
                //去打开存储的方法
                val intent = Intent(this, TCVideoPickerActivity::class.java)
                startActivity(intent)
            }
        }
        // The result goes to whichever callback shootVideo installed last, and it is dropped if
        // none is set.
        cameraLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) // 注册结果回调
        { isOk -> registerPermissionRequestCallback?.callback(isOk) }
    }

    /**
     * Each call replaces the previous callback, so only the newest dialog's list and row index get
     * permission results.
     */
    fun registerPermissionRequestCallback(callback: RegisterPermissionRequestCallback?) {
        registerPermissionRequestCallback = callback
    }

    private var registerPermissionRequestCallback: RegisterPermissionRequestCallback? = null

    interface RegisterPermissionRequestCallback {
        /**
         * The result can be null, and the listener in shootVideo treats null like a refusal for
         * the row's granted flag.
         */
        fun callback(result: Boolean?)
    }

    private var mCapturePermissionDialog: Dialog? = null

    /**
     * Unregisters both launchers and closes any open permission dialog, so no dialog stays
     * attached to the destroyed activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        storageLauncher?.unregister()
        cameraLauncher?.unregister()
        if (mCapturePermissionDialog != null) {
            mCapturePermissionDialog?.dismiss()
            mCapturePermissionDialog = null
        }
    }

    fun takeVideo() {
        val pickIntent = Intent(this, TCVideoRecordActivity::class.java)
        pickIntent.putExtra("record_config_aspect_ratio", 0)
        this.startActivity(pickIntent)
    }

    fun shootVideo(view: View) {
        // This array and permissionDesc are read by the same index, so their lengths and order
        // must match.
        val permission = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
        )
        val permissionDesc = arrayOf(
            "启用存储访问权限",
            "获取设备信息",
            "启用录音权限",
            "启用相机访问权限",
        )
        // Each item records whether its permission was granted when the dialog opened, and its
        // rational flag starts at 0.
        val permissionItemList = ArrayList<PermissionItem>()
        var index = 0
        for (perm in permission) {
            permissionItemList.add(
                PermissionItem(perm, permissionDesc[index++], ContextCompat.checkSelfPermission(
                    this,
                    perm
                ) == PackageManager.PERMISSION_GRANTED, 0)
            )
        }
        // 过滤出没有被授予权限的列表
        val needRationalPermission = ArrayList<PermissionItem>()
        for (item in permissionItemList) {
            if (!item.granted) {
                needRationalPermission.add(item)
            }
        }

        // 权限都已授予时直接拍摄
        if (needRationalPermission.isEmpty()) {
            // When nothing is missing, no dialog is shown and recording starts right away.
            takeVideo()
            return
        }

        // 按照是否勾选排序
        permissionItemList.sortBy { it.granted }

        mCapturePermissionDialog = showMyDialog(this, R.layout.dialog_capture_permission)
        mCapturePermissionDialog?.show()
        // The window size is set after show() so the dialog fills the whole screen.
        val mParams: WindowManager.LayoutParams? = mCapturePermissionDialog?.window?.attributes
        mParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        mParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        mCapturePermissionDialog?.window?.attributes = mParams
        // 设置标题
        mCapturePermissionDialog?.findViewById<AppCompatTextView>(R.id.title)?.text = "拍摄短视频"
        mCapturePermissionDialog?.findViewById<AppCompatTextView>(R.id.title1)?.text =
            "允许访问即可拍摄"
        // 取消权限
        val tvCancelPermission = mCapturePermissionDialog?.findViewById<AppCompatImageView>(
            R.id.mCancelPermission
        )
        val btnCapture = mCapturePermissionDialog?.findViewById<AppCompatTextView>(R.id.btnCapture)
        btnCapture?.text = "开始拍摄"
        // This button only becomes visible through updateCaptureButton once every row is granted,
        // so tapping it closes the dialog and records.
        btnCapture?.singleClick {
            mCapturePermissionDialog?.dismiss()
            mCapturePermissionDialog = null
            takeVideo()
        }
        tvCancelPermission?.singleClick {
            mCapturePermissionDialog?.dismiss()
            mCapturePermissionDialog = null
        }

        val mPermissionListView = mCapturePermissionDialog?.findViewById<RecyclerView>(
            R.id.mPermissionListView
        )
        // 加载权限列表
        val mPermissionItemAdapter = object : BaseQuickAdapter<PermissionItem, BaseViewHolder>(
            R.layout.adapter_permission_item
        ) {

            // Ungranted rows are drawn in the accent colour with no icon, and granted rows are
            // drawn greyed out with a leading icon and 8dp padding.
            override fun convert(holder: BaseViewHolder, item: PermissionItem) {
                val textView: AppCompatTextView = holder.getView(R.id.tvPermissionItem)
                textView.text = item.desc
                if (!item.granted) {
                    textView.setTextColor(Color.parseColor("#FF2CCABF"))
                    textView.compoundDrawablePadding = 0
                    textView.setCompoundDrawables(null, null, null, null)
                } else {
                    textView.setTextColor(Color.parseColor("#ffacacac"))
                    textView.compoundDrawablePadding = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        textView.resources.displayMetrics
                    ).toInt()
                    val drawable = ContextCompat.getDrawable(
                        this@PublishVideoActivity,
                        R.drawable.icon_permission_unselected
                    )
                    drawable?.run {
                        // setCompoundDrawables uses the bounds already set on the drawable, so
                        // without this the icon would have zero size.
                        setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    }
                    textView.setCompoundDrawables(drawable, null, null, null)
                }
            }
        }

        mPermissionListView?.adapter = mPermissionItemAdapter
        // 点击去授权
        var clickPosition = 0
        // Only ungranted rows start a request, and the tapped position is stored so the callback
        // knows which row to update.
        mPermissionItemAdapter.singleClick { _, position ->
            val item = mPermissionItemAdapter.data[position]
            if (!item.granted) {
                clickPosition = position
                cameraLauncher?.launch(item.permission)
            }
        }

        val finalBtnCapture = btnCapture
        val finalTvCancelPermission = tvCancelPermission
        // 刷新底部按钮
        fun updateCaptureButton(
            permissionList: MutableList<PermissionItem>, appCompatTextView: AppCompatTextView?,
            appCompatImageView: AppCompatImageView?
        ) {
            // The list counts as all granted when no item is ungranted, and an empty list counts
            // too. Then the start button shows and the close icon hides; otherwise it is the other
            // way round.
            val isAllGranted = permissionList.firstOrNull { !it.granted } == null
            if (isAllGranted) {
                appCompatTextView?.visibility = View.VISIBLE
                appCompatImageView?.visibility = View.GONE
            } else {
                appCompatTextView?.visibility = View.GONE
                appCompatImageView?.visibility = View.VISIBLE
            }
        }
        // The adapter starts empty and gets the list in its sorted order, so clickPosition indexes
        // the same row in both the list and the adapter.
        mPermissionItemAdapter.addData(permissionItemList)
        // 刷新底部按钮
        updateCaptureButton(
            permissionItemList,
            finalBtnCapture,
            finalTvCancelPermission
        )

        registerPermissionRequestCallback(object :
            RegisterPermissionRequestCallback {
            override fun callback(result: Boolean?) {
                // A refusal leaves the row ungranted and the bottom controls unchanged, and only
                // the rational flag or the settings redirect reacts.
                if (result == false) {
                    // A rational of 0 means this is the first denial for the row. If the system
                    // would no longer show a rationale after it, the flag is set to 1, so the
                    // next denial for the same row sends the user to the app settings screen
                    // instead.
                    if (permissionItemList[clickPosition].rational == 0) {
                        permissionItemList[clickPosition].rational = if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this@PublishVideoActivity,
                            permissionItemList[clickPosition].permission
                        )) 0 else 1
                    } else {
                        // 如果为用户勾选的拒绝同意且不再同意弹窗，去到设置页面
                        gotoAppSettings(this@PublishVideoActivity)
                    }
                } else {
                    // A null result also ends up here and stores false. Say three rows are missing
                    // and the last one turns true: the row is redrawn as granted and the start
                    // button replaces the close icon.
                    permissionItemList[clickPosition].granted = result == true
                    mPermissionItemAdapter.notifyItemChanged(clickPosition)
                    // 刷新底部按钮
                    updateCaptureButton(
                        permissionItemList,
                        finalBtnCapture,
                        finalTvCancelPermission
                    )
                }
            }

        })
    }

    /**
     * Only READ_EXTERNAL_STORAGE is requested, and the picker opens from the storageLauncher
     * callback registered in onCreate once the permission is granted.
     */
    fun uploadVideo(view: View) {
        storageLauncher?.launch(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }
}
