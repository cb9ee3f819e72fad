/*
 * Applies a like toggle locally, using the references that LikeOrUnlikeCheck filled. A true flag
 * inserts vodId into the DAO's stored ids, and a false flag removes it.
 */
package com.zenlato.app.module.media.ui.fragment

import com.zenlato.app.base.bean.VideoId
import com.zenlato.app.base.room.VideoDao
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class LikeOrUnlikeUpdate(
    private val likeOrUnLike: Ref.BooleanRef,
    private val videoDao: Ref.ObjectRef<VideoDao>,
    private val vodId: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the DAO reference was never set, the safe calls skip both branches and nothing is
        // written.
        if (likeOrUnLike.element) videoDao.element?.insertVideoId(videoId = VideoId(vodId))
        else videoDao.element?.removeLikeVideoId(videoId = VideoId(vodId))
    }
}
