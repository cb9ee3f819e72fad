/*
 * Suspend wrappers for video, comment, follow, upload and appeal requests. Each one runs its
 * videoApi or userApi call on Dispatchers.IO and returns that call's BaseResult unchanged, so
 * callers can use them from any coroutine context. Where a method takes a Boolean, the flag picks
 * one of two paired endpoints. The only method that builds its request here is
 * uploadVideoSuccessAsync.
 */
package com.zenlato.app.module.media.viewmodel

import com.zenlato.app.base.base.BaseModel
import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.UploadVideoSignature
import com.zenlato.app.base.bean.VideoAppealInfo
import com.zenlato.app.base.bean.media.VideoCommentResult
import com.zenlato.app.base.bean.media.VideoCommentWrapper
import com.zenlato.app.base.bean.mine.FollowResult
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.module.media.UploadVideoSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class VideoViewModel : BaseModel() {

    /**
     * The list is requested by page and limit, and is passed straight through.
     */
    suspend fun videoIdListAsync(page: Int, limit: Int): BaseResult<List<HomeVideoData>> = withContext(Dispatchers.IO) {
        videoApi.videoIdList(page, limit)
    }

    /**
     * True calls the like endpoint and false calls the remove-like endpoint. The video id is sent
     * as a String here, while the comment calls pass Long ids.
     */
    suspend fun videoLikeAsync(videoId: Long, like: Boolean): BaseResult<Any> = withContext(Dispatchers.IO) {
        if (like) {
            videoApi.videoLikeAsync(videoId.toString())
        } else {
            videoApi.videoRemoveLikeAsync(videoId.toString())
        }
    }

    suspend fun commentVideoAsync(videoId: Long, comment: String): BaseResult<VideoCommentResult> = withContext(Dispatchers.IO) {
        videoApi.commentVideoAsync(videoId, comment)
    }

    /**
     * True follows and false unfollows the user, and both paths return a FollowResult.
     */
    suspend fun followAsync(userId: String, follow: Boolean): BaseResult<FollowResult> = withContext(Dispatchers.IO) {
        if (follow) {
            userApi.followAsync(userId)
        } else {
            userApi.unFollowAsync(userId)
        }
    }

    suspend fun likeVideoCommentAsync(commentId: Long, vodId: Long, isLike: Boolean): BaseResult<Any> =
        withContext(Dispatchers.IO) {
            if (isLike) {
                videoApi.likeVideoCommentAsync(commentId, vodId)
            } else {
                videoApi.unlikeVideoCommentAsync(commentId, vodId)
            }
        }

    /**
     * Comments are paged by a start value, not by the page and limit that videoIdListAsync uses.
     */
    suspend fun videoCommentListAsync(vodId: Long, start: Int): BaseResult<VideoCommentWrapper> = withContext(Dispatchers.IO) {
        videoApi.videoCommentListAsync(vodId, start)
    }

    suspend fun homeVideoInfoAsync(videoId: Long): BaseResult<HomeVideoData> = withContext(Dispatchers.IO) {
        videoApi.homeVideoInfoAsync(videoId)
    }


    suspend fun applyUploadVideoSignatureAsync(): BaseResult<UploadVideoSignature> = withContext(Dispatchers.IO) {
        videoApi.applyUploadVideoSignatureAsync()
    }

    /**
     * The JSON body is built on the caller's dispatcher. Only the network call switches to IO.
     */
    suspend fun uploadVideoSuccessAsync(success: UploadVideoSuccess): BaseResult<Any> {
        val jObj = JSONObject()
        jObj.put("descInfo", success.descInfo)
        // only the path after the VOD host is sent
        jObj.put("imgUrl", success.imgUrl.substringAfter("vod2.myqcloud.com/"))
        jObj.put("storeId", success.storeId)
        // substringAfter returns the whole string when the host is missing, so a URL without it is
        // sent in full.
        jObj.put("url", success.url.substringAfter("vod2.myqcloud.com/"))
        val requestBody = RequestBody.create(MediaType.parse("application/json"), jObj.toString())

        return withContext(Dispatchers.IO) {
            videoApi.uploadVideoSuccessAsync(requestBody)
        }
    }

    /**
     * The map is forwarded as is, so the caller supplies every query key.
     */
    suspend fun videoAppealInfo(map: Map<String, Int>): BaseResult<VideoAppealInfo> = withContext(Dispatchers.IO) {
        videoApi.videoAppealInfo(map)
    }

    suspend fun commitVideoAppealInfo(content: String, handleId: Int): BaseResult<Any> = withContext(Dispatchers.IO) {
        videoApi.commitVideoAppealInfo(content, handleId)
    }

}
