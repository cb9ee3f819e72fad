/*
 * Lists a fixed set of device permissions with their granted state, read from the system each time
 * the screen resumes. Tapping any row, granted or not, opens the app's system settings page.
 * Returning from there triggers onResume, which rebuilds every row so changed states show at once.
 */
package com.zenlato.app.module.mine.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prinoza.hhw.android.R
import com.zenlato.app.base.bean.PermissionItem
import com.zenlato.app.base.ext.gotoAppSettings
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity

/**
 * 系统权限管理：列出应用使用的设备权限及其是否已开启，点击一项进入系统设置修改
 */
class DevicePermissionActivity : AbstractActivity() {

    /**
     * The order of this list is the row order; each pair holds the system permission and the text
     * shown for it.
     */
    private val permissions = listOf(
        Manifest.permission.CAMERA to "相机：拍摄视频、开直播、更换头像",
        Manifest.permission.RECORD_AUDIO to "麦克风：录制视频声音、直播",
        Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储：选择图片视频、保存文件",
        Manifest.permission.READ_PHONE_STATE to "设备信息：直播时识别设备"
    )

    private val permissionListView: RecyclerView by lazy { findViewById(R.id.permissionListView) }

    /**
     * Granted rows show "已开启" in one colour; all other rows show "去设置" in a different colour as a
     * prompt.
     */
    private val permissionAdapter = object : BaseQuickAdapter<PermissionItem, BaseViewHolder>(R.layout.item_device_permission) {
        override fun convert(holder: BaseViewHolder, item: PermissionItem) {
            holder.setText(R.id.tvPermissionName, item.desc)
                .setText(R.id.tvPermissionState, if (item.granted) "已开启" else "去设置")
                .setTextColor(R.id.tvPermissionState, Color.parseColor(if (item.granted) "#FF999999" else "#FF1CAEA0"))
        }
    }

    override fun getLayout(): Int = R.layout.activity_device_permission

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "系统权限管理"
        permissionListView.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty; the first onResume, which always follows onCreate, fills it.
        permissionListView.adapter = permissionAdapter
        // Every row opens the same settings page, so the clicked position is not used.
        permissionAdapter.setOnItemClickListener { _, _, _ ->
            gotoAppSettings(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every return, since the user may have changed them in the system settings.
        permissionAdapter.setList(permissions.map { (permission, desc) ->
            PermissionItem(
                permission, desc,
                ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
            )
        })
    }
}
