/*
 * Lets the user pick a cover frame from a video and stores the choice as a PNG in app-private
 * storage. On create, an IO coroutine opens the video path from the intent, reads its duration,
 * shows and saves a first cover, then fills a strip of evenly spaced thumbnails. Each slider
 * release picks the frame at that fraction of the duration, updates the preview and the slider,
 * and rewrites the file. The retriever, duration and selected bitmap are shared by these
 * coroutines, and coverMutex makes each pick-and-save run one at a time. Confirm returns RESULT_OK
 * with no data, so the result exists only as the saved file.
 */
package com.zenlato.app.module.media.ui.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.util.DisplayMetrics
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope

import com.android.common.lib.widget.GallerySlider
import com.android.common.lib.widget.GallerySliderLayout
import com.android.common.lib.widget.GalleryViewLayout
import com.blankj.utilcode.util.ScreenUtils
import com.zenlato.app.base.ext.lazyUnSafe
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.utils.KtTools
import com.prinoza.hhw.android.R

import java.io.File

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SelectVideoCoverActivity : AppCompatActivity() {

    val mGalleryView by lazyUnSafe { findViewById<GalleryViewLayout>(R.id.mGalleryView) }
    val mGallerySliderLayout by lazyUnSafe { findViewById<GallerySliderLayout>(R.id.mGallerySliderLayout) }
    val mVideoCover by lazyUnSafe { findViewById<AppCompatImageView>(R.id.mVideoCover) }

    /**
     * Latest chosen frame, written by the loading and slider coroutines and read by compress; a
     * failed slider lookup sets it to null.
     */
    @JvmField
    var mSelectedCoverBmp: Bitmap? = null
    @JvmField
    val retriever = MediaMetadataRetriever()

    /**
     * Video length in microseconds; it stays 0 until metadata is read, or if the duration key is
     * missing.
     */
    @JvmField
    var mVideoDuration = 0L

    private val coverMutex = Mutex()

    override fun onCreate(savedInstanceState: Bundle?) {
        window.statusBarColor = Color.parseColor("#FF121212")
        window.navigationBarColor = Color.BLACK
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_video_cover)

        // Any failure while loading, such as a missing path or an unreadable source, closes the
        // screen on the main thread.
        val coroutineExceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
            runOnUiThread { finish() }
        }
        lifecycleScope.launch(Dispatchers.IO + coroutineExceptionHandler) {
            coverMutex.withLock {
            val videoPath = intent.getStringExtra("upload_video_path")
            retriever.setDataSource(videoPath)

            // duration metadata is in milliseconds, frame lookups take microseconds
            mVideoDuration = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
                ?: 0L) * 1000
            // From Q on, the thumbnail is sized to the free area: screen width minus two side
            // paddings, and height minus the bars and panels; older versions take the frame at
            // time 0 at its native size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val padding2 = resources.getDimensionPixelSize(R.dimen.dp_59)
                val bottomPanel = resources.getDimensionPixelSize(R.dimen.dp_27)
                val galleryHeight = resources.getDimensionPixelSize(R.dimen.dp_8)
                val galleryPaddingBottom = resources.getDimensionPixelSize(R.dimen.dp_174)
                val displayMetrics: DisplayMetrics = resources.displayMetrics
                val width = displayMetrics.widthPixels
                val height = displayMetrics.heightPixels - KtTools.getStatusBarHeight(this@SelectVideoCoverActivity) - KtTools.getNavigationBarHeight(this@SelectVideoCoverActivity) - bottomPanel - galleryHeight - galleryPaddingBottom
                mSelectedCoverBmp = ThumbnailUtils.createVideoThumbnail(
                    File(videoPath!!),
                    Size(width - 2 * padding2, height),
                    CancellationSignal()
                )
            } else {
                mSelectedCoverBmp = retriever.getFrameAtTime(0L)
            }

            withContext(Dispatchers.Main) {
                mVideoCover.setImageBitmap(mSelectedCoverBmp)
            }

            // Saving here means a file exists even if the slider is never moved.
            compress()
            }
            // The strip is built after the lock is released, so slider picks can run while
            // thumbnails load.
            val padding = resources.getDimensionPixelSize(R.dimen.dp_15)
            val screenWidth = ScreenUtils.getScreenWidth()
            val galleryItemWidth = resources.getDimensionPixelSize(R.dimen.dp_34)
            // This rounds up the fit of items into the padded width: 1080 px wide, 45 px padding
            // and 102 px items give (1080-90-1)/102+1 = 10; the loop then adds count+1 = 11
            // frames.
            val count = (screenWidth - 2 * padding - 1) / galleryItemWidth + 1
            val splitDuration = mVideoDuration / count

            val itemLp = LinearLayoutCompat.LayoutParams(galleryItemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            for (i in 0..count) {
                val bitmap = retriever.getFrameAtTime(splitDuration * i - 1, MediaMetadataRetriever.OPTION_CLOSEST)
                withContext(Dispatchers.Main) {
                    val imageView = ImageView(this@SelectVideoCoverActivity)
                    imageView.layoutParams = itemLp
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView.setImageBitmap(bitmap)
                    mGalleryView.addView(imageView)
                }
            }
        }

        mGallerySliderLayout.setOnRangeChangedCallback(object: GallerySliderLayout.OnRangeChangedCallback {
            override fun onRangedChanged(releasedChild: View, percent: Float) {
                // Errors here are swallowed, leaving the preview as it was.
                lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { coroutineContext, throwable -> }) {
                    coverMutex.withLock {
                    // For example, 0.5 of 10,000,000 µs gives 5,000,000, and the closest frame to
                    // 4,999,999 µs is fetched.
                    val pos = (mVideoDuration * percent).toLong()
                    mSelectedCoverBmp = try {
                        retriever.getFrameAtTime(pos - 1, MediaMetadataRetriever.OPTION_CLOSEST)
                    } catch (e: Exception) {
                        null
                    }
                    // A null frame skips both the view update and the save, so the file keeps the
                    // last good cover.
                    mSelectedCoverBmp?.let {
                        withContext(Dispatchers.Main) {
                            mVideoCover.setImageBitmap(it)
                            (releasedChild as GallerySlider).setPlaceHolder(it)
                        }
                        compress()
                    }
                    }
                }
            }
        })
        findViewById<View>(R.id.btnCancel).singleClick { finish() }
        findViewById<View>(R.id.btnConfirm).singleClick {
            // The result carries no extras; the caller reads the chosen cover from
            // video_cover.png.
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Overwrites video_cover.png each call; PNG is lossless, so the quality value 100 has no
     * effect; with a null bitmap the file is truncated to empty.
     */
    fun compress() {
        openFileOutput("video_cover.png", MODE_PRIVATE).use { fos ->
            mSelectedCoverBmp?.compress(Bitmap.CompressFormat.PNG, 100, fos)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        retriever.release()
    }
}
