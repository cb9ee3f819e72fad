/*
 * Scales a bitmap to an exact pixel size with filtering. For example, 400×200 to 100×100 uses the
 * factors 0.25 and 0.5.
 */
package com.zenlato.app.base.utils

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * 把图片缩放到指定宽高（像素）
 */
fun getNewBitmap(src: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
    val matrix = Matrix()
    matrix.postScale(newWidth.toFloat() / src.width, newHeight.toFloat() / src.height)
    return Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
}
