/*
 * Opens a chat with a shop's customer service from either an activity or a fragment. Each variant
 * fetches the shop's service info through CommonViewModel and fills a ChatInfo with the nickname,
 * IM id and group id. It then starts ChatActivity in a new task, passing the ChatInfo and the shop
 * id as extras. The fragment variant also merges a caller-supplied Bundle into the intent.
 */
package com.zenlato.app.base.ext

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.viewModels
import com.zenlato.app.base.CommonViewModel
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.chat.chat.ChatActivity
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

fun AbstractActivity.chatWithShop(shopId: String, isGroup: Boolean = true) {
    // viewModels() is scoped to this activity, so every call reuses the same CommonViewModel
    // instance.
    val commonViewModel: CommonViewModel by viewModels()
    launchWithNonResult1({
        commonViewModel.shopServiceInfo(shopId)
    }, {

        val chatInfo = ChatInfo()
        chatInfo.chatName = it.nickName
        chatInfo.imId = it.imId
        chatInfo.id = it.groupId
        // When isGroup is false, type keeps ChatInfo's default. The activity variant defaults
        // isGroup to true.
        if (isGroup) {
            chatInfo.type = V2TIMConversation.V2TIM_GROUP
        }
        startActivity(
            Intent(this, ChatActivity::class.java).putExtra(
                "chat_info",
                chatInfo
            ).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            ).putExtra("shop_id", shopId)
        )
    }, {}, true)

}

fun AbstractFragment.chatWithShop(shopId: String, isGroup: Boolean, extras: Bundle) {
    // Scoped to this fragment, separate from any instance held by the host activity.
    val commonViewModel: CommonViewModel by viewModels()
    launchWithNonResult1({
        commonViewModel.shopServiceInfo(shopId)
    }, {

        val chatInfo = ChatInfo()
        chatInfo.chatName = it.nickName
        chatInfo.imId = it.imId
        chatInfo.id = it.groupId
        if (isGroup) {
            chatInfo.type = V2TIMConversation.V2TIM_GROUP
        }
        // putExtras runs last, so a key in extras such as shop_id replaces the value set before
        // it.
        startActivity(
            Intent(requireContext(), ChatActivity::class.java).putExtra(
                "chat_info",
                chatInfo
            ).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            ).putExtra("shop_id", shopId).putExtras(extras)
        )
    }, {}, true)
}
