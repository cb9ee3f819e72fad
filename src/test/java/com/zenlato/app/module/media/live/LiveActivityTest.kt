/*
 * Exercises the anchor's live screen against backend Live and Orders state and against the room's
 * IM group. goLive logs in anchor 1003, builds LiveActivity, waits for the remembered title, sets
 * a new one and starts. The helpers goods, recommend, groupBuy and coupon then work the goods
 * popup and the dialogs the way the anchor would. Results are checked in backend state and in the
 * custom messages that roomMessages reads back from group_502. After every test the shared
 * MLVBLiveRoom is logged out.
 */
package com.zenlato.app.module.media.live

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Live
import com.google.android.material.tabs.TabLayout
import com.prinoza.hhw.android.R
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.zenlato.app.imAs
import com.zenlato.app.AppTest
import com.zenlato.app.laidOut
import com.zenlato.app.lastToast
import com.zenlato.app.texts
import com.zenlato.app.module.media.room.MLVBLiveRoom
import com.zhy.view.flowlayout.TagFlowLayout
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

/** The anchor going live and selling, and what viewers then see of it. */
class LiveActivityTest : AppTest() {

    /**
     * Set by goLive, or directly by a test; the helpers below read it, so one of those must run
     * first.
     */
    private lateinit var live: LiveActivity

    @After
    fun leaveTheImGroup() {
        MLVBLiveRoom.sharedInstance(RuntimeEnvironment.getApplication()).logout()
    }

    /** Anchor 1003 (room 502, shop 302) goes live with [title]. */
    private fun goLive(title: String = "新品耳机首发"): LiveActivity {
        loginAs(1003)
        // setup drives the activity through create, start and resume, so the waits below work on a
        // visible screen.
        live = Robolectric.buildActivity(LiveActivity::class.java, Intent(RuntimeEnvironment.getApplication(), LiveActivity::class.java)).setup().get()
        val etTitle = live.findViewById<EditText>(R.id.etLiveTitle)
        // the room's last title is offered again
        waitFor { etTitle.text.toString() == "数码好物" }
        etTitle.setText(title)
        live.findViewById<View>(R.id.btnStartLive).performClick()
        // Starting is asynchronous, so the test waits on isLiving rather than on the click.
        waitFor { live.isLiving }
        return live
    }

