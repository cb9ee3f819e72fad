/*
 * Models a video upload as a sealed set of states: Init with an optional cover path, Update with
 * progress, Complete with the result, and the singleton Failed. The companion factories widen each
 * state to UploadVideoStatus<Any>, so all four share one static type.
 */
package com.zenlato.app.module.media

/**
 * 视频上传状态：开始(封面路径)、进度、完成
 */
sealed class UploadVideoStatus<out T> {

    data class Init(val coverPath: String?) : UploadVideoStatus<Nothing>()

    data class Update(val progress: UploadVideoProgress) : UploadVideoStatus<UploadVideoProgress>()

    data class Complete(val success: UploadVideoSuccess) : UploadVideoStatus<UploadVideoSuccess>()

    object Failed : UploadVideoStatus<Nothing>()

    companion object {
        fun init(coverPath: String?): UploadVideoStatus<Any> = Init(coverPath)

        fun update(progress: UploadVideoProgress): UploadVideoStatus<Any> = Update(progress)

        fun complete(success: UploadVideoSuccess): UploadVideoStatus<Any> = Complete(success)

        fun fail(): UploadVideoStatus<Any> = Failed
    }
}
