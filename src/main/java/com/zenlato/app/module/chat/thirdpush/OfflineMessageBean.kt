package com.zenlato.app.module.chat.thirdpush

/**
 * The chat an offline push belongs to: chatType is a V2TIMConversation type (C2C or group), sender
 * the peer's user id or the group id.
 */
data class OfflineMessageBean(
    val chatType: Int,
    val sender: String
)
