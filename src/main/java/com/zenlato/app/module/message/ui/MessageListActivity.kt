/*
 * Shows one message list screen. It reads the "message_type" integer from the launch extras
 * (default 1) to pick the toolbar title. On first creation it replaces the base screen's status
 * fragment with a MessageListFragment built from the same extras.
 */
package com.zenlato.app.module.message.ui

import android.os.Bundle
import com.zenlato.app.base.ui.MultiStatusActivity

class MessageListActivity : MultiStatusActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras ?: Bundle()
        // Values 1, 201, 202, 203 and 500 each get their own title. Any other value falls back to
        // the title used for 500.
        val date = bundle.getInt("message_type", 1)
        toolbarTitle.text =
            when (date) {
                1 -> {
                    "系统消息"
                }
                201 -> {
                    "评论消息"
                }
                202 -> {
                    "点赞消息"
                }
                203 -> {
                    "转发消息"
                }
                500 -> {
                    "物流消息"
                }
                else -> {
                    "物流消息"
                }
            }
        val averageListFragment = MessageListFragment.newInstance(bundle)
        // On recreation the fragment manager restores the list fragment it already holds, so
        // adding it again would stack a second list.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .remove(multiStatusFragment)
                .add(com.prinoza.hhw.android.R.id.multiContainer, averageListFragment)
                .commit()
        }
    }

    companion object {
    }
}
