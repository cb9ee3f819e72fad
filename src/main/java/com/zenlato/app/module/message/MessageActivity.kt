/*
 * Hosts the message screen. It shows a transparent toolbar with a bold title and a back button,
 * then places a MessageFragment, built from an empty bundle, into messageLayout.
 */
package com.zenlato.app.module.message

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.message.ui.MessageFragment
import com.prinoza.hhw.android.R

class MessageActivity : AbstractActivity() {

    override fun getLayout(): Int = R.layout.activity_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarLayout.visibility = View.VISIBLE
        toolbarLayout.setBackgroundColor(Color.TRANSPARENT)
        toolbarTitle.text = "消息"
        toolbarTitle.typeface = Typeface.DEFAULT_BOLD
        ivBack.visibility = View.VISIBLE
        val bundle = Bundle()
        // The fragment is built on every creation but only added when there is no saved state;
        // after recreation this new instance is simply discarded.
        val fragment = MessageFragment.newInstance(bundle)
        // The fragment is added only on first creation; a recreated activity keeps the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.messageLayout, fragment).commit()
        }
    }
}
