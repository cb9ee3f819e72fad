/*
 * Tests the Mine page inside MainActivity, opened on its Mine tab after loginAs, against the
 * backend objects Orders, Mine and Chat and the IM SDK. placeOrder creates orders through the
 * app's Retrofit order API, so the page's counts reflect backend state. readAll clears unread
 * conversations left by earlier tests before any badge is counted. The tests cover the profile,
 * counts, tabs and navigation, the unread badge fed from the event bus and from a shop message,
 * the merchant application dialog for user 1002, and the shop shortcut for owner 1001.
 */
package com.zenlato.app.module.mine

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import backend.Chat
import backend.Mine
import backend.Orders
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.prinoza.hhw.android.R
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.imAs
import com.zenlato.app.base.bean.EstablishOrderRequest
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.http.RetrofitClient
import com.zenlato.app.lastToast
import com.zenlato.app.module.chat.chat.ChatActivity
import com.zenlato.app.module.message.MessageActivity
import com.zenlato.app.module.mine.ui.AppSettingActivity
import com.zenlato.app.module.store.ui.ShopActivity
import com.zenlato.app.ui.MainActivity
import com.zenlato.app.ui.MainLeftFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** My page and applying to become a merchant or opening my shop. */
class MineFragmentTest : AppTest() {

    private fun openMine(userId: Long): MainActivity {
        loginAs(userId)
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("show_index", MainLeftFragment.SHOW_INDEX_MINE)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The page counts as ready once the user name has been filled in.
        waitFor { main.findViewById<TextView>(R.id.tvUserName)?.text?.isNotEmpty() == true }
        return main
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Buys one of goods 2001 as the buyer does at checkout; returns the order. */
    private fun placeOrder(): Long = runBlocking(Dispatchers.IO) {
        // runBlocking on the IO dispatcher makes the call finish before it returns, so the order
        // exists before the caller pays or ships it; the order is built from address 101 and shop
        // 301, with goods 2001 and SKU 20011.
        RetrofitClient.orderApi().createOrder(EstablishOrderRequest().apply {
            addressId = "101"
            orderGoodsList = arrayListOf(EstablishOrderRequest.OrderGoods().apply {
                shopId = 301
                goodsVoList = mutableListOf(EstablishOrderRequest.OrderGoods.GoodsVo().apply { goodsId = 2001; skuId = 20011 })
            })
        }).data.orderId
    }

    @Test
    fun myPageShowsTheProfileCountsOrdersAndTabs() {
        loginAs(1002)
        // Of the two orders only this one is paid and shipped, so the summary below reports a
        // single order awaiting receipt.
        val shipped = placeOrder()
        Orders.notifyPaid(shipped)
        Orders.ship(shipped)
        placeOrder() // left unpaid

        val main = openMine(1002)
        assertEquals("阿强", main.text(R.id.tvUserName))
        assertEquals("示例平台ID:1002", main.text(R.id.tvUserId))
        assertEquals("0", main.text(R.id.tvFans))
        assertEquals("0", main.text(R.id.tvPraise)) // likes on my videos: none
        // The follow count and order summary are filled in later than the name, so they are waited
        // for rather than read at once.
        waitFor { main.text(R.id.tvAttention) == "1" }
        waitFor { main.text(R.id.tvOrderDesc) == "您有1个订单正待收货" }

        val tabs = main.findViewById<TabLayout>(R.id.videoTabLayout)
        assertEquals(listOf("视频", "喜欢"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.mTabText).text.toString() })

        // A count posted on the bus shows on the badge of the message entry.
        LiveEventBus.get<Any>("unread_msg_count").post(3)
        val badge = main.findViewById<AppCompatTextView>(R.id.tvUnreadIcon)
        waitFor { badge.visibility == View.VISIBLE && badge.text.toString() == "3" }
        LiveEventBus.get<Any>("unread_msg_count").post(0) // the bus outlives this test
        // The message entry opens MessageActivity and the settings entry opens AppSettingActivity.
        main.findViewById<View>(R.id.top_message).performClick()
        assertEquals(MessageActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.userSetting).performClick()
        assertEquals(AppSettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Reads every conversation that earlier tests left in the IM store for the logged-in user. */
    private fun readAll() = V2TIMManager.getConversationManager().getConversationList(0, 100, object : V2TIMValueCallback<V2TIMConversationResult> {
        // Marks each listed conversation read according to its kind: groups by group id, all
        // others as C2C by user id. The listing covers at most 100 conversations from offset 0.
        override fun onSuccess(result: V2TIMConversationResult) = result.conversationList.forEach {
            if (it.type == V2TIMConversation.V2TIM_GROUP) V2TIMManager.getMessageManager().markGroupMessageAsRead(it.groupID, null)
            else V2TIMManager.getMessageManager().markC2CMessageAsRead(it.userID, null)
        }

        // A failed listing throws inside the callback instead of passing quietly.
        override fun onError(code: Int, desc: String?) = throw AssertionError(desc)
    })

    @Test
    fun aShopsMessageShowsOnBothUnreadBadgesUntilTheChatIsRead() {
        val main = openMine(1002)
        val im = V2TIMManager.getInstance()
        // Re-logging the IM client binds the SDK to user 1002, so the unread counts below are that
        // user's.
        im.logout(null)
        AppApplication.appContext.loginIM() // as the app's start does
        readAll()
        val group = Chat.groupId(302, 1002)
        // The user's own message adds nothing unread, so both badges expect exactly the one answer
        // from shop 302's service identity.
        im.sendGroupTextMessage("耳机有白色吗", group, 0, null)
        imAs(Chat.serviceImId(302)) { sendGroupTextMessage("白色有货", group, 0, null) } // the shop's customer service answers
        // The two badges are the one on the Mine tab of the bottom bar, found by its index among
        // mainTabLayout's children, and the one on the message entry.
        val badges = listOf(main.findViewById<ViewGroup>(R.id.mainTabLayout).getChildAt(MainLeftFragment.SHOW_INDEX_MINE), main.findViewById(R.id.top_message))
            .map { it.findViewById<TextView>(R.id.tvUnreadIcon) }
        waitFor { badges.all { it.visibility == View.VISIBLE && it.text.toString() == "1" } }

        val chatInfo = ChatInfo().apply { id = group; type = V2TIMConversation.V2TIM_GROUP }
        // Opening the group chat alone must clear the unread count, hiding both badges; no message
        // is tapped.
        Robolectric.buildActivity(ChatActivity::class.java, Intent(main, ChatActivity::class.java).putExtra("chat_info", chatInfo)).setup()
        waitFor { badges.none { it.visibility == View.VISIBLE } }
    }

    @Test
    fun aUserWithoutAShopAppliesToBecomeAMerchant() {
        val main = openMine(1002)
        // User 1002 has no shop, so the button offers to apply, and the dialog fills in the user's
        // mobile.
        assertEquals("成为商家", main.text(R.id.applyShop))
        main.findViewById<View>(R.id.applyShop).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.etApplyShopMobile) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("13900000002", dialog.findViewById<EditText>(R.id.etApplyShopMobile).text.toString())

        // Confirming before the agreement is ticked is refused with a toast.
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("请先同意商家入驻协议", lastToast())
        dialog.findViewById<View>(R.id.ivApplyShopAgree).performClick()
        // The pause keeps the next confirm tap from being dropped as too close to the previous
        // tap.
        Thread.sleep(310)
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        waitFor { lastToast() == "申请已提交，请等待审核" }
        // Exactly one application from 1002 is stored, carrying the prefilled mobile.
        assertEquals("13900000002", Mine.state.shopApplications.single { it.userId == 1002L }.mobile)
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun aMerchantOpensTheirShop() {
        val main = openMine(1001)
        // User 1001 owns shop 301, so the same button opens ShopActivity with that shop's ShopInfo
        // instead of the dialog.
        assertEquals("我的商铺", main.text(R.id.applyShop))
        main.findViewById<View>(R.id.applyShop).performClick()
        // The start is awaited by peeking, which leaves it queued for the next line to take.
        waitFor { shadowOf(main).peekNextStartedActivity()?.component?.className == ShopActivity::class.java.name }
        val shop = shadowOf(main).nextStartedActivity.getSerializableExtra("shop_info") as ShopInfo
        assertEquals(301L, shop.shopId)
    }
}
