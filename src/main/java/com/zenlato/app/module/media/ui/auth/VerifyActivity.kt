/*
 * Runs a three-step verification flow (phone, name, face) by stacking fragments in one container.
 * Each step is added to the back stack under the tag at mFragmentIndex in fragmentTagList.
 * mFragmentIndex, mLastFragment and the step indicator in verifyStateController must stay in step.
 * Forward moves through realName and verifyFace each increment the index, hide the current
 * fragment and add the next one; back presses decrement it. createLiveRoom ends the flow by
 * opening LiveActivity.
 */
package com.zenlato.app.module.media.ui.auth

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.activity.viewModels
import com.zenlato.app.base.bean.VerifyNameResult
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.media.live.LiveActivity
import com.zenlato.app.module.media.ui.auth.state.VerifyStateController
import com.zenlato.app.module.media.viewmodel.LiveViewModel
import com.prinoza.hhw.android.R

class VerifyActivity: AbstractActivity() {
    companion object{


    }
    /**
     * Index of the visible step in fragmentTagList: 0 is phone, 1 is name, 2 is face. It always
     * equals back stack depth minus one, and onCreate relies on that when restoring.
     */
    private var mFragmentIndex = 0
    private val fragmentTagList = listOf("phone","name","face")
    private lateinit var mLastFragment:AbstractFragment
    /**
     * Scoped to this activity, so every step fragment that reads this property gets the same view
     * model instance.
     */
    internal val liveViewModel: LiveViewModel by viewModels()
    val verifyStateController = VerifyStateController()


    override fun getLayout(): Int {
        return R.layout.activity_authen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var tab1 = findViewById<ImageView>(R.id.ivAuthPhone)
        var tab2 = findViewById<ImageView>(R.id.ivAuthName)
        var tab3 = findViewById<ImageView>(R.id.ivAuthFace)
        verifyStateController.init(listOf(tab1, tab2, tab3))
        verifyStateController.updateVerifyState(0)
        toolbarTitle.text = "开通直播"
        // After recreation the fragment manager restores the fragments itself, so only the index
        // and reference are rebuilt. For example, two back stack entries give index 1, so the
        // "name" fragment is looked up. Adding a phone fragment here would duplicate it.
        if (savedInstanceState != null) {
            mFragmentIndex = supportFragmentManager.backStackEntryCount - 1
            mLastFragment = supportFragmentManager
                .findFragmentByTag(fragmentTagList[mFragmentIndex]) as AbstractFragment
            verifyStateController.updateVerifyState(mFragmentIndex)
            return
        }
        mLastFragment = VerifyPhoneFragment.newInstance()
        supportFragmentManager
            .beginTransaction()
            .add(R.id.container,mLastFragment, fragmentTagList[mFragmentIndex])
            .addToBackStack(fragmentTagList[mFragmentIndex])
            .commit()
    }

    fun realName(verify_id:Long) {
        // The index is incremented before the tag lookup, so the new fragment gets tag "name". The
        // previous fragment is hidden rather than removed, so its input survives going back.
        mFragmentIndex += 1
        verifyStateController.updateVerifyState(1)
        val b = Bundle().apply {
            putLong("verify_id",verify_id)
        }
        val newFragment = VerifyNameFragment.newInstance(b)
        supportFragmentManager
            .beginTransaction()
            .hide(mLastFragment)
            .add(R.id.container,newFragment,fragmentTagList[mFragmentIndex])
            .addToBackStack(fragmentTagList[mFragmentIndex])
            .commit()
        mLastFragment = newFragment
    }

    fun verifyFace(data:VerifyNameResult, verifyId:Long) {
        mFragmentIndex += 1
        verifyStateController.updateVerifyState(2)
        val b = Bundle().apply {
            putLong("verify_id",verifyId)
            // The name-step result travels as a Serializable argument together with the verify id.
            putSerializable("verify_name", data)
        }
        val newFragment = VerifyFaceFragment.newInstance(b)
        supportFragmentManager
            .beginTransaction()
            .hide(mLastFragment)
            .add(R.id.container,newFragment,fragmentTagList[mFragmentIndex])
            .addToBackStack(fragmentTagList[mFragmentIndex])
            .commit()
        mLastFragment = newFragment
    }

    fun createLiveRoom(roomId:String) {
        startActivity(
            Intent(this,LiveActivity::class.java)
            .putExtra("room_id", roomId)
        )
        // The id is also stored as a Long in defaultMMKV. toLong throws if roomId is not numeric,
        // and LiveActivity has already been started by then.
        defaultMMKV?.putLong("room", roomId.toLong())?.commit()
        finish()
    }

    override fun onBackPressed() {
        // super pops the top back stack entry first, so the count below is the depth after the
        // pop. Reaching zero means the user backed out of the phone step.
        super.onBackPressed()
        if (supportFragmentManager.backStackEntryCount < 1) {
            finish()
        } else {
            // Worked example: leaving face (index 2) sets the indicator to 1. The prefix decrement
            // then looks up the tag "name" and makes it current.
            verifyStateController.updateVerifyState(mFragmentIndex - 1)
            supportFragmentManager
                .beginTransaction()
                .remove(mLastFragment)
                .commit()
            val lastFragment = supportFragmentManager
                .findFragmentByTag(fragmentTagList[--mFragmentIndex])

            mLastFragment = lastFragment as AbstractFragment
        }
    }
}
