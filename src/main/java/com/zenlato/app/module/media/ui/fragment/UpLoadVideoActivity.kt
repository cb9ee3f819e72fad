/*
 * Lets the user add a description and a cover to a video whose file path comes from the launching
 * intent, then uploads it. Publishing needs a non-empty trimmed description and a non-empty cover
 * path. It then asks VideoViewModel for an upload signature and passes it to uploadVideo, which
 * shows a progress dialog, observes UploadVideoHelper.uploadLiveData and starts
 * UploadVideoService. A Complete status stores the returned ids and URLs and dismisses the dialog.
 * The dismiss listener then reports success to the view model, posts true on the "upload_video"
 * bus channel and finishes. A cover picked in SelectVideoCoverActivity is read back from a file in
 * internal storage, and onDestroy deletes that file.
 */
package com.zenlato.app.module.media.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.showAlertDialog
import com.zenlato.app.base.ext.showPopupWindow
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.inter.DefaultTextWatcher
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.module.media.UploadVideoHelper
import com.zenlato.app.module.media.UploadVideoService
import com.zenlato.app.module.media.UploadVideoStatus
import com.zenlato.app.module.media.UploadVideoSuccess
import com.zenlato.app.module.media.viewmodel.VideoViewModel
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import java.io.File

class UpLoadVideoActivity : AbstractActivity() {
    /**
     * Both paths are read from the intent extras in onCreate and fall back to an empty string when
     * the extra is absent. coverPath is later replaced when a cover is picked.
     */
    lateinit var videoPath: String
    lateinit var coverPath: String
    /**
     * These views are looked up with findViewById on first access rather than when the activity is
     * constructed.
     */
    val ivVideoFacade: QMUIRadiusImageView by lazy { findViewById(R.id.video_pic) }
    val etVideoDesc: AppCompatEditText by lazy { findViewById(R.id.etVideoDesc) }
    val tvDescLimit by lazy { findViewById<TextView>(R.id.tvDescLimit) }
    val btnPublishVideo by lazy { findViewById<AppCompatTextView>(R.id.btnPublishVideo) }
    val tvSelectVideoCover by lazy { findViewById<TextView>(R.id.tvSelectVideoCover) }
    val videoViewModel by viewModels<VideoViewModel>()
    override fun getLayout(): Int = R.layout.activity_upload_video

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "上传视频"
        videoPath = intent.extras?.getString("upload_video_path") ?: ""
        coverPath = intent.extras?.getString("upload_video_cover_path") ?: ""
        val corner = getCorner(8F)
        // RoundRectShape takes eight radii as x/y pairs in the order top-left, top-right,
        // bottom-right, bottom-left. The four zeros keep the top edge square, and only the bottom
        // corners are rounded.
        val corners = floatArrayOf(
            0F,
            0F,
            0F,
            0F,
            corner,
            corner,
            corner,
            corner,
        )
        val shape = RoundRectShape(corners, null, null)
        val shapeDrawable = ShapeDrawable(shape)
        // The alpha byte CC gives black at about 80% opacity.
        shapeDrawable.paint.color = Color.parseColor("#CC000000")
        shapeDrawable.paint.style = Paint.Style.FILL
        tvSelectVideoCover.background = shapeDrawable

