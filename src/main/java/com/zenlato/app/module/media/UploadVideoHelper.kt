/*
 * Relays one video upload's state to observers through a single process-wide LiveData: init with
 * the cover path, then progress updates, then complete or fail. Every call uses postValue, so it
 * may come from any thread, and rapid posts can merge into the latest value.
 */
package com.zenlato.app.module.media

import androidx.lifecycle.MutableLiveData

object UploadVideoHelper {
    val uploadLiveData: MutableLiveData<UploadVideoStatus<Any>> = MutableLiveData()

    fun init(coverPath: String?) {
        uploadLiveData.postValue(UploadVideoStatus.init(coverPath))
    }

    fun update(uploadBytes: Long, totalBytes: Long) {
        uploadLiveData.postValue(
            UploadVideoStatus.update(
                UploadVideoProgress(
                    uploadBytes, totalBytes
                )
            )
        )
    }

    fun complete(uploadVideoSuccess: UploadVideoSuccess) {
        uploadLiveData.postValue(UploadVideoStatus.complete(uploadVideoSuccess))
    }

    fun fail() {
        uploadLiveData.postValue(UploadVideoStatus.fail())
    }
}
