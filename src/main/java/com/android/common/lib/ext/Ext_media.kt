/*
 * Opens the PictureSelector image picker, with Glide loading the images, in two forms. The first
 * sets crop, compression and a selection limit and hands the result or a cancel to the given
 * lambdas. The second is a bare single-image picker whose result goes back through the activity
 * under request code 188.
 */
package com.android.common.lib.ext

import android.app.Activity
import com.android.common.lib.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

/**
 * 打开图库
 *
 * @param activity 必须传递的实例
 * @param onSelectResult 选择结果的回调
 * @param onSelectCancel 选择取消的回调
 * @param isCrop 提供的裁剪功能
 * @param maxSelectNum 最大的选择数
 *
 */
fun openGallery(
    activity: Activity,
    onSelectResult: (result: List<LocalMedia>) -> Unit,
    onSelectCancel: () -> Unit,
    isCrop: Boolean,
    maxSelectNum : Int
) {
    // Shows images only and leaves out GIFs. Cropping uses a 1:1 frame that can be dragged, and
    // both the crop output and the compression use quality 50.
    PictureSelector.create(activity) // 打开图库选择图片
        .openGallery(PictureMimeType.ofImage()) // 图片
        .isGif(false) // 是否选择gif图片
        .maxSelectNum(maxSelectNum) // 最大选择数量
        .isEnableCrop(isCrop)
        .cutOutQuality(50)
        .withAspectRatio(1, 1) // 裁剪比例
        .freeStyleCropEnabled(true) // 裁剪框是否可以拖拽
        .showCropFrame(isCrop) // 是否显示裁剪框
        .rotateEnabled(true) // 裁剪是否可旋转图片
        .scaleEnabled(true) // 裁剪是否可放大缩小图片
        .isDragFrame(true)
        .isCompress(true) // 是否压缩
        .minimumCompressSize(50) // 小于50kb的图片不压缩
        .compressQuality(50)
        .isSingleDirectReturn(true) // 单选时候自动关闭
        .imageEngine(GlideEngine.createGlideEngine())
        .forResult(188, object : OnResultCallbackListener<LocalMedia?> {
            // The cast changes only the static type, so the picker's list is handed on as it is.
            override fun onResult(result: MutableList<LocalMedia?>) {
                onSelectResult(result as List<LocalMedia>)
            }

            override fun onCancel() {
                onSelectCancel()
            }
        })
}

/**
 * Sets no crop or compression options. Because no listener is given, the chosen image does not
 * reach a lambda, and the activity itself has to handle request code 188.
 */
fun openGallery(activity: Activity) {
    PictureSelector.create(activity) // 打开图库选择图片
        .openGallery(PictureMimeType.ofImage()) // 图片
        .maxSelectNum(1) // 最大选择数量
        .isSingleDirectReturn(true) // 单选时候自动关闭
        .imageEngine(GlideEngine.createGlideEngine())
        .forResult(188)
}
