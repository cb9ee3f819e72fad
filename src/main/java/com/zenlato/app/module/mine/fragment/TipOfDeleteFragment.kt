/*
 * First account-deletion step, built like the other steps. It shares the generic step layout and
 * only fills the title and text from its arguments.
 */
package com.zenlato.app.module.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ui.AbstractFragment

/**
 * 账号注销第一步：注销提醒。arguments："title"、"content"
 */
class TipOfDeleteFragment : AbstractFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delete_account_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Absent arguments give empty text rather than the layout's own text.
        view.findViewById<TextView>(R.id.tvStepTitle).text = arguments?.getString("title") ?: ""
        view.findViewById<TextView>(R.id.tvStepContent).text = arguments?.getString("content") ?: ""
    }
}
