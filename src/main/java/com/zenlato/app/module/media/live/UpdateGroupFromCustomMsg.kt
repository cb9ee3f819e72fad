/*
 * Reads group details from a custom-message JSON, stores them as the activity's groupInfo and
 * refreshes the discount from the joined and limit counts. Every field is read before groupInfo is
 * assigned, so a missing or mistyped key throws, the exception is printed, and groupInfo and the
 * discount stay unchanged.
 */
package com.zenlato.app.module.media.live

import com.zenlato.app.base.bean.EnterRoomResult

import org.json.JSONObject

fun LiveWatchActivity.updateGroupFromCustomMsg(data: JSONObject) {
    try {
        val id = data.getLong("id")
        val joinedNum = data.getInt("joinedNum")
        val limitNum = data.getInt("limitNum")
        val price = data.getInt("price")
        val refId = data.getInt("refId")
        val title = data.getString("title")
        groupInfo = EnterRoomResult.GroupInfo(id, null, joinedNum, limitNum, price, 0, title)

        updateDiscount(joinedNum, limitNum)

    } catch (e: Exception) {
        e.printStackTrace()
    }
}