        btnPublishVideo.background =
            getGradientDrawable(
                getCorner(19F),
                Color.parseColor("#FF2CCABF"),
                Color.parseColor("#FF119B8B")
            )
        // Request code 999 must match the check in onActivityResult, or the picked cover is
        // ignored.
        findViewById<TextView>(R.id.tvSelectVideoCover).singleClick {
            startActivityForResult(
                Intent(this@UpLoadVideoActivity, SelectVideoCoverActivity::class.java).putExtra(
                    "upload_video_path", videoPath
                ),
                999
            )
        }
        initData()
    }

    /**
     * Back navigation first asks for confirmation. Only tvConfirm calls the superclass method, so
     * tvCancel just closes the popup and the activity stays open.
     */
    override fun finishCurrentActivity() {
        val showRefundFee = showPopupWindow(R.layout.dialog_refund)
        val contentView = showRefundFee.contentView
        contentView.findViewById<TextView>(com.youth.banner.R.id.title).text = "返回将放弃已编辑的内容，确认返回？"
        contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            showRefundFee.dismiss()
        }
        contentView.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            showRefundFee.dismiss()
            super.finishCurrentActivity()
        }
        showRefundFee.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    fun initData() {
        setVideoCover(coverPath)
        etVideoDesc.hint = KtTools.getImageText(
            this,
            BitmapFactory.decodeResource(resources, R.drawable.evaluation_describe),
            "填写描述，让更多人看到你的作品"
        )
        val maxLength = 100
        etVideoDesc.addTextChangedListener(object : DefaultTextWatcher() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // For example, 42 characters shows "42/100" in text_color2, and 100 or more shows
                // "100/100" in red. The watcher only updates the counter and never shortens the
                // text. A length of 0 leaves the counter as it was.
                val commentLength = s?.length ?: 0
                if (commentLength > 0) {
                    if (commentLength >= maxLength) {
                        tvDescLimit.text = "$maxLength/$maxLength"
                        tvDescLimit.setTextColor(Color.RED)
                        return
                    }
                    tvDescLimit.text = "$commentLength/$maxLength"
                    tvDescLimit.setTextColor(ContextCompat.getColor(this@UpLoadVideoActivity, R.color.text_color2))
                }
            }
        })
    }

    fun publishVideo(view: View) {
        // The description is checked before the cover, so at most one toast is shown per tap.
        val descInfo = etVideoDesc.text.toString().trim()
        if (descInfo.isEmpty()) {
            showToast("请填写视频描述")
            return
        }
        if (coverPath.isEmpty()) {
            showToast("请设置视频封面")
            return
        }
        // uploadVideo runs only with the result of applyUploadVideoSignatureAsync, so the
        // signature exists before the service is started.
        launchWithNonResult1(
            { videoViewModel.applyUploadVideoSignatureAsync() },
            { uploadVideo(it.signature, descInfo) }, onError = {}, true
        )
    }

    fun uploadVideo(signature: String, descInfo: String) {
        // These are captured by both the observer and the dismiss listener. Only the Complete
        // branch assigns them, which is how the listener tells success from failure.
        var videoId: String? = null
        var coverURL: String? = null
        var videoURL: String? = null
        @SuppressLint("InflateParams") val layout =
            layoutInflater.inflate(
                R.layout.popup_upload_video,
                window.decorView as ViewGroup,
                false
            )
        val dialog = showAlertDialog(layout)
        // Not cancelable, so the user cannot dismiss it early; dismissal comes from the
        // upload's completion.
        dialog.setCancelable(false)
        val tvUploadDesc = layout.findViewById<TextView>(R.id.tvUploadDesc)
        val ivUploadProgress = layout.findViewById<ProgressBar>(R.id.ivUploadProgress)
        val tvUploadProgress = layout.findViewById<TextView>(R.id.tvUploadProgress)
        dialog.setOnDismissListener {
            // After a failure, coverURL and videoId are still null, so the listener returns
            // without reporting anything.
            if (coverURL == null || videoId == null) return@setOnDismissListener
            launchWithNullResult2(
                { videoViewModel.uploadVideoSuccessAsync(UploadVideoSuccess(coverURL!!,descInfo,videoId!!,videoURL!!)) },
                {
                    showToast("上传成功")
                    LiveEventBus.get<Boolean>("upload_video").post(true)
                    finish()
                }, onError = {}, true
            )
        }
        dialog.show()
        // The upload runs in UploadVideoService, which reports through UploadVideoHelper. The
        // status is reset first so a finished earlier upload is not taken for this one.
        UploadVideoHelper.uploadLiveData.removeObservers(this)
        UploadVideoHelper.uploadLiveData.value = UploadVideoStatus.init(coverPath)
        UploadVideoHelper.uploadLiveData.observe(this) { status ->
            when (status) {
                is UploadVideoStatus.Update -> {
                    val uploadBytes = status.progress.uploadBytes
                    val totalBytes = status.progress.totalBytes
                    Logger.d("uploadBytes: $uploadBytes,totalBytes:$totalBytes")
                    //上传进度
                    try {
                        // Multiplying before dividing keeps integer precision. For example,
                        // 5,242,880 of 20,971,520 bytes gives 524,288,000 / 20,971,520 = 25, shown
                        // as "25%". The catch keeps a bad value, such as a zero total with integer
                        // arithmetic, from breaking the observer.
                        val percentage = (uploadBytes * 100 / totalBytes).toInt()
                        ivUploadProgress.progress = percentage
                        tvUploadProgress.text = "$percentage%"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                is UploadVideoStatus.Complete -> {
                    //上传结束
                    Logger.d("上传完毕")
                    tvUploadDesc.text = "上传完毕"
                    // These must be assigned before dialog.dismiss(), because the dismiss listener
                    // reads them as soon as the dialog closes.
                    videoId = status.success.storeId
                    coverURL = status.success.imgUrl
                    videoURL = status.success.url
                    dialog.dismiss()
                }
                is UploadVideoStatus.Failed -> {
                    // No cover URL or video id was set, so dismissing sends nothing.
                    showToast("视频上传失败")
                    dialog.dismiss()
                }
                else -> {}
            }
        }
        // The service gets the signature, both file paths and the description as extras. Its
        // progress and result come back only through UploadVideoHelper.uploadLiveData.
        startService(
            Intent(this, UploadVideoService::class.java)
                .putExtra("signature", signature)
                .putExtra("video", videoPath)
                .putExtra("cover", coverPath)
                .putExtra("descInfo", descInfo)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999: cover picked in SelectVideoCoverActivity
        if (requestCode == 999 && resultCode == RESULT_OK) {
            try {
                // If the cover file is missing, openFileInput throws, the exception is caught and
                // coverPath keeps its previous value.
                val bitmap = BitmapFactory.decodeStream(openFileInput("video_cover.png"))
                ivVideoFacade.setImageBitmap(bitmap)
                coverPath = File(filesDir, "video_cover.png").path
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This removes the file written for the picked cover. After this, a coverPath pointing at
        // it no longer resolves.
        val file = File(filesDir, "video_cover.png")
        if (file.exists()) file.delete()
    }

    /**
     * Glide shows default_placeholder both while loading and when the load fails, including for
     * the empty path used when no cover extra was given.
     */
    fun setVideoCover(url: String) {
        Glide.with(this).load(url)
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder).into(ivVideoFacade)
    }
}
