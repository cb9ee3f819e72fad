/*
 * Groups access keys, security token and bucket names with one file's type, object key and path;
 * only those three file fields are var.
 */
package com.zenlato.app.base.entity

data class UploadEntity(
    val AccessKeyId:String,
    val AccessKeySecret:String,
    val BucketName:MutableList<String>,
    val SecurityToken:String,
    var fileType:String,
    var objectKey:String,
    var filePath:String,
)
