/*
 * Edits user 1002's profile through its screen and checks each change on the server and in the
 * app's local store. The avatar test plays the gallery by calling the picture selector's result
 * listener with a file. The nickname test carries the request intent into ChangeNicknameActivity
 * and hands its result back by hand. The gender test picks an item from the dialog's list.
 */
package com.zenlato.app.module.mine.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import backend.Common
import com.android.common.lib.glide.GlideEngine
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.module.mine.clickItem
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Editing my profile: avatar, nickname, gender. */
class UserProfileActivityTest : AppTest() {

    private fun open(): UserProfileActivity {
        loginAs(1002)
        return Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
    }

    @Test
    fun aPickedAvatarIsUploadedAndBecomesTheProfilePicture() {
        // Both permissions are granted beforehand so the avatar tap can get past the permission
        // check and start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
        val profile = open()
        profile.findViewById<View>(R.id.layoutAvatar).performClick()
        waitFor { shadowOf(profile).peekNextStartedActivity() != null } // once the permissions are answered
        assertEquals(PictureSelectorActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        assertTrue(PictureSelectionConfig.imageEngine is GlideEngine)

        // the gallery hands back the picked picture
        val picture = File(profile.cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Calling the static result listener is what the gallery does on a pick; realPath points
        // at the four-byte file just written.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { realPath = picture.path }))
        // The wait ends once the server's avatar differs from the seeded img/avatar2.png.
        waitFor { Accounts.user(1002).img != "img/avatar2.png" }

        val path = Accounts.user(1002).img!!
        // The new path must start with upload/1/ and end with .jpg; the path itself is the failure
        // message.
        assertTrue(path, path.startsWith("upload/1/") && path.endsWith(".jpg"))
        // The bytes uploaded under that path must equal the picked file's.
        assertArrayEquals(picture.readBytes(), Common.state.uploads[path])
        // The local store's avatar key must come to hold the same server path.
        waitFor { AppApplication.sp.decodeString("avatar") == path }
    }

    @Test
    fun theNicknameIsChangedOnItsOwnScreen() {
        val profile = open()
        val nickname = profile.findViewById<TextView>(R.id.nick_name)
        waitFor { nickname.text.toString() == "阿强" }
        (nickname.parent as View).performClick()
        // The request intent is kept both to build the nickname screen and to hand its result back
        // to the profile.
        val request = shadowOf(profile).nextStartedActivityForResult.intent
        assertEquals("阿强", request.getStringExtra("nickname"))

        val change = Robolectric.buildActivity(ChangeNicknameActivity::class.java, request).setup().get()
        change.findViewById<EditText>(R.id.etNickname).setText("强哥")
        // right_menu is the toolbar action that submits the new nickname.
        change.right_menu.performClick()
        waitFor { change.isFinishing }
        assertEquals("强哥", Accounts.user(1002).nickname)

        val answer = shadowOf(change)
        assertEquals(Activity.RESULT_OK, answer.resultCode)
        // Robolectric does not pass results between activities by itself, so the finished screen's
        // code and intent are handed to the profile. The profile then updates its label and the
        // stored nickname.
        shadowOf(profile).receiveResult(request, answer.resultCode, answer.resultIntent)
        assertEquals("强哥", nickname.text.toString())
        assertEquals("强哥", AppApplication.sp.decodeString("nickname"))
    }

    @Test
    fun anEmptyNicknameIsNotSent() {
        loginAs(1002)
        val change = Robolectric.buildActivity(ChangeNicknameActivity::class.java).setup().get()
        // Two spaces count as empty: the toast appears and the server keeps the seeded nickname.
        change.findViewById<EditText>(R.id.etNickname).setText("  ")
        change.right_menu.performClick()
        assertEquals("昵称不能为空", com.zenlato.app.lastToast())
        assertEquals("阿强", Accounts.user(1002).nickname)
    }

    @Test
    fun theGenderIsPickedFromTheMenu() {
        val profile = open()
        (profile.findViewById<View>(R.id.tvSex).parent as View).performClick()
        // Item 1 of the dialog list is the second choice, stored as gender 2 both locally and on
        // the server.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerview).clickItem(1) // 女
        waitFor { AppApplication.sp.decodeInt("gender", 0) == 2 }
        assertEquals(2, Accounts.user(1002).gender)
    }
}
