/*
 * Walks the user through account deletion in three steps: tip, notice and confirm. Each step is a
 * fragment filled with text loaded from the server. onCreate loads that text through
 * userViewModel, builds all three fragments into a shared list and shows the first one. The button
 * then hides the current step and adds the next, so mCurrentIndex, the selected tab child and the
 * fragment back stack all move together. On the last step the button hands the confirm fragment's
 * phone and pin to onNext, which deletes the account, while back pops one step at a time.
 */
package com.zenlato.app.module.mine.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zenlato.app.base.ext.clickSpan
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.module.mine.UserViewModel
import com.zenlato.app.module.mine.fragment.ConfirmOfDeleteFragment
import com.zenlato.app.module.mine.fragment.DeleteAccountResultActivity
import com.zenlato.app.module.mine.fragment.NoticeOfDeleteFragment
import com.zenlato.app.module.mine.fragment.TipOfDeleteFragment
import com.prinoza.hhw.android.R

class DeleteAccountActivity : AbstractActivity() {

    /**
     * Indexes mFragmentList, tagArray and the children of mTabLayout alike, so it must stay within
     * 0..2.
     */
    private var mCurrentIndex = 0

    val tvUserAgreement by lazy { findViewById<AppCompatTextView>(R.id.tvUserAgreement) }
    val mTabLayout by lazy { findViewById<ConstraintLayout>(R.id.mTabLayout) }
    val btnDeleteAccount by lazy { findViewById<AppCompatTextView>(R.id.btnDeleteAccount) }
    val ivCheckPrivacy by lazy { findViewById<AppCompatImageView>(R.id.ivCheckPrivacy) }
    val mPrivacyLayout by lazy { findViewById<ConstraintLayout>(R.id.mPrivacyLayout) }

    /**
     * Each tag serves as both the fragment tag and the back stack name, and onBackPressed pops by
     * the tag at the current index.
     */
    private val tagArray: Array<String> = arrayOf("tip", "notice", "confirm")

    val userViewModel by viewModels<UserViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarTitle.text = "账号注销"

        // The span runs from the opening bracket to one past the closing bracket, so only the
        // bracketed title and both brackets are clickable.
        tvUserAgreement.clickSpan("勾选同意《用户注销协议》", Color.parseColor("#FF1CAEA0"),
            "勾选同意《用户注销协议》".indexOf('《'),
            "勾选同意《用户注销协议》".lastIndexOf('》') + 1
        ) {
            startActivity(
                Intent(this, WebActivity::class.java).putExtra("title", "用户注销协议")
                    .putExtra("url", defaultMMKV?.decodeString("unsubscribe_agreement_url"))
            )
        }

        // Selects the first tab up front to match mCurrentIndex starting at 0.
        mTabLayout.getChildAt(0).isSelected = true
        // Stays empty until unSubscribeInfo succeeds, and the button handler returns early while
        // it is empty.
        val mFragmentList = mutableListOf<Fragment>()
        launchWithNonResult1(
            { userViewModel.unSubscribeInfo() },
            {
                val tipOfDeleteFragment = (TipOfDeleteFragment())
                tipOfDeleteFragment.arguments = Bundle().apply {
                    putString("title", it.remindTitle)
                    putString("content", it.remindDetails)
                }
                val noticeOfDeleteFragment = (NoticeOfDeleteFragment())
                noticeOfDeleteFragment.arguments = Bundle().apply {
                    putString("title", it.noticeTitle)
                    putString("content", it.noticeDetails)
                }
                val confirmOfDeleteFragment = (ConfirmOfDeleteFragment())
                confirmOfDeleteFragment.arguments = Bundle().apply {
                    putString("title", it.affirmTitle)
                    putString("content", it.affirmDetails)
                    putString("confirm", it.affirmStr)
                }
                mFragmentList.add(tipOfDeleteFragment)
                mFragmentList.add(noticeOfDeleteFragment)
                mFragmentList.add(confirmOfDeleteFragment)

                // Only the first step is added here. Its back stack entry makes the count 1, which
                // onBackPressed reads as being on the first step.
                supportFragmentManager.beginTransaction()
                    .add(R.id.mStatusViewContainer, mFragmentList[mCurrentIndex], tagArray[mCurrentIndex])
                    .addToBackStack(tagArray[mCurrentIndex])
                    .commit()
            },
            {},
            true
        )

