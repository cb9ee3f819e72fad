/*
 * Robolectric tests of VerifyActivity's path to becoming an anchor. The steps are fragments tagged
 * "phone", "name" and "face", and each step is reached by waiting for the next tag's view. open()
 * must run before view(tag), because view reads the verify field that open sets. Codes come from
 * Accounts.lastSmsCode, ID submissions land in Live.state.verifications, and createRoom on the
 * face step creates the room and starts LiveActivity.
 */
package com.zenlato.app.module.media.ui.auth

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import backend.Accounts
import backend.Live
import com.google.android.material.tabs.TabLayout
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.lastToast
import com.zenlato.app.module.media.live.LiveActivity
import com.zenlato.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Becoming an anchor: phone code, ID card, then face verification and the new room. */
class VerifyActivityTest : AppTest() {

    /**
     * Set by open(); view() and the waits read it.
     */
    private lateinit var verify: VerifyActivity

    private fun open(): VerifyActivity {
        verify = Robolectric.buildActivity(VerifyActivity::class.java, Intent(RuntimeEnvironment.getApplication(), VerifyActivity::class.java)).setup().get()
        return verify
    }

    /**
     * The !! fails the test if no fragment has that tag yet.
     */
    private fun view(tag: String): View = verify.supportFragmentManager.findFragmentByTag(tag)!!.requireView()

    /** Asks for a code; the button counts down once the server has sent it. */
    private fun sendCode(phone: View) {
        val send = phone.findViewById<android.widget.TextView>(R.id.tvSendCode)
        send.performClick()
        // The button's text starts with 重新获取 only after the server has sent the code.
        waitFor { send.text.startsWith("重新获取") }
    }

    /** The phone step: the code the server sent to the user's phone, typed in. */
    private fun passPhone(mobile: String = "13900000002") {
        val phone = view("phone")
        sendCode(phone)
        // Types the code the backend recorded for the given mobile.
        phone.findViewById<EditText>(R.id.etSmsCode).setText(Accounts.lastSmsCode(mobile))
        // The next button enables only once a code is typed.
        waitFor { phone.findViewById<View>(R.id.next_to).isEnabled }
        Thread.sleep(510) // the step drops taps closer than 500 ms
        phone.findViewById<View>(R.id.next_to).performClick()
        waitFor { verify.supportFragmentManager.findFragmentByTag("name")?.view != null }
    }

    private fun typeId(name: String, number: String): View {
        val step = view("name")
        step.findViewById<EditText>(R.id.etUserName).setText(name)
        step.findViewById<EditText>(R.id.etCardNumber).setText(number)
        // Returns the complete button without clicking it, so tests can check whether it is
        // enabled.
        return step.findViewById(R.id.complete)
    }

    /** User 1002 past the phone and ID steps, on the face step. */
    private fun reachFaceStep() {
        loginAs(1002)
        open()
        passPhone()
        // An 18-character ID whose last character X is the check digit that makes it valid.
        // anIdNumberWithAWrongCheckDigitCannotBeSubmitted shows the same number ending in 1
        // refused.
        typeId("王小明", "11010519491231002X").performClick()
        waitFor { verify.supportFragmentManager.findFragmentByTag("face")?.view != null }
    }

    @Test
    fun theLiveTabsIconOpensVerificationForAUserWithoutARoom() {
        loginAs(1002)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        // Tab 0 of the media tabs is the live tab.
        main.findViewById<TabLayout>(R.id.mediaTabLayout).getTabAt(0)!!.select()
        waitFor { true }
        main.findViewById<ImageView>(R.id.ivMediaTopLeft).performClick()
        // User 1002 has no room, so the top-left icon starts VerifyActivity.
        assertEquals(VerifyActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun thePhoneCodeAndTheIdCardLeadToTheFaceStep() {
        loginAs(1002)
        open()
        // The bound phone is masked to its first three and last four digits: 13900000002 becomes
        // 139****0002.
        assertEquals("139****0002", view("phone").findViewById<android.widget.TextView>(R.id.tvBindPhone).text.toString())
        passPhone()
        val complete = typeId("王小明", "11010519491231002X")
        assertTrue(complete.isEnabled)
        complete.performClick()
        waitFor { verify.supportFragmentManager.findFragmentByTag("face")?.view != null }
        // Passing the ID step leaves one verification record, for user 1002 at stage 2, holding
        // the card number.
        val v = Live.state.verifications.values.single()
        assertEquals(listOf(1002L, 2L), listOf(v.userId, v.stage.toLong()))
        assertEquals("11010519491231002X", v.cardno)
    }

    @Test
    fun aWrongCodeStaysOnThePhoneStep() {
        loginAs(1002)
        open()
        val phone = view("phone")
        sendCode(phone)
        // Shifts each digit up by one, with 9 wrapping to 0: 482915 becomes 593026, so every digit
        // differs from the real code.
        val wrong = Accounts.lastSmsCode("13900000002")!!.map { '0' + ((it - '0' + 1) % 10) }.joinToString("")
        phone.findViewById<EditText>(R.id.etSmsCode).setText(wrong)
        // Waits past the 500 ms tap guard noted in passPhone.
        Thread.sleep(510)
        phone.findViewById<View>(R.id.next_to).performClick()
        waitFor { lastToast() == "验证码错误" }
        assertNull(verify.supportFragmentManager.findFragmentByTag("name"))
        // A refused code creates no verification record.
        assertTrue(Live.state.verifications.isEmpty())
    }

    @Test
    fun anIdNumberWithAWrongCheckDigitCannotBeSubmitted() {
        loginAs(1002)
        open()
        passPhone()
        // The same number as before but ending in 1, which fails the check digit, so complete
        // stays disabled.
        assertFalse(typeId("王小明", "110105194912310021").isEnabled)
    }

    @Test
    fun theFaceCheckRefusesAndSaysWhy() {
        reachFaceStep()
        // With these permissions granted, the tap goes on to the face SDK, whose licence check
        // then fails.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        view("face").findViewById<View>(R.id.verifyFace).performClick()
        waitFor { lastToast() == "The face-verify licence (keyLicence) cannot be verified on this machine" }
        assertNull(Accounts.user(1002).roomId)
        assertFalse(verify.isFinishing)
    }

    @Test
    fun aPassedFaceCheckCreatesTheRoomAndOpensTheAnchorScreen() {
        reachFaceStep()
        // what the face step does when the SDK reports success
        (verify.supportFragmentManager.findFragmentByTag("face") as VerifyFaceFragment).createRoom()
        waitFor { verify.isFinishing }
        val room = Accounts.user(1002).roomId!!
        assertTrue(Live.state.rooms.containsKey(room))
        // The new room id is also stored under the "room" key of AppApplication.sp.
        assertEquals(room, AppApplication.sp.getLong("room", 0))
        val started = shadowOf(verify).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, started.component?.className)
        // LiveActivity receives the room id as a String extra.
        assertEquals(room.toString(), started.getStringExtra("room_id"))
    }
}
