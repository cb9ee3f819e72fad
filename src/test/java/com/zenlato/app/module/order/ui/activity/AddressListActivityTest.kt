/*
 * Works the delivery-address screens as users 1001 and 1002, checking every outcome against the
 * server's address list in Orders.state. manage logs in and opens the list, and editor finds the
 * add/edit fragment once it has a view. pickRegion turns the region picker's three wheels, and
 * fill types the name, phone and detail. The tests add a first address, then edit, reorder and
 * delete. They also reject bad input, take an address from the clipboard and hit the server's
 * limit of twenty.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Address
import backend.Orders
import com.google.android.material.switchmaterial.SwitchMaterial
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.allViews
import com.zenlato.app.lastToast
import com.zenlato.app.module.order.button
import com.zenlato.app.layOut
import com.zenlato.app.module.order.open
import com.zenlato.app.row
import com.zenlato.app.rows
import com.zenlato.app.module.order.tap
import com.zenlato.app.module.order.tapRow
import com.zenlato.app.texts
import com.zenlato.app.module.order.ui.fragment.AddressListFragment
import com.zenlato.app.module.order.ui.fragment.EditorAddressFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Delivery addresses: list, add with a region from the picker, edit, default, delete, pasted addresses. */
class AddressListActivityTest : AppTest() {

    private fun manage(user: Long): AddressListActivity {
        loginAs(user)
        // Opened with from_user_profile set to true; manage returns only once an
        // AddressListFragment has its view.
        val page = open(AddressListActivity::class.java, Intent().putExtra("from_user_profile", true))
        waitFor { page.supportFragmentManager.fragments.any { it is AddressListFragment && it.view != null } }
        return page
    }

    /**
     * The last AddressListFragment in the manager is the most recently added one.
     */
    private fun AddressListActivity.list(): RecyclerView =
        supportFragmentManager.fragments.filterIsInstance<AddressListFragment>().last().requireView().findViewById(R.id.rvAddress)

    private fun AddressListActivity.editor(): View {
        waitFor { supportFragmentManager.fragments.any { it is EditorAddressFragment && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<EditorAddressFragment>().last().requireView()
    }

    /**
     * Reads the server's state rather than the screen, so these checks do not depend on what the
     * list has drawn.
     */
    private fun addressesOf(user: Long) = Orders.state.addresses.filter { it.userId == user }

    /** Picks a region in the picker as a user turns its wheels: [steps] turns of each wheel. */
    private fun pickRegion(editor: View, vararg steps: Int) {
        editor.findViewById<View>(R.id.address_tv).tap()
        // The picker is ready once its dialog holds three NumberPickers, one per wheel.
        waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.allViews()?.filterIsInstance<NumberPicker>()?.size == 3 }
        val picker = ShadowDialog.getLatestDialog()
        val wheels = picker.window!!.decorView.allViews().filterIsInstance<NumberPicker>()
        // as a turn of the wheel does: the new value, and the picker told of it
        val turn = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }
        // Wheels are turned in order, each by n steps from the value it holds at that moment. So
        // steps of 1, 0, 1 move the first wheel one step, leave the second and move the third one
        // step.
        steps.forEachIndexed { wheel, n -> turn.invoke(wheels[wheel], wheels[wheel].value + n, true) }
        // Confirming writes the chosen region into address_tv.
        picker.window!!.decorView.button("确定").performClick()
    }

    private fun View.fill(name: String, phone: String, detail: String) {
        findViewById<EditText>(R.id.name_ed).setText(name)
        findViewById<EditText>(R.id.phone_ed).setText(phone)
        findViewById<EditText>(R.id.real_ed).setText(detail)
    }

    @Test
    fun theFirstAddressIsAddedWithARegionFromThePickerAndIsTheDefault() {
        val page = manage(1001)
        page.findViewById<View>(R.id.tvAddAddress).tap()
        val editor = page.editor()
        // With no address yet, the editor starts with the default switch on.
        assertTrue(editor.findViewById<SwitchMaterial>(R.id.defaultSwitch).isChecked)
        editor.fill("李雷", "13912345678", "漕溪北路88号1201室")
        pickRegion(editor, 1, 0, 1) // 上海市 上海市 徐汇区
        assertEquals("上海市 上海市 徐汇区", editor.findViewById<TextView>(R.id.address_tv).text.toString())
        editor.findViewById<View>(R.id.save).tap()
        waitFor { addressesOf(1001).isNotEmpty() }
        // The id is taken from the stored record, since the server assigns it. Every other field,
        // including area 310104 and the default flag, must match exactly.
        assertEquals(Address(addressesOf(1001)[0].addressId, 1001, "李雷", "13912345678", "漕溪北路88号1201室", 310104, true), addressesOf(1001)[0])
        waitFor { page.list().rows == 1 }
        // The list row joins region and detail without the spaces the picker label shows.
        assertTrue(page.list().layOut().texts().any { it.endsWith("上海市上海市徐汇区漕溪北路88号1201室") })
    }

