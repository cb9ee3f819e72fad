/*
 * Declares Retrofit endpoints for short videos: a single video, the video list, likes, comments
 * and comment likes, upload steps and appeals. Every method is a suspend function returning
 * BaseResult. Calls that change state or read the user's own appeal records carry the
 * needAccessToken:true header, while reads of videos and comments carry none.
 */
package com.zenlato.app.base.http.api

import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.bean.UploadVideoSignature
import com.zenlato.app.base.bean.VideoAppealInfo
import com.zenlato.app.base.bean.media.VideoCommentResult
import com.zenlato.app.base.bean.media.VideoCommentWrapper
import com.zenlato.app.base.entity.HomeVideoData
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface VideoApi {

    @GET("/vod/vod/{vodId}")
    suspend fun homeVideoInfoAsync(
        @Path("vodId") vodId: Long
    ): BaseResult<HomeVideoData>

    /**
     * 请求参数及说明如下：
     * pn    页码    false    int
     * len    每页数量    false    int
     * key    关键字搜索    false    String
     */
    @GET("/vod/vods")
    suspend fun videoIdList(
        @Query("pn") pn: Int = 0,
        @Query("len") ps: Int = 10,
        @Query("key") searchKey: String? = null
    ): BaseResult<List<HomeVideoData>>


    /**
     * vodId is a String here although homeVideoInfoAsync takes a Long; adding and removing a like
     * differ only in PUT versus DELETE and the path segment.
     */
    @PUT("/my/favorite/add/{vodId}")
    @Headers("needAccessToken:true")
    suspend fun videoLikeAsync(@Path("vodId") vodId: String): BaseResult<Any>

    @DELETE("/my/favorite/del/{vodId}")
    @Headers("needAccessToken:true")
    suspend fun videoRemoveLikeAsync(@Path("vodId") vodId: String): BaseResult<Any>

    /**
     * The comment text is sent as the text query parameter on a PUT, so Retrofit URL-encodes it
     * and no body is sent.
     */
    @PUT("/vod/comment/{vodId}")
    @Headers("needAccessToken:true")
    suspend fun commentVideoAsync(
        @Path("vodId") vodId: Long,
        @Query("text") content: String,
    ): BaseResult<VideoCommentResult>

    /**
     * Pages with page and len, defaulting to page 0 with 10 items; the payload is one
     * VideoCommentWrapper object, not a bare list.
     */
    @GET("/vod/comments/{vodId}")
    suspend fun videoCommentListAsync(
        @Path("vodId") vodId: Long,
        @Query("page") page: Int = 0,
        @Query("len") size: Int = 10
    ): BaseResult<VideoCommentWrapper>

    @PUT("/vod/comment/like/{vodId}/{commentId}")
    @Headers("needAccessToken:true")
    suspend fun likeVideoCommentAsync(
        @Path("commentId") commentId: Long,
        @Path("vodId") vodId: Long
    ): BaseResult<Any>

    /**
     * Uses the same name-based binding as the like call, so unlikeVideoCommentAsync(7, 3) sends
     * DELETE /vod/comment/like/del/3/7.
     */
    @DELETE("/vod/comment/like/del/{vodId}/{commentId}")
    @Headers("needAccessToken:true")
    suspend fun unlikeVideoCommentAsync(
        @Path("commentId") commentId: Long,
        @Path("vodId") vodId: Long
    ): BaseResult<Any>

    /**
     * A POST with no body or parameters; only the needAccessToken header goes with it.
     */
    @POST("/my/vod/preloadVod")
    @Headers("needAccessToken:true")
    suspend fun applyUploadVideoSignatureAsync(): BaseResult<UploadVideoSignature>

    /**
     * The body is a raw RequestBody that the caller builds, and the payload is untyped.
     */
    @PUT("/my/vod/uploadedVod")
    @Headers("needAccessToken:true")
    suspend fun uploadVideoSuccessAsync(@Body body: RequestBody): BaseResult<Any>


    /**
     * 参数
     * content    申诉内容
     * handleId   本上传记录的handleId    有
     */
    @POST("/my/vod/appeal")
    @Headers("needAccessToken:true")
    suspend fun commitVideoAppealInfo(
        @Query("content") content: String,
        @Query("handleId") handleId: Int
    ): BaseResult<Any>


    /**参数
     * pn  int 页数索引
     * ps
     */
    @Headers("needAccessToken:true")
    @POST("/my/vod/appeal/info")
    suspend fun videoAppealInfo(@QueryMap params: Map<String, Int>): BaseResult<VideoAppealInfo>


}
