/*
 * Pairs one home video's data with a replaceable VOD player.
 */
package com.zenlato.app.module.media

import com.zenlato.app.base.entity.HomeVideoData
import com.tencent.rtmp.TXVodPlayer

data class HomeVideoWrapper(
    val videoData: HomeVideoData,
    var player: TXVodPlayer
)
