package com.zenlato.app.module.media

/**
 * 视频上传完成后的结果：封面地址、描述、点播文件id(storeId)和视频地址
 */
data class UploadVideoSuccess(
    val imgUrl: String,
    val descInfo: String,
    val storeId: String,
    val url: String
)
