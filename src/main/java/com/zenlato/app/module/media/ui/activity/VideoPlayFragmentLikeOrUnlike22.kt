/*
 * Applies the decision made by VideoPlayFragmentLikeOrUnlike11: when the shared flag is true it
 * stores vodId, and otherwise it removes that id through removeLikeVideoId.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.base.bean.VideoId
import com.zenlato.app.base.room.VideoDao
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class VideoPlayFragmentLikeOrUnlike22(
    private val likeOrUnLike: Ref.BooleanRef,
    private val videoDao: Ref.ObjectRef<VideoDao>,
    private val vodId: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (likeOrUnLike.element) {
            // The safe call skips the database write if the dao Ref was never filled.
            videoDao.element?.insertVideoId((VideoId(vodId)))
        } else {
            videoDao.element?.removeLikeVideoId((VideoId(vodId)))
        }
    }
}
