/*
 * Supplies PictureSelector with Glide loading for its album grid, folder covers and previews, and
 * each method starts its own request tied to the given context. The preview path first decodes a
 * bitmap, so it can use the image's proportions to choose between the plain ImageView and the
 * zoomable long-image view. The companion hands out one shared instance.
 */
package com.android.common.lib.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector 的图片加载引擎，用 Glide 加载相册、预览中的图片
 */
class GlideEngine private constructor() : ImageEngine {

    /** 预览大图 */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /** 预览大图；长图交给 [longImageView] 以便缩放 */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // The indicator is shown before the request starts and hidden in both the ready and the
        // failed callback.
        callback?.onShowLoading()
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback?.onHideLoading()
                    // The zoomable view takes over only when the decoded size counts as long and a
                    // long view was supplied. A null longImageView falls back to the ImageView
                    // even for long images.
                    val isLong = MediaUtils.isLongImg(resource.width, resource.height)
                    if (isLong && longImageView != null) {
                        longImageView.visibility = View.VISIBLE
                        imageView.visibility = View.GONE
                        longImageView.setQuickScaleEnabled(true)
                        longImageView.setZoomEnabled(true)
                        longImageView.setImage(ImageSource.bitmap(resource))
                    } else {
                        longImageView?.visibility = View.GONE
                        imageView.visibility = View.VISIBLE
                        imageView.setImageBitmap(resource)
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback?.onHideLoading()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /** 相册目录封面 */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // The 180×180 override is then scaled by sizeMultiplier, so the cover is decoded at 90×90
        // and center-cropped.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .override(180, 180)
            .centerCrop()
            .sizeMultiplier(0.5f)
            .into(imageView)
    }

    /** 相册列表中的缩略图 */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .override(200, 200)
            .centerCrop()
            .into(imageView)
    }

    companion object {
        /**
         * lazy keeps a single engine for the process, created on first request.
         */
        private val instance by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }
}