    /** The room messages the anchor's app sent, oldest first. */
    private fun roomMessages(): List<JSONObject> {
        // Returns whatever onSuccess stored before the history call returned. If the answer came
        // later, the list would be empty.
        var result: List<V2TIMMessage> = emptyList()
        // Asks for the 20 newest group messages; the callback reverses them to oldest first.
        V2TIMManager.getMessageManager().getGroupHistoryMessageList("group_502", 20, null, object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(t: List<V2TIMMessage>) { result = t.reversed() }
            override fun onError(code: Int, desc: String?) = throw AssertionError(desc)
        })
        // Text messages have no custom element and are dropped. Each custom payload is JSON whose
        // msg field holds another JSON string, which is the room message itself.
        return result.mapNotNull { it.customElem?.data }.map { JSONObject(JSONObject(String(it)).getString("msg")) }
    }

    /** Opens the goods popup on tab [tab] and returns its page's list once it has loaded. */
    private fun goods(tab: Int): RecyclerView {
        live.findViewById<View>(R.id.liveStore).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        popup.findViewById<TabLayout>(R.id.mLiveTabLayout).getTabAt(tab)!!.select()
        val pager = popup.findViewById<ViewPager2>(R.id.mRecommendPager)
        // The page is ready only once the pager has settled on tab and that page's adapter holds
        // at least one item. laidOut runs on each pass so the popup's views are measured.
        waitFor {
            popup.laidOut()
            pager.currentItem == tab && (page(tab)?.mProductAdapter?.data?.size ?: 0) > 0
        }
        return page(tab)!!.requireView().findViewById(R.id.mRecommendListView)
    }

    /**
     * ViewPager2's FragmentStateAdapter tags each page fragment f plus its item id, which with
     * default ids is the position. The safe cast yields null if the page does not exist yet.
     */
    private fun page(tab: Int) = live.supportFragmentManager.findFragmentByTag("f$tab") as? com.zenlato.app.module.media.ui.fragment.live.AbstractLiveProductFragment

    private fun RecyclerView.goods(goodsId: Long): View {
        // The row is looked up in the data of the page shown now, matching either goods type by
        // goodsId; that index is then used as the RecyclerView item.
        val data = page((rootView.findViewById<ViewPager2>(R.id.mRecommendPager)).currentItem)!!.mProductAdapter.data
        return item(data.indexOfFirst { (it as? com.zenlato.app.base.bean.store.StoreHomeInfo.Good)?.goodsId == goodsId || (it as? com.zenlato.app.base.bean.media.LiveExplainGood)?.goodsId == goodsId })
    }

    /** The anchor picks [goodsId] among the shop's goods and recommends it to the room. */
    private fun recommend(goodsId: Long) {
        // Tab 0 lists the shop's goods. The recommend button acts on the goods just tapped, and
        // the backend room's goods set confirms the result.
        val list = goods(0)
        list.goods(goodsId).performClick()
        list.rootView.findViewById<View>(R.id.mLiveAddRecommend).performClick()
        waitFor { goodsId in Live.state.rooms[502]!!.goods }
    }

    /** The anchor puts [count] of the first SKU of [goodsId] on a group-buy at [price] yuan; without [pick] no SKU is chosen. */
    private fun groupBuy(goodsId: Long, count: String, price: String, pick: Boolean = true): Dialog {
        val list = goods(0)
        // Keeps the goods tap more than 300 ms after the tap that opened the popup in goods(0).
        Thread.sleep(310)
        list.goods(goodsId).performClick()
        list.rootView.findViewById<View>(R.id.mLiveAddDiscount).performClick()
        val setting = latestDialog()
        val tags = setting.findViewById<TagFlowLayout>(R.id.mDiscountSpecificationLayout)
        waitFor { tags.childCount > 0 }
        // With no SKU chosen, confirming does not create a group-buy, which
        // aGroupBuyWaitsForItsSpecificationToBeChosen relies on.
        if (pick) tags.getChildAt(0).performClick()
        setting.findViewById<EditText>(R.id.tvDiscountNumber).setText(count)
        setting.findViewById<EditText>(R.id.mDiscountPrice).setText(price)
        setting.findViewById<View>(R.id.btnConfirmDiscount).performClick()
        waitFor { true }
        // The dialog is returned whether or not it is still showing, so callers can check that it
        // stayed open.
        return setting
    }

    /** The anchor puts out a room coupon of [amount] yuan off [min] yuan, [count] of them. */
    private fun coupon(amount: String, min: String, count: String) {
        live.findViewById<View>(R.id.tvLiveCoupon).performClick()
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.etCouponAmount).setText(amount)
        dialog.findViewById<EditText>(R.id.etCouponMinPrice).setText(min)
        dialog.findViewById<EditText>(R.id.etCouponCount).setText(count)
        dialog.findViewById<EditText>(R.id.etCouponDownTime).setText("0")
        dialog.findViewById<View>(R.id.btnCreateCoupon).performClick()
        // The dialog closing is the sign that the coupon was accepted.
        waitFor { !dialog.isShowing }
    }

    @Test
    fun goingLiveOpensTheRoomAndClosingShowsItsFigures() {
        goLive()
        val room = Live.state.rooms[502]!!
        assertTrue(room.living)
        assertEquals("新品耳机首发", room.title)
        assertEquals("新品耳机首发", live.findViewById<TextView>(R.id.tvLivingTitle).text.toString())
        assertEquals(View.GONE, live.findViewById<View>(R.id.livePrepareLayout).visibility)

        // The like count is set directly in the backend session, and the close dialog must then
        // show that 12.
        Live.state.sessions[502]!!.likes = 12
        live.findViewById<View>(R.id.ivLiveClose).performClick()
        // The close dialog is recognised by its like-count view, since other dialogs may have been
        // shown before it.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvCloseLikeCount) != null }
        assertEquals("12", latestDialog().findViewById<TextView>(R.id.tvCloseLikeCount).text.toString())
        assertFalse(room.living)
        // the viewers are told the live has ended
        assertEquals(607, roomMessages().last().getInt("type"))
        latestDialog().findViewById<View>(R.id.btnCloseConfirm).performClick()
        // Confirming the close dialog finishes the activity.
        assertTrue(live.isFinishing)
    }

    @Test
    fun recommendingAGoodAndExplainingItReachesTheRoom() {
        goLive()
        recommend(2003)
        // Tab 1 lists the room's recommended goods, where 2003 now appears with no explain
        // requests.
        val list = goods(1)
        assertEquals("求讲解 0", list.goods(2003).findViewById<TextView>(R.id.tvRequestExplain).text.toString())
        list.goods(2003).findViewById<View>(R.id.btnExplain).performClick()
        waitFor { roomMessages().lastOrNull()?.getInt("type") == 807 }
        // The backend records 2003 as the goods being explained, and the room message's data
        // carries its title.
        assertEquals(2003L, Live.state.rooms[502]!!.explaining)
        val explained = roomMessages().last()
        assertEquals("蓝牙降噪耳机", explained.getJSONObject("data").getString("title"))
    }

    @Test
    fun aGroupBuyIsSetUpFromTheShopsGoods() {
        goLive()
        // 2 places at 199 yuan. The backend stores the price in fen, 199 × 100 = 19900, with the
        // first SKU 20031 and a cap of 2, and the badge shows 0 of 2 joined.
        groupBuy(2003, "2", "199")
        waitFor { roomMessages().lastOrNull()?.getInt("type") == 601 }
        val groupon = Live.state.groupons.single { it.roomId == 502L }
        assertEquals(listOf(2003L, 20031L, 19900L, 2L), listOf(groupon.goodsId, groupon.skuId.toLong(), groupon.price.toLong(), groupon.maxCount.toLong()))
        assertEquals("0/2", live.findViewById<TextView>(R.id.tvGroupBook).text.toString())
        val told = roomMessages().last()
        assertEquals(groupon.grouponId, told.getJSONObject("data").getLong("id"))
    }

    @Test
    fun aGroupBuyPriceMustBeBelowTheSkuPrice() {
        goLive()
        // 299 equals the SKU's price, so the setting is refused with a toast and no group-buy is
        // stored.
        groupBuy(2003, "2", "299")
        waitFor { lastToast() == "活动库存不能大于等于产品原价" }
        assertTrue(Live.state.groupons.none { it.roomId == 502L })
    }

    @Test
    fun aGroupBuyWaitsForItsSpecificationToBeChosen() {
        goLive()
        // pick = false leaves every SKU unchosen. The dialog stays up and nothing is stored.
        val setting = groupBuy(2003, "2", "199", pick = false)
        assertTrue(setting.isShowing)
        assertTrue(Live.state.groupons.none { it.roomId == 502L })
    }

    @Test
    fun aCouponKeepsEveryFenOfItsAmountAndThreshold() {
        goLive()
        // 0.29 and 1.13 must become 29 and 113 fen. In binary floating point, 1.13 × 100 comes out
        // slightly below 113 and 0.29 × 100 slightly below 29, so truncating would lose a fen.
        coupon("0.29", "1.13", "1")
        val coupon = Live.state.coupons.single { it.roomId == 502L }
        val shared = backend.Orders.state.coupons.getValue(coupon.couponId)
        assertEquals(listOf(29, 113), listOf(shared.amount, shared.limitAmount))
    }

    @Test
    fun aRoomCouponIsPutOutToTheViewers() {
        goLive()
        // 10 off 100, 20 to hand out: the backend stores 1000 and 10000 fen and a limit of 20. The
        // badge appears once the room has been told.
        coupon("10", "100", "20")
        val coupon = Live.state.coupons.single { it.roomId == 502L }
        val shared = backend.Orders.state.coupons.getValue(coupon.couponId)
        assertEquals(listOf(1000, 10000, 20), listOf(shared.amount, shared.limitAmount, coupon.limitCount))
        waitFor { live.findViewById<View>(R.id.tvCouponLayout).visibility == View.VISIBLE }
        val told = roomMessages().last()
        assertEquals(605, told.getInt("type"))
        assertEquals(coupon.couponId, told.getJSONObject("data").getInt("couponId"))
    }

    @Test
    fun theFanClubShowsItsFansAndTheAnchorRenamesItsBadge() {
        // Two fans of room 502: user 1002 has the larger third value and user 1001 the larger
        // fourth value.
        Live.state.fans += backend.LiveFan(502, 1002, 600, 1_000)
        Live.state.fans += backend.LiveFan(502, 1001, 50, 2_000)
        goLive()
        live.findViewById<View>(R.id.tvLiveFanBrand).performClick()
        waitFor { live.supportFragmentManager.findFragmentByTag("live_fan")?.view != null }
        val dialog = live.supportFragmentManager.findFragmentByTag("live_fan")!!.requireView()
        waitFor { dialog.findViewById<TextView>(R.id.tvFanBrandDesc).text.toString() == "好物" }
        val tabs = dialog.findViewById<TabLayout>(R.id.mFanTabLayout)
        // The first tab's title carries the fan count, 2 here.
        waitFor { tabs.getTabAt(0)!!.text == "最近加入(2)" }
        // Selects a tab, waits until that page's list holds both fans, and returns the two names
        // in list order. The page fragments live in the dialog fragment's child manager, tagged f
        // plus the position.
        fun fans(tab: Int): List<String> {
            tabs.getTabAt(tab)!!.select()
            val fans = live.supportFragmentManager.findFragmentByTag("live_fan")!!.childFragmentManager
            waitFor {
                dialog.rootView.laidOut()
                (fans.findFragmentByTag("f$tab")?.view?.findViewById<RecyclerView>(R.id.mLiveFanListView)?.adapter?.itemCount ?: 0) == 2
            }
            val list = fans.findFragmentByTag("f$tab")!!.requireView().findViewById<RecyclerView>(R.id.mLiveFanListView)
            return (0..1).map { list.item(it).findViewById<TextView>(R.id.mFanName).text.toString() }
        }
        // the latest to join first, then by intimacy
        assertEquals(listOf("小鹿主播", "阿强"), fans(0))
        // Tab 0 puts user 1001 first, with fourth value 2000; tab 1 puts user 1002 first, with
        // third value 600.
        assertEquals(listOf("阿强", "小鹿主播"), fans(1))

        dialog.findViewById<EditText>(R.id.etFanBrand).setText("数码控")
        // Renaming updates both the dialog's description and the room's fansBrand in the backend.
        dialog.findViewById<View>(R.id.btnSetFanBrand).performClick()
        waitFor { dialog.findViewById<TextView>(R.id.tvFanBrandDesc).text.toString() == "数码控" }
        assertEquals("数码控", Live.state.rooms[502]!!.fansBrand)
    }

    @Test
    fun aViewerSeesTheGoodsGroupBuyAndCouponTheAnchorSetUp() {
        goLive()
        recommend(2003)
        // A group-buy on 2004 adds a second goods to the room beside the recommended 2003, which
        // is why the viewer's store count reads 2.
        groupBuy(2004, "5", "9.9")
        waitFor { Live.state.groupons.any { it.roomId == 502L } }
        coupon("5", "0", "10")
        // The anchor's screen is finished before user 1002 logs in and enters room 502.
        live.finish()

        loginAs(1002)
        val watch = Robolectric.buildActivity(LiveWatchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LiveWatchActivity::class.java).putExtra("room", 502L)).setup().get()
        waitFor { watch.enterRoomSuccess }
        assertEquals("新品耳机首发", watch.findViewById<TextView>(R.id.tvLiveTitle).text.toString())
        // the group-buy's goods joined the room's goods
        assertEquals("2", watch.findViewById<TextView>(R.id.mLiveStore).text.toString())
        // None of the 5 places taken, matching the count given to groupBuy.
        assertEquals("0/5", watch.findViewById<TextView>(R.id.tvGroupBook).text.toString())
        assertEquals(View.VISIBLE, watch.findViewById<View>(R.id.tvCouponLayout).visibility)
        watch.finish()
    }

    @Test
    fun theLiveTabsIconOpensTheAnchorScreenForAUserWithARoom() {
        loginAs(1003)
        // storage writing is never granted on this platform version (35), so it is not asked for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA
        )
        val main = Robolectric.buildActivity(com.zenlato.app.ui.MainActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), com.zenlato.app.ui.MainActivity::class.java)).setup().get()
        // On tab 0 of the media tabs, the top-left icon leads a user who has a room to the anchor
        // screen.
        main.findViewById<TabLayout>(R.id.mediaTabLayout).getTabAt(0)!!.select()
        waitFor { true }
        main.findViewById<View>(R.id.ivMediaTopLeft).performClick()
        // Only the start request is checked; the launched activity is not built.
        assertEquals(LiveActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun anAnchorWhoseLiveIsStillOpenGoesStraightBackOnAir() {
        loginAs(1001) // room 501 is live
        live = Robolectric.buildActivity(LiveActivity::class.java, Intent(RuntimeEnvironment.getApplication(), LiveActivity::class.java)).setup().get()
        waitFor { live.isLiving }
        // The screen skips the prepare layout and shows the title of the live that is still open.
        assertEquals("今晚口红专场", live.findViewById<TextView>(R.id.tvLivingTitle).text.toString())
        assertEquals(View.GONE, live.findViewById<View>(R.id.livePrepareLayout).visibility)
    }

    @Test
    fun aViewerEnteringAndChattingShowsOnTheAnchorsScreen() {
        goLive()
        // The enter message goes as a custom message whose cmd is the type as a string and whose
        // msg is the inner JSON as text. The chat line goes as a plain text message whose body is
        // the room JSON.
        val enter = JSONObject().put("type", 801).put("data", JSONObject().put("uid", 1002).put("userName", "阿强").put("userGrade", 0).put("fansGrade", 0))
        imAs("im_1002") {
            sendGroupCustomMessage(JSONObject().put("cmd", "801").put("msg", enter.toString()).put("userName", "阿强").put("userAvatar", "").toString().toByteArray(), "group_502", 0, null)
            sendGroupTextMessage(JSONObject().put("type", 802).put("data", JSONObject().put("uid", "1002").put("userName", "阿强").put("content", "耳机多少钱")).toString(), "group_502", 0, null)
        }
        waitFor { true }
        // One viewer: the user who entered.
        assertEquals("1人正在观看", live.findViewById<TextView>(R.id.tvLiveWatchCount).text.toString())
        val chat = live.findViewById<RecyclerView>(R.id.im_msg_listview)
        // The chat list is laid out first so that its rows hold the texts being checked.
        chat.rootView.laidOut()
        assertTrue(chat.texts().containsAll(listOf("阿强  来了", "阿强:  耳机多少钱")))
    }
}
