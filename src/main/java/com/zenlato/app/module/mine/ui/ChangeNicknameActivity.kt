/*
 * Edits the nickname and saves it through UserViewModel. Once saved, the new name goes into
 * UserInfoLiveData so every screen observing it updates. The name is then handed back to the
 * caller as the activity result.
 */
package com.zenlato.app.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import com.prinoza.hhw.android.R
import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.mine.UserViewModel

/**
 * 修改昵称。extra "nickname" 为当前昵称；保存成功后以 RESULT_OK 带回新的 "nickname"
 */
class ChangeNicknameActivity : AbstractActivity() {

    private val userViewModel: UserViewModel by viewModels()

    private val etNickname: EditText by lazy { findViewById(R.id.etNickname) }

    override fun getLayout(): Int = R.layout.activity_change_nickname

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "修改昵称"
        right_menu.text = "保存"
        right_menu.visibility = View.VISIBLE
        right_menu.setTextColor(Color.parseColor("#2F3635"))
        // Moves the cursor after the prefilled name; without the extra the field starts empty.
        intent.getStringExtra("nickname")?.let {
            etNickname.setText(it)
            etNickname.setSelection(etNickname.text.length)
        }
        right_menu.singleClick { save() }
    }

    private fun save() {
        // Trimmed before checking: "  Amy " is saved as "Amy", and input of only spaces counts as
        // empty and sends no request.
        val nickname = etNickname.text.toString().trim()
        if (nickname.isEmpty()) {
            showToast("昵称不能为空")
            return
        }
        // The second block updates the shared name, sets the result and closes; the screen stays
        // open unless that block runs.
        launchWithNullResult2({
            userViewModel.updateUserInfoAsync("nickname", nickname)
        }, {
            UserInfoLiveData.usernameLiveData.value = nickname
            setResult(Activity.RESULT_OK, Intent().putExtra("nickname", nickname))
            finish()
        })
    }
}
