/*
 * Lets the user pick a local video. On create, the media store is queried on an IO coroutine,
 * newest first, and existing files are shown in a three-column grid. Tapping one grabs its first
 * frame as a JPEG cover off the main thread, then opens the upload screen with the video and cover
 * paths and closes the picker.
 */
package com.zenlato.app.module.media.ui.activity.editor

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.media.ui.fragment.UpLoadVideoActivity
import com.prinoza.hhw.android.R
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 选择本地视频：列出媒体库中的视频，选中后截取首帧作为封面，把视频路径和封面路径交给上传页面
 */
class TCVideoPickerActivity : AbstractActivity() {

    /**
     * duration is in milliseconds, as read from the media store's DURATION column.
     */
    class LocalVideo(val path: String, val duration: Long)

    private val mVideoListView by lazy { findViewById<RecyclerView>(R.id.mVideoListView) }

    private val mVideoAdapter = object : BaseQuickAdapter<LocalVideo, BaseViewHolder>(R.layout.item_video_picker) {
        override fun convert(holder: BaseViewHolder, item: LocalVideo) {
            // Whole seconds split into minutes and seconds, e.g. 125000 ms gives 125 s and
            // "02:05"; past 99 minutes the minutes field grows wider.
            val seconds = item.duration / 1000
            holder.setText(R.id.tvVideoDuration, String.format("%02d:%02d", seconds / 60, seconds % 60))
            Glide.with(context).load(File(item.path))
                .placeholder(R.drawable.video_cover_placeholder)
                .error(R.drawable.video_cover_placeholder)
                .into(holder.getView<ImageView>(R.id.ivVideoThumb))
        }
    }

    override fun getLayout(): Int = R.layout.activity_video_picker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "选择视频"
        mVideoListView.layoutManager = GridLayoutManager(this, 3)
        mVideoListView.adapter = mVideoAdapter
        // Shown while the list is empty, which covers a failed query too, since setList is then
        // never called.
        mVideoAdapter.setEmptyView(R.layout.layout_no_video)
        mVideoAdapter.singleClick { _, position ->
            pickVideo(mVideoAdapter.data[position])
        }
        loadVideos()
    }

    private fun loadVideos() {
        // The empty exception handler makes any failure here silent, leaving the grid empty.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
            val videos = mutableListOf<LocalVideo>()
            // A null cursor adds no rows, so the list is set empty.
            contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION),
                null,
                null,
                MediaStore.Video.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                val durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
                while (cursor.moveToNext()) {
                    // Rows without a file path are skipped.
                    val path = cursor.getString(dataIndex) ?: continue
                    // 媒体库中已被删除的文件不再列出
                    if (File(path).isFile) {
                        videos.add(LocalVideo(path, cursor.getLong(durationIndex)))
                    }
                }
            }
            // The adapter is updated on the main thread only.
            withContext(Dispatchers.Main) {
                mVideoAdapter.setList(videos)
            }
        }
    }

    /**
     * 封面取视频首帧，保存到缓存目录；取不到首帧时封面为空，由上传页面选择封面
     */
    private fun pickVideo(video: LocalVideo) {
        // Errors here are swallowed too; if writing the cover throws, the upload screen is never
        // opened.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
            val coverPath = try {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(video.path)
                    // May return null when no frame can be extracted, which leads to an empty
                    // cover path.
                    retriever.getFrameAtTime(0L)
                } finally {
                    // The retriever is released even when setDataSource throws.
                    retriever.release()
                }
            } catch (e: Exception) {
                null
            }?.let { bitmap ->
                val cover = File(cacheDir, "picker_video_cover.jpg")
                cover.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                cover.path
            } ?: ""
            withContext(Dispatchers.Main) {
                startActivity(
                    Intent(this@TCVideoPickerActivity, UpLoadVideoActivity::class.java)
                        .putExtra("upload_video_path", video.path)
                        .putExtra("upload_video_cover_path", coverPath)
                )
                finish()
            }
        }
    }
}
