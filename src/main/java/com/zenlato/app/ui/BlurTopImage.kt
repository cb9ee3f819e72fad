/*
 * Downloads an image by URL, blurs it with RenderScript and shows it in the fragment's top
 * background view, or shows a placeholder drawable when no URL is given. The network read,
 * decoding and blur all run on the calling coroutine's dispatcher, and only the final
 * setImageBitmap switches to Main. Any failure along the way throws out of this suspend function.
 */
package com.zenlato.app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.renderscript.Allocation
import androidx.renderscript.Element
import androidx.renderscript.RenderScript
import androidx.renderscript.ScriptIntrinsicBlur
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 显示模糊的背景图片
 */
private suspend fun MainRightFragment.blurTopImage(img: String?) {
    // A null or blank URL sets the placeholder right here on the current thread, without the
    // switch to Main used on the bitmap path.
    if (img.isNullOrBlank()) {
        mTopBackImageView.setImageDrawable(
            ContextCompat.getDrawable(AppApplication.appContext.applicationContext, R.drawable.shape_other_user_home_top)
        )
        return
    }
    val input = URL(img.generateImgPath()).openConnection() as HttpURLConnection
    //HTTP连接的超时时间
    input.connectTimeout = 5 * 1000
    // Connecting and reading each wait at most 5 * 1000 = 5000 ms before throwing.
    input.readTimeout = 5 * 1000
    //设置连接的状态为已连接
    input.connect()
    // 获取网络的InputStream对象
    var inputStream = input.inputStream
    //从InputStream中读取数据
    val baos = ByteArrayOutputStream()
    val buf = ByteArray(1024)
    // Copies the stream 1024 bytes at a time until read returns -1, so the whole body sits in
    // memory before decoding.
    var len = inputStream.read(buf)
    while (len != -1) {
        baos.write(buf, 0, len)
        len = inputStream.read(buf)
    }
    var array = baos.toByteArray()
    val opts = BitmapFactory.Options()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        opts.outConfig = Bitmap.Config.RGB_565
    }
    val bmp = BitmapFactory.decodeByteArray(array, 0, array.size, opts)
    inputStream.close()
    baos.close()

    //下面是模糊处理
    val rs = RenderScript.create(AppApplication.appContext.applicationContext, RenderScript.ContextType.NORMAL)
    val overlayAlloc = Allocation.createFromBitmap(rs, bmp)
    val blurInput = overlayAlloc.type
    // The blur reads from an allocation backed by bmp and writes into a second allocation of the
    // same type, and copyTo then writes the result back into bmp, so no new bitmap is created.
    val blurOutput = Allocation.createTyped(rs, blurInput)
    val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
    blur.setInput(overlayAlloc)
    // 25 is the largest radius ScriptIntrinsicBlur accepts.
    blur.setRadius(25F)
    blur.forEach(blurOutput)
    //得到模糊后的图片
    blurOutput.copyTo(bmp)
    // The RenderScript context is destroyed only after copyTo has filled bmp.
    rs.destroy()
    //在主线程中设置图像
    withContext(Dispatchers.Main) {
        mTopBackImageView.setImageBitmap(bmp)
    }

}
