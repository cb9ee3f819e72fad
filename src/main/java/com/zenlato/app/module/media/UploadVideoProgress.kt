/*
 * Holds the bytes sent so far and the total bytes for one upload progress update.
 */
package com.zenlato.app.module.media

data class UploadVideoProgress(val uploadBytes: Long, val totalBytes: Long)
