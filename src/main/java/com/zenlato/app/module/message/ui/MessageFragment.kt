/*
 * Hosts the IM conversation list and opens either a chat or a system message list when a
 * conversation is tapped. onViewCreated binds the ConversationLayout and the click listener.
 * onResume loads the list once per view after a login check. lastClickTime and isFirstLoadData are
 * reset in onDestroyView so a rebuilt view starts fresh.
 */
package com.zenlato.app.module.message.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ui.AbstractMainFragment
import com.zenlato.app.module.chat.chat.ChatActivity
import com.prinoza.hhw.android.R
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout

class MessageFragment : AbstractMainFragment() {

    lateinit var conversationLayout: ConversationLayout

    companion object {
        fun newInstance(bundle: Bundle): MessageFragment {
            return MessageFragment().apply { arguments = bundle }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        conversationLayout = view.findViewById(R.id.conversationLayout)
        // initDefault must run before conversationList is accessed and before loadConversationList
        // in onResume.
        conversationLayout.initDefault()

        conversationLayout.conversationList.setOnItemClickListener { view, position, info ->
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return@setOnItemClickListener
            }
            lastClickTime = System.currentTimeMillis()
            // Type 1 conversations open a chat. Every other type is treated as a system notice
            // list whose ID becomes IMMessageListActivity's message_type and conversation ID.
            when (info.type) {
                1 -> {
                    // 普通C2C
                    val chatInfo = ChatInfo()
                    chatInfo.chatName = info.title
                    chatInfo.id = info.id
                    // The own IM ID is read from the "im_id" key in defaultMMKV and may be null if
                    // that key was never stored.
                    chatInfo.imId = defaultMMKV?.decodeString("im_id")
                    chatInfo.type = if (info.isGroup) {
                        V2TIMConversation.V2TIM_GROUP
                    } else {
                        V2TIMConversation.V2TIM_C2C
                    }
                    val intent = Intent(requireContext(), ChatActivity::class.java)
                        .putExtra("chat_info", chatInfo)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                else -> {
                    // 系统通知

                    startActivity(
                        Intent(
                            requireContext(),
                            IMMessageListActivity::class.java
                        )
                            .putExtra("message_type",info.id)
                            .putExtra("title",info.title)
                    )
                }
            }

        }
    }

    /**
     * Guards against reloading the conversation list on every resume; it is cleared only when the
     * view is destroyed.
     */
    var isFirstLoadData = true
    var lastClickTime: Long = 0


    override fun onResume() {
        super.onResume()
        // Without a login nothing loads and the flag stays set, so the first resume after login
        // still loads.
        if (!checkLogin()) return
        if (isFirstLoadData) {
            isFirstLoadData = false
            conversationLayout.loadConversationList()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view instance is new, so it must load its list again and must not inherit the
        // tap timing.
        isFirstLoadData = true
        lastClickTime = 0
    }
}
