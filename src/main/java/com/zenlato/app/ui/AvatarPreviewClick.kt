/*
 * Shows the user's avatar full-screen when a view is clicked, or a toast if no avatar is set. The
 * click handler builds a one-image viewer config from the user's image path and opens it in the
 * fragment's context.
 */
package com.zenlato.app.ui

import android.view.View
import com.zenlato.app.base.bean.user.UserInfo
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.showToast
import com.prinoza.hhw.android.R
import com.hitomi.tilibrary.transfer.TransferConfig
import com.hitomi.tilibrary.transfer.Transferee
import com.vansz.glideimageloader.GlideImageLoader

class AvatarPreviewClick(
    private val userInfo: UserInfo,
    private val fragment: MainRightFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        val img = userInfo.img
        // A null, empty or whitespace-only image path shows a toast and opens no viewer.
        if (img.isNullOrBlank()) {
            showToast("未设置头像")
        } else {
            // The stored image value goes through generateImgPath before the viewer receives it as
            // its only source URL.
            val fullUrl = img.generateImgPath()
            // The same avatar drawable covers both a failed load and a missing image.
            val config = TransferConfig.build()
                .setSourceUrlList(mutableListOf(fullUrl))
                .setImageLoader(GlideImageLoader.with(fragment.context))
                .setErrorPlaceHolder(R.drawable.touxiang)
                .setMissPlaceHolder(R.drawable.touxiang)
                .create()
            val transferee = Transferee.getDefault(fragment.context)
            // The config must be applied before show so the viewer uses this image list.
            transferee.apply(config).show()
        }
    }
}
