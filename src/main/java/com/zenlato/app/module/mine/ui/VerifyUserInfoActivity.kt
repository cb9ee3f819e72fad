/*
 * Runs a four-step flow in one container: phone check, identity check, new password and repeated
 * password. Each step is added as a fragment on the back stack, and the step below is hidden
 * rather than removed. A step's back stack depth matches its tag's index in fragmentTagArray, so
 * onCreate and back() can find the visible fragment by tag. Every step method hides mLastFragment
 * and then replaces it, and back() removes it.
 */
package com.zenlato.app.module.mine.ui

import android.os.Bundle
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.mine.fragment.UpdatePasswordFragment
import com.zenlato.app.module.mine.fragment.VerifyIdentityFragment
import com.zenlato.app.module.mine.fragment.VerifyPhoneFragment
import com.prinoza.hhw.android.R

class VerifyUserInfoActivity: AbstractActivity() {

    /**
     * The tag at index n belongs to the fragment at back stack depth n+1, so the steps must be
     * pushed in this order, one entry each.
     */
    val fragmentTagArray = arrayOf("phone", "identity", "password", "repeat-pwd")
    lateinit var mLastFragment: AbstractFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarTitle.text = getString(R.string.my_edit_verify_cardno)
        // After recreation the fragment manager restores the fragments and the back stack itself,
        // so only mLastFragment is looked up. With two entries that is tag index 1, "identity".
        // Returning here avoids adding a second phone fragment.
        if (savedInstanceState != null) {
            mLastFragment = supportFragmentManager
                .findFragmentByTag(fragmentTagArray[supportFragmentManager.backStackEntryCount - 1]) as AbstractFragment
            return
        }

        val fragment = VerifyPhoneFragment()
        supportFragmentManager.beginTransaction().add(
            R.id.verifyContainer,
            fragment,
            fragmentTagArray[0]
        ).addToBackStack(fragmentTagArray[0]).commit()
        mLastFragment = fragment
    }

    override fun getLayout() = R.layout.activity_verify_user_info

    override fun onBackPressed() = back()

    override fun finishCurrentActivity() = back()

    fun back() {
        val fragmentManager = supportFragmentManager
        val count = fragmentManager.backStackEntryCount
        // The title is set for the step that shows after going back. Count 4 leaves the repeat
        // step for the password step and gets the pay password title. Count 3 returns to identity
        // and gets the verify title.
        if (count <= 3) {
            toolbarTitle.text = getString(R.string.my_edit_verify_cardno)
        } else {
            toolbarTitle.text = getString(R.string.my_edit_set_pay_pwd)
        }
        // With only the phone step left, the activity finishes instead of popping into an empty
        // container.
        if (count < 2) {
            finish()
            return
        }
        val ft = fragmentManager.beginTransaction()
        ft.remove(mLastFragment)
        fragmentManager.popBackStack()
        ft.commit()
        // popBackStack is asynchronous, so the new top is found from the count read before
        // popping: count 3 gives tag index 1. That fragment is still attached because the steps
        // below are only hidden.
        mLastFragment = fragmentManager.findFragmentByTag(fragmentTagArray[count - 2]) as AbstractFragment
    }

    fun verifyIdentity(name: String) {
        toolbarTitle.text = getString(R.string.my_edit_verify_cardno)
        val arg = Bundle()
        arg.putString("name", name)
        val fragment = VerifyIdentityFragment.newInstance(arg)
        // setCustomAnimations covers only operations added after it, so the hide here runs without
        // animation while the add animates. The last two arguments are used when popping.
        supportFragmentManager.beginTransaction()
            .hide(mLastFragment)
            .setCustomAnimations(
                R.anim.fragment_enter_from_right_to_left,
                R.anim.fragment_exit_from_left_to_right,
                R.anim.fragment_enter_from_right_to_left,
                R.anim.fragment_exit_from_left_to_right
            )
            .add(
                R.id.verifyContainer,
                fragment,
                fragmentTagArray[1]
            )
            .addToBackStack(fragmentTagArray[1])
            .commit()

        mLastFragment = fragment
    }

    fun updatePassword() {
        toolbarTitle.text = getString(R.string.my_edit_set_pay_pwd)
        val arg = Bundle()
        arg.putBoolean("repeat", false)
        val fragment = UpdatePasswordFragment.newInstance(arg)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_enter_from_right_to_left,
                R.anim.fragment_exit_from_left_to_right,
                R.anim.fragment_enter_from_right_to_left,
                R.anim.fragment_exit_from_left_to_right
            )
            .add(R.id.verifyContainer, fragment, fragmentTagArray[2])
            .addToBackStack(fragmentTagArray[2])
            .hide(mLastFragment)
            .commit()
        mLastFragment = fragment
    }

    /**
     * Fourth step, at depth 4, carries the first password with repeat set to true. Because back()
     * checks for a count above 3, the pay password title is kept on return.
     */
    fun repeatUpdatePassword(password: String) {
        toolbarTitle.text = getString(R.string.my_edit_set_pay_pwd_dup)
        val arg = Bundle()
        arg.putBoolean("repeat", true)
        arg.putString("password", password)
        val fragment = UpdatePasswordFragment.newInstance(arg)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_enter_from_right_to_left,
                R.anim.fragment_exit_from_left_to_right,
                R.anim.fragment_enter_from_right_to_left,
                R.anim.fragment_exit_from_left_to_right
            )
            .add(R.id.verifyContainer, fragment, fragmentTagArray[3])
            .addToBackStack(fragmentTagArray[3])
            .hide(mLastFragment)
            .commit()
        mLastFragment = fragment
    }

    fun returnToUserAccount() {
        // Pops one step at once, then reports RESULT_OK to the caller and closes.
        supportFragmentManager.popBackStackImmediate()
        setResult(RESULT_OK)
        finish()
    }

}
