/*
 * Sets the like state from whether vodId appears in likeVodIdList, then shows the video's like
 * count.
 */
package com.zenlato.app.module.media.ui.fragment

import com.zenlato.app.base.bean.VideoId

private suspend fun PlayVideoFragment.updateLikeState(
    likeVodIdList: List<VideoId>,
    vodId: Long
) {
    val check = likeVodIdList.find { video -> video.vodId == vodId } != null
    updateLike(check)
    tvVideoLike.text = mVideoData.likeCount.toString()
}