        ivCheckPrivacy.singleClick {
            ivCheckPrivacy.isSelected = !ivCheckPrivacy.isSelected
        }

        btnDeleteAccount.singleClick {
            if (mFragmentList.isEmpty()) return@singleClick
            val transaction = supportFragmentManager.beginTransaction()

            // The last step never advances; the button only submits the confirm fragment's input.
            if (mCurrentIndex == 2) {
                (mFragmentList[mCurrentIndex] as ConfirmOfDeleteFragment).confirm { phone, pin ->
                    onNext(phone, pin)
                }
                return@singleClick
            }

            // The agreement check only gates leaving the first step, because mPrivacyLayout is
            // hidden once the index passes 0.
            if (!ivCheckPrivacy.isSelected && mCurrentIndex == 0) { //现在 在提示页
                showToast("请先用户注销协议")
                return@singleClick
            }

            mTabLayout.getChildAt(mCurrentIndex).isSelected = false
            // The old step is hidden inside the same transaction that adds the next one. Popping
            // that entry later therefore removes the new step and shows the old one again.
            transaction.hide(mFragmentList[mCurrentIndex])
            mCurrentIndex++
            mTabLayout.getChildAt(mCurrentIndex).isSelected = true

            // For example, after moving from 0 to 1 the agreement row is hidden and the button
            // keeps its continue label. Moving to 2 switches the label to the confirm text.
            mPrivacyLayout.visibility = if (mCurrentIndex < 1) View.VISIBLE else View.GONE

            btnDeleteAccount.text = if (mCurrentIndex > 1) "确认" else "我知道了，继续注销"

            if (mCurrentIndex <= 2 && mCurrentIndex >= 0)
                transaction
                    .add(R.id.mStatusViewContainer, mFragmentList[mCurrentIndex], tagArray[mCurrentIndex])
                    .addToBackStack(tagArray[mCurrentIndex])
                    .commit()

        }
    }

    /**
     * Proceeds only when phone is non-empty and pin equals it exactly. On success it opens the
     * result screen with the server's result and finishes, so back cannot return to the steps.
     */
    fun onNext(phone: String?, pin: String?) {

        if (phone.isNullOrEmpty()) {
            showToast("验证信息不能为空")
            return
        }

        if (pin != phone) {
            showToast("验证信息错误")
            return
        }

        launchWithNonResult1({ userViewModel.unSubscribe() },
            {
                startActivity(
                    Intent(this, DeleteAccountResultActivity::class.java)
                    .putExtra("result",it))
                finish()
            },
            {},
            true)
    }


    override fun onBackPressed() {
        // A count below 2 means only the first step is stacked, so back leaves the screen.
        if (supportFragmentManager.backStackEntryCount < 2) {
            super.onBackPressed()
            finish()
        } else {
            mTabLayout.getChildAt(mCurrentIndex).isSelected = false
            // Popping inclusively from the current tag undoes that step's add-and-hide
            // transaction. For example, going from index 2 to 1 restores the notice fragment and
            // selects tab 1.
            supportFragmentManager.popBackStack(tagArray[mCurrentIndex], FragmentManager.POP_BACK_STACK_INCLUSIVE);

            mCurrentIndex--
            mPrivacyLayout.visibility = if (mCurrentIndex == 0) View.VISIBLE else View.GONE
            mTabLayout.getChildAt(mCurrentIndex).isSelected = true
        }
    }

    override fun getLayout(): Int = R.layout.activity_delete_account
}
