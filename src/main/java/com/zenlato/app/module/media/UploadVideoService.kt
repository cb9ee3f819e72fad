/*
 * Starts a video upload for each start command using TXUGCPublish. It reads the signature, video
 * path, cover path and description from the intent extras. Progress, success and failure go to
 * UploadVideoHelper's LiveData, so screens follow the upload without binding, and onBind returns
 * null. A success carries the returned cover URL, video id and video URL together with the passed
 * description.
 */
package com.zenlato.app.module.media

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.orhanobut.logger.Logger
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublish
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef

class UploadVideoService : Service() {

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * A system restart passes a null intent, which carries no upload, so nothing starts.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) return super.onStartCommand(intent, flags, startId)
        val signature = intent.getStringExtra("signature")
        val videoPath = intent.getStringExtra("video")
        val coverPath = intent.getStringExtra("cover")
        // The description is only passed through to the success result, so a missing extra becomes
        // an empty string.
        val descInfo = intent.getStringExtra("descInfo") ?: ""
        Logger.d("视频上传路径：$videoPath,封面：$coverPath")
        UploadVideoHelper.init(coverPath)
        // A new publisher and listener are created for every start command, so each command runs
        // its own upload.
        val mVideoPublish = TXUGCPublish(applicationContext)
        val mPublishVideoListener = object : TXUGCPublishTypeDef.ITXVideoPublishListener {
            override fun onPublishProgress(uploadBytes: Long, totalBytes: Long) {
                UploadVideoHelper.update(uploadBytes, totalBytes)
            }

            override fun onPublishComplete(result: TXUGCPublishTypeDef.TXPublishResult) {
                Logger.d("短视频发布完成: $result")
                // Any return code other than PUBLISH_RESULT_OK posts fail and no success value.
                if (result.retCode != TXUGCPublishTypeDef.PUBLISH_RESULT_OK) {
                    UploadVideoHelper.fail()
                    return
                }
                UploadVideoHelper.complete(
                    UploadVideoSuccess(
                        result.coverURL,
                        descInfo, result.videoId, result.videoURL
                    )
                )
            }
        }
        val params = TXUGCPublishTypeDef.TXPublishParam()
        // 签名
        params.signature = signature
        // 视频文件
        params.videoPath = videoPath
        // 封面文件
        params.coverPath = coverPath
        // 发布视频；不能开始时同样报失败
        if (mVideoPublish.publishVideo(params) != TXUGCPublishTypeDef.PUBLISH_RESULT_OK) UploadVideoHelper.fail()
        // 设置监听器
        mVideoPublish.setListener(mPublishVideoListener)
        // The default return is START_STICKY, which lets the system restart the service with a
        // null intent; that case is handled at the top.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
