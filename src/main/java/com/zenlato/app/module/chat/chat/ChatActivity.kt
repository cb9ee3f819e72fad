/*
 * Shows the chat screen for one conversation, described by a ChatInfo that comes either from the
 * "chat_info" intent extra or from an offline push message. Both onCreate and onNewIntent pass the
 * intent extras to inflateFragment, which swaps in a new ChatFragment built from that bundle. When
 * the IM SDK is not logged in, the fragment is added only after login succeeds. A failed login, or
 * a launch with no chat at all, closes the activity.
 */
package com.zenlato.app.module.chat.chat

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.chat.thirdpush.OfflineMessageDispatcher
import com.prinoza.hhw.android.R
import com.orhanobut.logger.Logger
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

class ChatActivity: AbstractActivity() {

    var chatInfo: ChatInfo? = null
    var chatFragment: ChatFragment? = null

    fun chatLog(content: String): String {
        return "javaClass---------" + content
    }

    override fun getLayout(): Int {
        return R.layout.activity_chat
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarLayout.visibility = View.GONE

        // A "chat_info" extra of any other type is treated as absent.
        val chatInfoTemp = intent.getSerializableExtra("chat_info")
        chatInfo = if (chatInfoTemp is ChatInfo) {
            chatInfoTemp
        } else {
            null
        }

        // An empty bundle is used when there are no extras, so the push path still has a bundle to
        // put the built ChatInfo into.
        val bundle = intent?.extras ?: Bundle()

        // putPushedChatInfo runs first and may set chatInfo, so the activity finishes only when
        // neither a push nor the extra supplies a chat.
        if (!putPushedChatInfo(intent, bundle) && chatInfo == null) {
            Logger.d(chatLog("chatInfo is null"))
            finish()
            return
        }

        inflateFragment(bundle)
    }

    /**
     * Opened from an offline push: builds [chatInfo] from the pushed message and puts it into
     * [bundle]. The fragment reads the chat from this bundle, so the push-built info replaces any
     * "chat_info" already in the intent extras. Returns false when [intent] carries no push.
     */
    private fun putPushedChatInfo(intent: Intent?, bundle: Bundle): Boolean {
        val offlineMessageBean = OfflineMessageDispatcher.parseOfflineMessage(intent) ?: return false
        chatInfo = ChatInfo()
        chatInfo?.type = offlineMessageBean.chatType
        chatInfo?.id = offlineMessageBean.sender
        bundle.putSerializable("chat_info", chatInfo)
        return true
    }

    fun inflateFragment(bundle: Bundle) {
        if (chatFragment == null) {
            // After the activity is recreated, the fragment manager may already hold a
            // ChatFragment, and this lookup lets the remove below drop it instead of stacking a
            // second one.
            chatFragment = supportFragmentManager.findFragmentById(R.id.chatRootContainer) as? ChatFragment
        }
        val loginStatus = V2TIMManager.getInstance().loginStatus
        if (loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            if (chatFragment != null) {
                supportFragmentManager.beginTransaction().remove(chatFragment!!).commit()
            }
            chatFragment = ChatFragment.newInstance(bundle)
            supportFragmentManager.beginTransaction().add(R.id.chatRootContainer, chatFragment!!).commit()
        } else {
            // Not logged in to IM yet: log in first, then show the chat
            AppApplication.appContext.loginIM(onSuccess = {
                if (chatFragment != null) {
                    supportFragmentManager.beginTransaction().remove(chatFragment!!).commit()
                }
                chatFragment = ChatFragment.newInstance(bundle)
                supportFragmentManager.beginTransaction().add(R.id.chatRootContainer, chatFragment!!).commit()
            }, onFail = {
                Logger.d(chatLog("IM login fail"))
                finish()
            })
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent ?: return

        // A new intent without extras is ignored, and the current chat stays on screen.
        val bundle = intent.extras ?: return
        // The return value is ignored: a non-push intent still rebuilds the fragment from its own
        // extras.
        putPushedChatInfo(intent, bundle)
        inflateFragment(bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results are passed on by hand to the current fragment.
        chatFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
