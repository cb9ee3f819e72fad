/*
 * Looks up the Room VideoDao and sets likeOrUnLike according to whether vodId is already stored.
 * It writes both results into shared Ref cells that VideoPlayFragmentLikeOrUnlike22 reads
 * afterwards, so this step must run first.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.room.VideoDao
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class VideoPlayFragmentLikeOrUnlike11(
    private val videoDao: Ref.ObjectRef<VideoDao>,
    private val likeOrUnLike: Ref.BooleanRef,
    private val vodId: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        videoDao.element = AppApplication.roomClient.videoDao
        // not stored yet means this action is a like
        likeOrUnLike.element = videoDao.element!!.findVideoId(vodId) == null
    }
}
