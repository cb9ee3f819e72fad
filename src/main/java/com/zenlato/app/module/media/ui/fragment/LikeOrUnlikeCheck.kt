/*
 * Prepares two shared references before a like toggle. It fetches the video DAO from the app's
 * Room client and sets likeOrUnLike to true when vodId has no stored entry, meaning the next step
 * should like the video.
 */
package com.zenlato.app.module.media.ui.fragment

import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.room.VideoDao
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class LikeOrUnlikeCheck(
    private val videoDao: Ref.ObjectRef<VideoDao>,
    private val likeOrUnLike: Ref.BooleanRef,
    private val vodId: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The DAO is kept in the shared reference so LikeOrUnlikeUpdate can reuse the same
        // instance later.
        videoDao.element = AppApplication.roomClient.videoDao
        likeOrUnLike.element = videoDao.element!!.findVideoId(vodId) == null
    }
}
