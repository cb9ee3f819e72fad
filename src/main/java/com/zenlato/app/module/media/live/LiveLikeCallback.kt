/*
 * Reports a finished like count to the server through the view model, and only on success relays
 * that count to the live room.
 */
package com.zenlato.app.module.media.live

import org.json.JSONObject

internal class LiveLikeCallback(private val activity: LiveWatchActivity) :
    DianzanDetector.OnDianzanCallback {
    override suspend fun onDownFinish(count: Int) {
        val result =
            activity.liveViewModel.dianzanAsync(activity.mLiveRoomId, count)
        if (result.isSuccess()) {

            // Broadcast the like count to the room
            activity.mMLVBLiveRoom.sendRoomCustomMsg(804.toString(),
                JSONObject().apply {
                    put("type", 804)
                    put("data", JSONObject().apply {
                        put("count", count)
                    })
                }.toString(), null)
        }
    }
}