    @Test
    fun anAddressIsEditedMadeTheDefaultAndAnotherDeleted() {
        val page = manage(1002)
        waitFor { page.list().rows == 2 }
        page.list().tapRow(1, R.id.tvEditAddress) // 阿强公司, Shenzhen
        val editor = page.editor()
        assertEquals("阿强公司", editor.findViewById<EditText>(R.id.name_ed).text.toString())
        // Spaces are stripped on both sides, so the check holds however the editor spaces the
        // region.
        assertEquals("广东省 深圳市 南山区".replace(" ", ""), editor.findViewById<TextView>(R.id.address_tv).text.toString().replace(" ", ""))
        editor.findViewById<EditText>(R.id.real_ed).setText("科技园南区8栋15楼")
        editor.findViewById<SwitchMaterial>(R.id.defaultSwitch).isChecked = true
        editor.findViewById<View>(R.id.save).tap()
        // Address 102 is the one edited; its new detail on the server marks the save done.
        waitFor { addressesOf(1002).first { it.addressId == 102L }.address == "科技园南区8栋15楼" }
        // Making 102 the default takes the flag off 101, leaving exactly one default.
        assertEquals(listOf(101L to false, 102L to true), addressesOf(1002).map { it.addressId to it.isDefault })
        // The list has caught up once its Shenzhen row shows the new detail.
        waitFor { page.list().layOut().texts().firstOrNull { it.contains("深圳") }?.contains("15楼") == true }
        assertEquals("阿强公司", page.list().row(0).findViewById<TextView>(R.id.tvUsername).text.toString()) // the default first

        // After the reorder, row 1 is address 101, which is deleted through its editor.
        page.list().tapRow(1, R.id.tvEditAddress)
        page.editor().findViewById<View>(R.id.delAdd).tap()
        // The delete is confirmed in a popup window rather than a dialog, so it is found as the
        // application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tvConfirm).performClick()
        waitFor { addressesOf(1002).size == 1 }
        waitFor { page.list().rows == 1 }
    }

    @Test
    fun aMissingNameOrABadPhoneIsRefusedOnTheScreen() {
        val page = manage(1001)
        page.findViewById<View>(R.id.tvAddAddress).tap()
        val editor = page.editor()
        pickRegion(editor, 2, 0, 2)
        // The name is empty while phone and region are valid, so the refusal comes from the name.
        editor.fill("", "13912345678", "天河路385号太古汇")
        editor.findViewById<View>(R.id.save).tap()
        assertEquals("收货人姓名不能为空", lastToast())
        // A ten-digit phone is then refused with the phone toast.
        editor.fill("韩梅梅", "1391234567", "天河路385号太古汇")
        editor.findViewById<View>(R.id.save).tap()
        assertEquals("收货人手机号不能为空", lastToast())
        waitFor { true }
        // Neither save reached the server.
        assertTrue(addressesOf(1001).isEmpty())
    }

    @Test
    fun aPastedAddressIsRecognisedAndFilledIn() {
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is filled before the screen opens, so the editor can find it when it comes
        // up.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "收货人：韩梅梅 手机号码：13700001111 所在地区：浙江省杭州市西湖区文三路100号"))
        val page = manage(1001)
        page.findViewById<View>(R.id.tvAddAddress).tap()
        val editor = page.editor()
        // Recognition shows in a dialog holding mDialogLayout, and its tvAddress shows only the
        // region part.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.mDialogLayout) != null }
        val found = ShadowDialog.getLatestDialog()
        assertEquals("浙江省杭州市西湖区", found.findViewById<TextView>(R.id.tvAddress).text.toString())
        found.findViewById<View>(R.id.tvConfirm).tap()
        // Confirming splits the pasted text into name, phone and the street left after the region.
        assertEquals("韩梅梅", editor.findViewById<EditText>(R.id.name_ed).text.toString())
        assertEquals("13700001111", editor.findViewById<EditText>(R.id.phone_ed).text.toString())
        assertEquals("文三路100号", editor.findViewById<EditText>(R.id.real_ed).text.toString())
        editor.findViewById<View>(R.id.save).tap()
        waitFor { addressesOf(1001).isNotEmpty() }
        // The recognised region is stored as area 330106.
        assertEquals(330106, addressesOf(1001)[0].areaId)
    }

    @Test
    fun theServerKeepsAtMostTwentyAddresses() {
        // User 1002 already has two addresses, so eighteen more, with ids 900 to 917, make twenty.
        repeat(18) { Orders.state.addresses += Address(900L + it, 1002, "阿强", "13900000002", "天河路${it}号", 440106) }
        val page = manage(1002)
        waitFor { page.list().rows == 20 }
        page.findViewById<View>(R.id.tvAddAddress).tap()
        val editor = page.editor()
        editor.fill("阿强", "13900000002", "天河路385号太古汇")
        pickRegion(editor, 2, 0, 2)
        editor.findViewById<View>(R.id.save).tap()
        // The twenty-first save is refused by the server, whose message shows as the toast.
        waitFor { lastToast() == "用户收货地址数量已达最大值" }
        assertEquals(20, addressesOf(1002).size)
    }
}
