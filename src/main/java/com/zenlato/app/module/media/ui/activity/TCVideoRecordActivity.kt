/*
 * Records a short video. The camera preview starts in onCreate, and a single button starts or
 * stops recording. The recorder's listener drives the rest: progress updates the seconds label,
 * and completion resets the button and, on success, hands the video and cover paths to the upload
 * screen and closes this one.
 */
package com.zenlato.app.module.media.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.media.ui.fragment.UpLoadVideoActivity
import com.prinoza.hhw.android.R
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.ugc.TXRecordCommon
import com.tencent.ugc.TXUGCRecord
import java.io.File

/**
 * 拍摄短视频：通过TXUGCRecord预览和录制，录制完成后把视频和封面交给上传页面
 */
class TCVideoRecordActivity : AbstractActivity(), TXRecordCommon.ITXVideoRecordListener {

    private val videoView by lazy { findViewById<TXCloudVideoView>(R.id.mRecordVideoView) }
    private val btnRecord by lazy { findViewById<TextView>(R.id.btnRecord) }
    private val tvRecordTime by lazy { findViewById<TextView>(R.id.tvRecordTime) }
    private lateinit var mTXCameraRecord: TXUGCRecord

    override fun getLayout(): Int = R.layout.activity_video_record

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "拍摄视频"
        // The recorder is a shared instance; the listener must be set before recording starts, or
        // progress and completion events would not reach this screen.
        mTXCameraRecord = TXUGCRecord.getInstance(applicationContext)
        mTXCameraRecord.setVideoRecordListener(this)
        val config = TXRecordCommon.TXUGCSimpleConfig()
        config.videoQuality = TXRecordCommon.VIDEO_QUALITY_MEDIUM
        mTXCameraRecord.startCameraSimplePreview(config, videoView)

        btnRecord.singleClick {
            // The recorder's own state decides the action; the button text goes back to "拍摄" only
            // when onRecordComplete arrives.
            if (mTXCameraRecord.isRecording) {
                mTXCameraRecord.stopRecord()
            } else {
                startRecord()
            }
        }
    }

    private fun startRecord() {
        // Falls back to internal storage when the app's external files directory is unavailable.
        val dir = getExternalFilesDir(null) ?: filesDir
        // One timestamp names both files, so a video and its cover share a name stem, e.g.
        // record_T.mp4 and record_T.jpg.
        val time = System.currentTimeMillis()
        val videoPath = File(dir, "record_$time.mp4").path
        val coverPath = File(dir, "record_$time.jpg").path
        if (mTXCameraRecord.startRecord(videoPath, coverPath) != TXRecordCommon.START_RECORD_OK) {
            showToast("录制失败")
            return
        }
        btnRecord.text = "停止"
    }

    override fun onRecordEvent(event: Int, param: Bundle?) {
    }

    override fun onRecordProgress(milliSecond: Long) {
        // Integer division truncates, so 1999 ms shows as "1s".
        tvRecordTime.text = "${milliSecond / 1000}s"
    }

    override fun onRecordComplete(result: TXRecordCommon.TXRecordResult) {
        btnRecord.text = "拍摄"
        if (result.retCode != TXRecordCommon.RECORD_RESULT_OK) {
            showToast("录制失败")
            return
        }
        startActivity(
            Intent(this, UpLoadVideoActivity::class.java)
                .putExtra("upload_video_path", result.videoPath)
                .putExtra("upload_video_cover_path", result.coverPath)
        )
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The preview is stopped before the recorder is released.
        mTXCameraRecord.stopCameraPreview()
        mTXCameraRecord.release()
    }
}
