/*
 * Tests the viewer's live room screen for user 1002 in room 501 against backend Accounts, Live,
 * Mine and Orders state and against the room's IM group. open() builds LiveWatchActivity with the
 * room extra and waits until it has entered. fromMember injects room messages from other users
 * through imAs, wrapped the way custom group messages carry them. groupMessages and custom() read
 * back what the viewer sent. Dialogs are found as the latest shown, popups as Robolectric's latest
 * popup window, and started screens as the recorded next Intent.
 */
package com.zenlato.app.module.media.live

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import backend.Live
import com.jeremyliao.liveeventbus.LiveEventBus
import com.prinoza.hhw.android.R
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.zenlato.app.imAs
import com.zenlato.app.AppTest
import com.zenlato.app.laidOut
import com.zenlato.app.lastToast
import com.zenlato.app.texts
import com.zenlato.app.module.media.bean.RoomModel
import com.zenlato.app.module.media.room.MLVBLiveRoom
import com.zenlato.app.module.order.button
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A viewer in a live room: watching and the room chat, likes, gifts and coins,
 * the fan club, shopping, the room coupon, the group-buy and reporting.
 */
class LiveWatchActivityTest : AppTest() {

    /**
     * Set by open(), or by tests that build the activity themselves; chat() and text() read it.
     */
    private lateinit var watch: LiveWatchActivity

    @After
    fun leaveTheImGroup() {
        // the IM stand-in outlives the test: drop this test's room listener with it
        MLVBLiveRoom.sharedInstance(RuntimeEnvironment.getApplication()).logout()
    }

