package com.zenlato.app.module.chat.thirdpush

import android.content.Intent
import com.tencent.imsdk.v2.V2TIMConversation
import org.json.JSONObject

/**
 * Reads the chat a tapped offline push points at from the notification's "ext" extra, the same
 * JSON that SplashActivity routes: {"conversationType":201,"fromId":"<group id>",...}.
 */
object OfflineMessageDispatcher {

    /** conversationType of a chat with a shop's service group. */
    private const val CONVERSATION_SHOP_CHAT = 201

    /**
     * Returns null when the intent carries no "ext", the text is not JSON, a key is missing, or
     * the push is not a chat.
     */
    fun parseOfflineMessage(intent: Intent?): OfflineMessageBean? {
        val ext = intent?.extras?.getString("ext") ?: return null
        return try {
            val json = JSONObject(ext)
            // Both keys must be present. A conversationType that is not a number throws and ends
            // as null below.
            if (!json.has("conversationType") || !json.has("fromId")) return null
            if (json.getInt("conversationType") != CONVERSATION_SHOP_CHAT) return null
            val sender = json.getString("fromId")
            // Only conversationType 201 is handled, always as a group chat. An empty fromId gives
            // null.
            if (sender.isEmpty()) null else OfflineMessageBean(V2TIMConversation.V2TIM_GROUP, sender)
        } catch (e: Exception) {
            null
        }
    }
}