    /** Viewer 1002 opens room 501. */
    private fun open(): LiveWatchActivity {
        loginAs(1002)
        // The room id goes as a Long extra named room.
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveWatchActivity::class.java).putExtra("room", 501L)
        watch = Robolectric.buildActivity(LiveWatchActivity::class.java, intent).setup().get()
        waitFor { watch.enterRoomSuccess }
        return watch
    }

    /** Another member of the room sends [type] with [data], as the IM group delivers it. */
    private fun fromMember(userId: Long, name: String, type: Int, data: JSONObject) {
        // The inner room message is JSON with type and data. The outer wrapper repeats the type as
        // a string cmd and carries the inner message as text in msg, along with the sender's name
        // and an empty avatar.
        val msg = JSONObject().put("type", type).put("data", data).toString()
        val wrapped = JSONObject().put("cmd", "$type").put("msg", msg).put("userName", name).put("userAvatar", "")
        // Sent under the sender's IM identity, im_ plus the user id, to room 501's group.
        imAs("im_$userId") { sendGroupCustomMessage(wrapped.toString().toByteArray(), "group_501", 0, null) }
        waitFor { true }
    }

    /** The newest messages of the room's IM group, oldest first. */
    private fun groupMessages(): List<V2TIMMessage> {
        var result: List<V2TIMMessage> = emptyList()
        // The ten newest, reversed to oldest first. The list is only filled if onSuccess runs
        // before the call returns.
        V2TIMManager.getMessageManager().getGroupHistoryMessageList("group_501", 10, null, object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(t: List<V2TIMMessage>) { result = t.reversed() }
            override fun onError(code: Int, desc: String?) = throw AssertionError(desc)
        })
        return result
    }

    /** The room message a custom IM message carries. */
    private fun V2TIMMessage.custom(): JSONObject = JSONObject(JSONObject(String(customElem.data)).getString("msg"))

    /** What the room chat shows. */
    private fun chat(): List<String> {
        val list = watch.findViewById<RecyclerView>(R.id.im_msg_listview)
        // laidOut runs first so the recycled rows exist to read texts from.
        return list.laidOut().texts()
    }

    /** The dialog shown last, once it holds view [id]. */
    private fun dialogWith(id: Int): Dialog {
        // Waits rather than reading at once, since a dialog may appear only after a server answer.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(id) != null }
        return latestDialog()
    }

    private fun text(id: Int) = watch.findViewById<TextView>(id).text.toString()

    // ---- watching and the room chat ----

    @Test
    fun watchingJoinsTheRoomChatsAndLeaves() {
        open()
        assertEquals("今晚口红专场", text(R.id.tvLiveTitle))
        assertEquals("小鹿主播", text(R.id.mLiveUsername))
        // The viewer is the one watching, and the backend session lists 1002 among its viewers.
        assertEquals("1人正在观看", text(R.id.tvLiveWatchCount))
        assertTrue(1002L in Live.state.sessions[501]!!.viewers)

        // The chat input is reached as the first child of the parent that holds the store layout.
        watch.findViewById<View>(R.id.mLiveStoreLayout).let { (it.parent as ViewGroup).getChildAt(0) }.performClick()
        val input = latestDialog()
        input.findViewById<EditText>(R.id.et_input_message).setText("主播好")
        input.findViewById<View>(R.id.confirm_btn).performClick()
        waitFor { chat().any { it.contains("我:  主播好") } }
        // the room hears it
        assertTrue(groupMessages().last().textElem.text.contains("主播好"))

        // Closing leaves the room, so the backend session no longer lists 1002.
        watch.findViewById<View>(R.id.topNavClose).performClick()
        waitFor { watch.isFinishing }
        assertFalse(1002L in Live.state.sessions[501]!!.viewers)
    }

    @Test
    fun aBroadcastOfAnotherRoomMovesTheViewerThere() {
        open()
        // Room 502 is switched to living while holding the Live.state monitor, before the
        // broadcast names it.
        synchronized(Live.state) { Live.state.rooms[502]!!.living = true }
        // A RoomModel posted on live_broadcast, with room id, play URL and group, moves the
        // viewer: the title changes and the backend lists 1002 as a viewer of 502.
        LiveEventBus.get<RoomModel>("live_broadcast").post(RoomModel("502", "rtmp://127.0.0.1/live/502", "group_502", false))
        waitFor { text(R.id.tvLiveTitle) == "数码好物" && Live.state.sessions[502]?.viewers?.contains(1002L) == true }
        watch.findViewById<View>(R.id.topNavClose).performClick()
        waitFor { watch.isFinishing }
        // Leaving after the move takes 1002 off room 502's viewers.
        assertFalse(1002L in Live.state.sessions[502]!!.viewers)
    }

    @Test
    fun anotherMemberEnteringAndChattingShowsInTheRoom() {
        open()
        fromMember(1003, "好物小店店主", 801, JSONObject().put("uid", "1003").put("userName", "好物小店店主").put("userGrade", 0).put("fansGrade", 0))
        // 1002 plus the entering 1003.
        assertEquals("2人正在观看", text(R.id.tvLiveWatchCount))
        // a plain text that is no room message is passed over
        imAs("im_1003") { sendGroupTextMessage("口红好看", "group_501", 0, null) }
        // chat travels as a room text message
        imAs("im_1003") {
            sendGroupTextMessage(JSONObject().put("type", 802).put("data", JSONObject().put("uid", "1003").put("userName", "好物小店店主")
                .put("content", "口红好看")).toString(), "group_501", 0, null)
        }
        // The wait checks that both the entry line and the chat line are shown.
        waitFor { chat().containsAll(listOf("好物小店店主  来了", "好物小店店主:  口红好看")) }
    }

    @Test
    fun theAnchorEndingTheLiveOpensTheEndedPage() {
        open()
        // A 607 message from the anchor, carrying closeType 1 and an empty remark.
        fromMember(1001, "小鹿主播", 607, JSONObject().put("closeType", 1).put("typeRemark", ""))
        val ended = shadowOf(watch).nextStartedActivity
        assertEquals(LiveWatchCloseActivity::class.java.name, ended.component?.className)
        assertEquals(1001L, ended.getLongExtra("user_id", 0))
        assertEquals("小鹿主播", ended.getStringExtra("nickname"))
        // The flag is true because the fixture has 1002 following 1001; the follow tests remove
        // that first.
        assertTrue(ended.getBooleanExtra("is_follow", false))
        // The watch screen finishes once the ended page is started.
        assertTrue(watch.isFinishing)
    }

    @Test
    fun aClosedRoomSaysTheLiveHasEnded() {
        // The room is marked as not living before the viewer opens it.
        Live.state.rooms[501]!!.living = false
        loginAs(1002)
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveWatchActivity::class.java).putExtra("room", 501L)
        watch = Robolectric.buildActivity(LiveWatchActivity::class.java, intent).setup().get()
        // (after the loading dialog of the join)
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.texts()?.contains("直播结束") == true }
    }

    // ---- likes ----

    @Test
    fun tappingTheHeartSendsTheLikesInOneBatch() {
        open()
        val like = watch.findViewById<TextView>(R.id.mLiveLike)
        // The starting count comes from the screen, so only the increase is checked.
        val shown = like.text.toString().toInt()
        repeat(3) { like.performClick() }
        // The shown count moves on each tap at once, before anything reaches the server.
        assertEquals("${shown + 3}", like.text.toString())
        waitFor { Live.state.sessions[501]!!.likes == 3 }
        // the room is told, with the batch's count
        val told = JSONObject().put("type", 804).put("data", JSONObject().put("count", 3)).toString()
        // Only the last group message is checked, and it is compared as text, so its key order
        // matters as well as the single count of 3.
        waitFor { groupMessages().lastOrNull().let { it?.customElem != null && it.custom().toString() == told } }
    }

    @Test
    fun anotherMembersLikesRaiseTheCount() {
        open()
        val like = watch.findViewById<TextView>(R.id.mLiveLike)
        val shown = like.text.toString().toInt()
        fromMember(1003, "好物小店店主", 804, JSONObject().put("count", 5))
        // A like message with count 5 from another member raises the shown count by 5.
        assertEquals("${shown + 5}", like.text.toString())
    }

    // ---- gifts and coins ----

    private fun openGifts(): Dialog {
        watch.findViewById<View>(R.id.ivGiftIcon).performClick()
        // The gifts dialog is recognised by its pager.
        return dialogWith(R.id.mGiftPager)
    }

    private fun Dialog.gift(name: String): View {
        // laid lays the dialog out so the list's rows can be read; first throws
        // NoSuchElementException if no row shows name.
        laid()
        val page = findViewById<RecyclerView>(R.id.mGiftListView)
        val pos = (0 until page.adapter!!.itemCount).first { page.item(it).texts().contains(name) }
        return page.item(pos)
    }

    @Test
    fun sendingAGiftPaysForItWithCoins() {
        open()
        val gifts = openGifts()
        // The balance of 500 coins must load before anything is sent.
        waitFor { gifts.findViewById<TextView>(R.id.tvVirtualMoney).text.toString() == "500" }
        // no user grade yet (its answer must come before the gift's, which it would overwrite)
        waitFor { gifts.findViewById<View>(R.id.mUserLevelProgress).visibility == View.GONE }
        // The anchor 1001's grain before the gift, so the test can check that it rises by the
        // price.
        val grain = backend.Mine.wallet(1001).grain
        gifts.gift("棒棒糖").performClick()
        gifts.findViewById<View>(R.id.btnSendGift).performClick()
        // A 10-coin gift: 500 − 10 = 490, both shown and in the account, and the anchor's grain
        // rises by 10.
        waitFor { gifts.findViewById<TextView>(R.id.tvVirtualMoney).text.toString() == "490" }
        assertEquals(490L, Accounts.user(1002).coins)
        assertEquals(grain + 10, backend.Mine.wallet(1001).grain)
        // ten coins spent reach user grade 1, and the gift plays in the gift bar
        waitFor { gifts.findViewById<View>(R.id.mLockUserLevelLayout).visibility == View.VISIBLE }
        // giftParentLayout is laid out before its texts are read.
        assertTrue(watch.giftParentLayout.laidOut().texts().any { it.contains("棒棒糖") })
    }

    @Test
    fun aGiftCostingMoreThanTheBalanceSaysNotEnoughCoins() {
        // 5 coins is below the gift's price of 10, and it is set before opening so the balance
        // loads as 5.
        Accounts.user(1002).coins = 5
        open()
        val gifts = openGifts()
        waitFor { gifts.findViewById<TextView>(R.id.tvVirtualMoney).text.toString() == "5" }
        gifts.gift("棒棒糖").performClick()
        waitFor { lastToast() == "禾禾币不足，请先充值" }
        // Choosing the gift is refused: the send button stays disabled and no coins move.
        assertFalse(gifts.findViewById<View>(R.id.btnSendGift).isEnabled)
        assertEquals(5L, Accounts.user(1002).coins)
    }

    @Test
    fun rechargingCoinsGoesThroughThePaymentSheetAndStaysUnpaid() {
        open()
        val gifts = openGifts()
        gifts.findViewById<View>(R.id.tvLiveCharge).performClick()
        val charge = dialogWith(R.id.mChargePager)
        // The charge list loads asynchronously, and the first coin package is chosen.
        waitFor { (charge.laid().findViewById<RecyclerView>(R.id.mChargeListView)?.adapter?.itemCount ?: 0) > 0 }
        charge.findViewById<RecyclerView>(R.id.mChargeListView).item(0).performClick()
        val pay = latestDialog()
        // Alipay is picked and pay tapped. The order is recorded for the first coin SKU, but with
        // no payment completed it stays unpaid and coins stay at 500.
        pay.findViewById<View>(R.id.layoutAliPay).performClick()
        pay.findViewById<View>(R.id.btnPay).performClick()
        waitFor { backend.Mine.state.coinOrders.isNotEmpty() }
        val order = backend.Mine.state.coinOrders.single()
        assertEquals(backend.Mine.state.coinSkus.first().skuId, order.skuId)
        waitFor { true }
        assertFalse(order.paid)
        assertEquals(500L, Accounts.user(1002).coins)
    }

    @Test
    fun anotherMembersGiftShowsInTheGiftBar() {
        open()
        // A gift message from another member carrying id, name, count, icons, type and time; the
        // gift bar then shows its name.
        fromMember(1003, "好物小店店主", 803, JSONObject().put("giftId", 3).put("giftName", "玫瑰").put("giftCount", 1)
            .put("giftIcon", "gift/rose.png").put("giftIconMini", "gift/rose_mini.png").put("giftType", 0).put("actTime", 3))
        waitFor { watch.giftParentLayout.laidOut().texts().any { it.contains("玫瑰") } }
    }

    // ---- the fan club ----

    @Test
    fun joiningTheFanClubCostsCoins() {
        open()
        val gifts = openGifts()
        // Joining is offered from the gifts dialog, and its button states the 10-coin price.
        gifts.findViewById<View>(R.id.tvJoinFanGroup).performClick()
        val join = dialogWith(R.id.tvDialogJoinFanGroup)
        assertEquals("10禾禾币加入粉丝团", join.findViewById<TextView>(R.id.tvDialogJoinFanGroup).text.toString())
        assertEquals("小鹿主播的粉丝团", join.findViewById<TextView>(R.id.tvFanGroupTitle).text.toString())
        join.findViewById<View>(R.id.tvDialogJoinFanGroup).performClick()
        // The next dialog states the joiner's place among the fans. 500 − 10 = 490 coins remain,
        // and the backend lists the new fan.
        assertEquals("成为主播第2位粉丝", dialogWith(R.id.tvFanNumber).findViewById<TextView>(R.id.tvFanNumber).text.toString())
        assertEquals(490L, Accounts.user(1002).coins)
        assertTrue(Live.state.fans.any { it.roomId == 501L && it.userId == 1002L })
    }

    @Test
    fun theLevelRulesListThePrivilegesStillToUnlock() {
        open()
        val gifts = openGifts()
        // Both the unlock link and the 500-coin balance must have loaded before tapping.
        waitFor { gifts.findViewById<View>(R.id.mUnlockLevel).visibility == View.VISIBLE && gifts.findViewById<TextView>(R.id.tvVirtualMoney).text.toString() == "500" }
        gifts.findViewById<View>(R.id.mUnlockLevel).performClick()
        val rules = dialogWith(R.id.mRuleListView).laid()
        // Four privilege rows are listed.
        assertEquals(4, rules.findViewById<RecyclerView>(R.id.mRuleListView).adapter!!.itemCount)
        // no grade yet
        assertEquals(View.VISIBLE, rules.findViewById<View>(R.id.titleLevelDesc).visibility)
        assertEquals(View.GONE, rules.findViewById<View>(R.id.tvUserLevelDesc).visibility)
    }

    // ---- shopping ----

    @Test
    fun theRoomsGoodsCanBeAskedForAndBought() {
        open()
        // Room 501 has two goods.
        assertEquals("2", text(R.id.mLiveStore))
        watch.findViewById<View>(R.id.mLiveStoreLayout).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.explainProductListView)?.adapter?.itemCount == 2 }
        val sheet = latestDialog().laid()
        assertEquals("小鹿美妆", sheet.findViewById<TextView>(R.id.tvShopTitle).text.toString())
        val list = sheet.findViewById<RecyclerView>(R.id.explainProductListView)
        // Row 0 is goods 2001. Asking for an explanation disables its button and records 1002
        // against 2001 in the session.
        list.item(0).findViewById<View>(R.id.btnRequestExplain).performClick()
        waitFor { !list.item(0).findViewById<View>(R.id.btnRequestExplain).isEnabled }
        assertEquals(setOf(1002L), Live.state.sessions[501]!!.explainRequests[2001L])

        Thread.sleep(310) // taps closer than 300 ms apart are dropped
        // Row 1 is goods 2002. Buying opens the product detail screen with the goods id and the
        // room's id, group and stream URL.
        list.item(1).findViewById<View>(R.id.btnBuy).performClick()
        val detail = shadowOf(watch).nextStartedActivity
        assertEquals(com.zenlato.app.module.store.ui.ProductDetailActivity::class.java.name, detail.component?.className)
        assertEquals(2002L, detail.getLongExtra("good_id", 0))
        assertEquals("501", detail.getStringExtra("room_id"))
        assertEquals("group_501", detail.getStringExtra("live_group_id"))
        assertEquals("rtmp://127.0.0.1/live/501", detail.getStringExtra("room_url"))
    }

    @Test
    fun theExplainedProductShowsItsCardForAWhile() {
        open()
        // An 807 message from the anchor with goods id, price 5900, image and title.
        fromMember(1001, "小鹿主播", 807, JSONObject().put("goodsId", 2002).put("goodsPrice", 5900).put("img", "img/g2002.png").put("title", "补水保湿面膜 10片"))
        waitFor { watch.findViewById<View>(R.id.mExplainingLayout)?.visibility == View.VISIBLE }
        assertEquals("补水保湿面膜 10片", watch.findViewById<TextView>(R.id.tvExplainingProductTitle).text.toString())
        // The card hides on its own, so this wait is given 5_000.
        waitFor(5_000) { watch.findViewById<View>(R.id.mExplainingLayout).visibility == View.GONE }
    }

    // ---- the room coupon ----

    @Test
    fun theRoomCouponIsClaimedFromItsBadge() {
        open()
        val badge = watch.findViewById<View>(R.id.tvCouponLayout)
        assertEquals(View.VISIBLE, badge.visibility)
        badge.performClick()
        val dialog = latestDialog()
        // The fixture coupon's amount is shown with two decimals.
        assertEquals("10.00", dialog.findViewById<TextView>(R.id.tvCouponAmount).text.toString())
        // The claim button is found by its label among the dialog's views.
        dialog.window!!.decorView.button("领取").performClick()
        waitFor { lastToast() == "领取成功" }
        // The claim is stored in the backend for coupon 6004.
        assertTrue(backend.Orders.state.userCoupons.any { it.userId == 1002L && it.couponId == 6004 })
    }

    @Test
    fun followingTheAnchorFromTheRoomClaimsTheCouponToo() {
        // 1002 no longer follows 1001, so the follow prompt can appear.
        Accounts.state.follows -= 1002L to 1001L
        open()
        // Idling the main looper for 11 seconds lets the delayed follow prompt show.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11))
        val follow = latestDialog()
        val button = follow.findViewById<TextView>(R.id.btnFollowLive)
        assertEquals(watch.getString(R.string.live_follow_with_coupon), button.text.toString())
        // One tap both follows the anchor and claims coupon 6004, and the room header then reads
        // as followed.
        button.performClick()
        waitFor { !follow.isShowing }
        assertTrue((1002L to 1001L) in Accounts.state.follows)
        assertTrue(backend.Orders.state.userCoupons.any { it.userId == 1002L && it.couponId == 6004 })
        waitFor { text(R.id.tvFollowLive) == "已关注" }
    }

    @Test
    fun couponMessagesPutTheBadgeUpAndTakeItDown() {
        // Every coupon is ended, so the badge starts hidden.
        Live.state.coupons.forEach { it.ended = true }
        open()
        val badge = watch.findViewById<View>(R.id.tvCouponLayout)
        assertEquals(View.GONE, badge.visibility)
        // A 605 message for coupon 6004 with downTime 0 shows the badge as claimable; a 606 with
        // empty data hides it again.
        fromMember(1001, "小鹿主播", 605, JSONObject().put("couponId", 6004).put("amount", 1000).put("downTime", 0)
            .put("limitCount", 50).put("receiveCount", 0).put("useType", 2).put("descriptions", "直播间专享"))
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("可领取", text(R.id.tvCouponDownTime))
        fromMember(1001, "小鹿主播", 606, JSONObject())
        assertEquals(View.GONE, badge.visibility)
    }

    // ---- the group-buy ----

    @Test
    fun joiningTheGroupBuyOpensItsOrder() {
        open()
        // The fixture group-buy has 1 of its 3 places taken.
        assertEquals("1/3", text(R.id.tvGroupBook))
        watch.findViewById<View>(R.id.tvGroupBookLayout).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        waitFor { popup.findViewById<TextView>(R.id.tvGroupProgress).text.toString() == "1/3" }
        assertEquals("39.00", popup.findViewById<TextView>(R.id.tvProductPrice).text.toString())
        // one member and two open places
        assertEquals(3, popup.findViewById<RecyclerView>(R.id.mGroupListView).adapter!!.itemCount)
        // Joining opens the order screen in discount mode with group-buy id 8001 and SKU 20021.
        popup.findViewById<View>(R.id.tvJoinGroup).performClick()
        val order = shadowOf(watch).nextStartedActivity
        assertEquals(com.zenlato.app.module.order.ui.activity.PlaceOrderActivity::class.java.name, order.component?.className)
        assertTrue(order.getBooleanExtra("is_discount", false))
        assertEquals(8001L, order.getLongExtra("discount_id", 0))
        val settlement = order.getParcelableExtra<com.zenlato.app.base.bean.order.CartSettlementBody>("settlement") as com.zenlato.app.base.bean.order.CartSettlementBody
        assertEquals("20021", settlement.shopList!!.single().skuList!!.single().skuId)
    }

    @Test
    fun groupBuyProgressFromTheRoomMovesTheBadgeAndAFullGroupTakesItDown() {
        open()
        // 602 carries joinedNum and limitNum. 2 of 3 updates the badge, and 3 of 3 hides the whole
        // badge layout.
        fromMember(1001, "小鹿主播", 602, JSONObject().put("joinedNum", 2).put("limitNum", 3))
        assertEquals("2/3", text(R.id.tvGroupBook))
        fromMember(1001, "小鹿主播", 602, JSONObject().put("joinedNum", 3).put("limitNum", 3))
        assertEquals(View.GONE, watch.findViewById<View>(R.id.tvGroupBookLayout).visibility)
    }

    // ---- reporting ----

    @Test
    fun reportingTheRoomSendsTheReasonToTheServer() {
        open()
        watch.findViewById<View>(R.id.mLiveMore).performClick()
        latestDialog().findViewById<View>(R.id.tvLiveWarn).performClick()
        // The report screen is reached from the more dialog; the recorded Intent is then built
        // into its own activity.
        val intent = shadowOf(watch).nextStartedActivity
        assertEquals(WarningActivity::class.java.name, intent.component?.className)
        val report = Robolectric.buildActivity(WarningActivity::class.java, intent).setup().get()
        val submit = report.findViewById<View>(R.id.btnWarnSubmit)
        submit.performClick()
        // Submitting with no reason chosen is refused with a toast.
        waitFor { lastToast() == "请选择举报原因" }
        // RadioGroup.check takes a view id, so 4 must be the id of one reason button; the stored
        // report shows the reason text that button gives.
        report.findViewById<android.widget.RadioGroup>(R.id.mWarnReasonGroup).check(4)
        report.findViewById<EditText>(R.id.etWarnContent).setText("商品图片与实物不符")
        // Keeps the second submit more than 300 ms after the first.
        Thread.sleep(310)
        submit.performClick()
        waitFor { report.isFinishing }
        // Exactly one report is stored, with the viewer, room 501, the chosen reason and the typed
        // text.
        assertEquals(backend.Report(1002, 1, 501, "虚假欺诈", "商品图片与实物不符"), Live.state.reports.single())
    }

    @Test
    fun theEndedPageFollowsTheAnchor() {
        // The follow is removed so the ended page starts out unfollowed.
        Accounts.state.follows -= 1002L to 1001L
        loginAs(1002)
        // Built directly with the extras the watch screen passes when the live ends.
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveWatchCloseActivity::class.java)
            .putExtra("user_id", 1001L).putExtra("nickname", "小鹿主播").putExtra("is_follow", false)
        val ended = Robolectric.buildActivity(LiveWatchCloseActivity::class.java, intent).setup().get()
        val follow = ended.findViewById<TextView>(R.id.followAnchor)
        assertEquals("直播已结束", ended.findViewById<TextView>(R.id.title2).text.toString())
        assertEquals("主播已下播", ended.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("关注主播", follow.text.toString())
        follow.performClick()
        // The label changes once the server has answered, and the follow is stored in the backend.
        waitFor { follow.text.toString() == "已关注" }
        assertTrue((1002L to 1001L) in Accounts.state.follows)
    }
}
