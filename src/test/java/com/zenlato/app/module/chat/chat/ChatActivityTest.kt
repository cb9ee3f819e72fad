/*
 * Robolectric tests that drive ChatActivity as buyer 1002 chatting with the customer service group
 * of shop 301, whose id comes from Chat.groupId(301, 1002). Before each test, buyer() logs in and
 * signs the IM client out. The chat is opened in one of three ways: from the product page of goods
 * 2001, from an intent carrying order extras, or from a notification's "ext" payload. The shop's
 * side is played through IM by shopSays, and orders and refunds are set up through the backend
 * HTTP API with the buyer's token. The goods and order picker activities are built from the
 * intents the chat starts, and each pick is checked as a card in the chat's message list.
 */
package com.zenlato.app.module.chat.chat

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Chat
import backend.Orders
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prinoza.hhw.android.R
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.zenlato.app.imAs
import com.zenlato.app.AppTest
import com.zenlato.app.allViews
import com.zenlato.app.laidOut
import com.zenlato.app.module.chat.chat.order.RefundChatOrderFragment
import com.zenlato.app.module.order.ui.activity.OrderInfoActivity
import com.zenlato.app.module.order.ui.activity.RefundInfoActivity
import com.zenlato.app.module.store.clickItem
import com.zenlato.app.rows
import com.zenlato.app.module.store.textView
import com.zenlato.app.texts
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.zenlato.app.module.store.ui.ProductDetailFragment
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Chat with a shop's customer service, with goods, order and refund cards and the shop's answers. */
class ChatActivityTest : AppTest() {

    /**
     * Set by buyer() before every test and sent by api() as the accessToken header.
     */
    private lateinit var token: String
    /**
     * Shared by all tests: compared with chatInfo.id and used as the target of every shopSays
     * message.
     */
    private val group = Chat.groupId(301, 1002)

    @Before
    fun buyer() {
        // The !! fails the test at once if the login returned no token.
        token = loginAs(1002).token!!.access
        // the app logs in to IM itself when it needs to
        V2TIMManager.getInstance().logout(null)
    }

    /** The shop's customer service says [json] (a custom message) or [text] in the group, through IM. */
    private fun shopSays(text: String? = null, json: String? = null) {
        // Runs the block signed in as shop 301's service account. When both arguments are given,
        // text wins; when neither is, json!! throws a NullPointerException.
        imAs(Chat.serviceImId(301)) {
            // The 0 is the priority argument of the IM SDK send call, and the callback is null.
            if (text != null) sendGroupTextMessage(text, group, 0, null)
            else sendGroupCustomMessage(json!!.toByteArray(), group, 0, null)
        }
    }

    /**
     * The ChatLayout's message list, which every shown() call and card lookup starts from.
     */
    private fun ChatActivity.messages(): RecyclerView = findViewById<ChatLayout>(R.id.chatLayout).messageLayout

    /**
     * Lays the list out first so its rows bind their views. Callers test with contains or
     * containsAll, so the order of the texts is not checked.
     */
    private fun ChatActivity.shown(): List<String> = messages().laidOut().texts()

    /** The chat the product page of goods 2001 opens with its shop. */
    private fun chatFromTheProductPage(): ChatActivity {
        // Goods 2001 is the lipstick whose card shows 丝绒雾面口红 and ¥99.00 in the first test.
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("good_id", 2001L)
        val product = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        // The chatWithServer button is looked up only after the product fragment has a view.
        waitFor { product.supportFragmentManager.fragments.any { it is ProductDetailFragment && it.view != null } }
        product.findViewById<View>(R.id.chatWithServer).performClick()
        // Peeking leaves the intent in place; nextStartedActivity on the following line consumes
        // it.
        waitFor { shadowOf(product).peekNextStartedActivity() != null }
        // Replays the intent the product page started into a real ChatActivity.
        return open(shadowOf(product).nextStartedActivity)
    }

    /**
     * setup() runs create, start and resume. The wait is for the chat fragment's view, which holds
     * the message list and the input bar.
     */
    private fun open(intent: Intent): ChatActivity {
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        waitFor { chat.chatFragment?.view != null }
        return chat
    }

    /** Taps the card that shows [text]. */
    private fun ChatActivity.tapCard(text: String) {
        // The failure message lists every text shown, to help find a missing card.
        val view = messages().laidOut().textView(text) ?: throw AssertionError("no card \"$text\" in ${shown()}")
        // Climbs from the matched TextView through its parents to the first view with a click
        // listener, usually the card's container. If no ancestor has one, first() throws
        // NoSuchElementException.
        generateSequence(view as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /**
     * Calls the backend directly, so orders and refunds exist without driving their screens. The
     * request URL is Backend.BASE plus a path such as "/refund/apply".
     */
    private fun api(method: String, path: String, body: JsonObject): JsonObject {
        val conn = URL(Backend.BASE + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.setRequestProperty("accessToken", token)
        conn.setRequestProperty("Content-Type", "application/json")
        conn.doOutput = true
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        // Reads the whole reply body as one JSON object. An HTTP error status makes inputStream
        // throw instead.
        val reply = JsonParser.parseString(conn.inputStream.reader().readText()).asJsonObject
        // Throws IllegalStateException, carrying the whole reply, unless its code is
        // BASE_COMMON_0000.
        check(reply.get("code").asString == "BASE_COMMON_0000") { reply.toString() }
        return reply
    }

    @Test
    fun talksWithTheShopAboutAGoodsFromItsPage() {
        // A chat started from the product page is a group conversation with the shop's group, not
        // a one-to-one chat.
        val chat = chatFromTheProductPage()
        val info = chat.chatInfo!!
        assertEquals(group, info.id)
        assertEquals(V2TIMConversation.V2TIM_GROUP, info.type)
        // the shop's own name replaces the service account's once the group's shop is known
        val title = chat.findViewById<ChatLayout>(R.id.chatLayout).titleBar.middleTitle
        // Waits because the title changes only after the group's shop is loaded.
        waitFor { title.text.toString() == "小鹿美妆" }

        // the goods asked about, sent as a card
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.mConsultGoodLayout).visibility)
        // Sends the pinned goods as a card. The consult bar then hides, as the next asserts check.
        chat.findViewById<View>(R.id.tvSendChatGood).performClick()
        assertTrue(chat.shown().containsAll(listOf("我想咨询以下商品", "丝绒雾面口红", "¥99.00")))
        assertEquals(View.GONE, chat.findViewById<View>(R.id.mConsultGoodLayout).visibility)

        // a question, and the shop's answer
        val input = chat.findViewById<ChatLayout>(R.id.chatLayout).inputLayout
        // The first EditText in the input bar is the message field.
        input.allViews().filterIsInstance<EditText>().first().setText("有货吗")
        input.textView("发送")!!.performClick()
        // Sent through IM from the shop's account, so the answer arrives as an incoming group
        // message.
        shopSays(text = "有的，今天下单明天发")
        assertTrue(chat.shown().containsAll(listOf("有货吗", "有的，今天下单明天发")))

        // the card leads back to the goods
        chat.tapCard("丝绒雾面口红")
        // nextStartedActivity consumes the intent, so a later tap in this test sees only its own
        // intent.
        val next = shadowOf(chat).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, next.component!!.className)
        // The default of 0 makes a missing good_id extra fail the test.
        assertEquals(2001L, next.getLongExtra("good_id", 0))
    }

    @Test
    fun sendsAnOrderCardAndARefundCardPickedFromTheShopsOrders() {
        // an order of this shop, paid, and a refund asked for its goods
        val placed = api("POST", "/order/create/order2", JsonParser.parseString(
            """{"addressId":"101","payChl":2,"fromType":1,"orderGoodsList":[{"shopId":301,"goodsVoList":[{"skuId":20011,"skuCount":1}]}]}"""
        ).asJsonObject).getAsJsonObject("data")
        // single() also checks that creating the order made exactly one order in the backend.
        val order = Orders.state.orders.single()
        // Marks the order paid directly in the backend, with no payment screen.
        Orders.notifyPaid(order.orderId)
        // Asks a refund for the order's first line, for its full realPay amount.
        api("POST", "/refund/apply", JsonParser.parseString(
            """{"orderId":${order.lines[0].orderId},"type":1,"reason":1,"amount":${order.lines[0].realPay}}"""
        ).asJsonObject)
        val refund = Orders.state.refunds.single()

        // as the order's page opens the chat: with the order pinned
        val extras = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("chat_info", ChatInfo().apply { id = group; type = V2TIMConversation.V2TIM_GROUP; chatName = "小鹿美妆客服" })
            .putExtra("shop_id", "301").putExtra("order_id", order.orderId).putExtra("order_no", placed.get("orderNo").asString)
            .putExtra("good_title", "丝绒雾面口红").putExtra("good_cover", "img/g2001.png").putExtra("good_count", 1)
        // shop_id is passed as the string "301", while the picker later receives it as the long
        // 301L.
        val chat = open(extras)
        // Sends the order pinned by the extras as an order card.
        chat.findViewById<View>(R.id.tvSendChatOrder).performClick()
        assertTrue(chat.shown().contains("订单编号：" + order.orderNo))

        // the refund, picked among the shop's refunds
        chat.findViewById<ChatLayout>(R.id.chatLayout).inputLayout.textView("+")!!.performClick()
        chat.findViewById<ChatLayout>(R.id.chatLayout).inputLayout.textView("订单")!!.performClick()
        val pickerIntent = shadowOf(chat).nextStartedActivity
        // The default of 0 makes a missing shop_id fail the test.
        assertEquals(301L, pickerIntent.getLongExtra("shop_id", 0))
        val picker = Robolectric.buildActivity(ChatOrderActivity::class.java, pickerIntent).setup().get()
        val pager = picker.mOrderPager
        // Page 1 is the refunds page; false switches to it without a scroll animation.
        pager.setCurrentItem(1, false)
        // Lays out the window on every try, so the pager creates and attaches the refunds
        // fragment.
        waitFor {
            picker.window.decorView.laidOut()
            picker.supportFragmentManager.fragments.any { it is RefundChatOrderFragment && it.view != null }
        }
        val refunds = picker.supportFragmentManager.fragments.first { it is RefundChatOrderFragment }.requireView()
            .findViewById<RecyclerView>(R.id.mChatOrderListView)
        // Waits until the shop's one refund has loaded into the list.
        waitFor { refunds.rows == 1 }
        // Lays the list out so row 0 has a view holder.
        refunds.laidOut()
        // The row's send button shares the tvSendChatOrder id with the chat's own order bar.
        refunds.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvSendChatOrder).performClick()
        // The picker finishes as soon as an item is picked, and the pick shows up in the chat as a
        // refund card.
        assertTrue(picker.isFinishing)
        assertTrue(chat.shown().contains("退款编号：" + refund.refundNo))

        // each card opens its own page
        chat.tapCard("订单编号：" + order.orderNo)
        shadowOf(chat).nextStartedActivity.let {
            assertEquals(OrderInfoActivity::class.java.name, it.component!!.className)
            assertEquals(order.orderId, it.getLongExtra("order_id", 0))
        }
        // Lets real time pass between the two card taps, not only Robolectric's clock.
        Thread.sleep(310)
        chat.tapCard("退款编号：" + refund.refundNo)
        shadowOf(chat).nextStartedActivity.let {
            assertEquals(RefundInfoActivity::class.java.name, it.component!!.className)
            // refund_id is an Int extra; it is widened to Long to compare with refundId.
            assertEquals(refund.refundId, it.getIntExtra("refund_id", 0).toLong())
        }
    }

    @Test
    fun sendsAGoodsPickedAmongTheShopsGoods() {
        // Opened from goods 2001's page, so the goods picker lists shop 301's goods.
        val chat = chatFromTheProductPage()
        val input = chat.findViewById<ChatLayout>(R.id.chatLayout).inputLayout
        input.textView("+")!!.performClick()
        input.textView("商品")!!.performClick()
        val picker = Robolectric.buildActivity(ChatGoodsActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        val goods = picker.findViewById<RecyclerView>(R.id.mChatGoodsListView)
        // Shop 301 has two goods.
        waitFor { goods.rows == 2 }
        goods.laidOut()
        // Finds the row by its text instead of assuming an order between the two goods.
        val row = (0 until 2).map { goods.findViewHolderForAdapterPosition(it)!!.itemView }.first { it.textView("补水保湿面膜 10片") != null }
        // The picked goods is sent as a goods card and the picker closes.
        row.findViewById<View>(R.id.btnSendChatGood).performClick()
        assertTrue(picker.isFinishing)
        assertTrue(chat.shown().containsAll(listOf("补水保湿面膜 10片", "¥59.00")))
    }

    @Test
    fun aQuestionOfTheShopsGreetingIsAsked() {
        val chat = chatFromTheProductPage()
        // A custom message of type 1001 carries the greeting content and a problemList of two
        // questions.
        shopSays(json = """{"type":1001,"data":{"content":"您好，请问有什么可以帮您？","problemList":[{"problemId":"1","problemTitle":"什么时候发货？"},{"problemId":"2","problemTitle":"可以开发票吗？"}]}}""")
        assertTrue(chat.shown().containsAll(listOf("您好，请问有什么可以帮您？", "什么时候发货？")))
        // The questions are a RecyclerView nested inside a message row; it is the first
        // RecyclerView that is not the message list. clickItem(1) taps the second question,
        // 可以开发票吗？.
        chat.messages().laidOut().allViews().filterIsInstance<RecyclerView>().first { it != chat.messages() }.clickItem(1)
        // The last adapter item is the message the tap produced. The adapter is cast to
        // MessageListAdapter to use getItem.
        val last = chat.messages().adapter!!.let { (it as com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter).getItem(it.itemCount - 1) }
        // The question's title becomes the extra of a message sent by the buyer, as isSelf shows.
        assertEquals("可以开发票吗？", last!!.extra)
        assertTrue(last.isSelf)
    }

    @Test
    fun aChatOpenedFromANotificationShowsTheShopsGroup() {
        // Sent before the chat exists, so it can only appear in the chat as history.
        shopSays(text = "您的包裹已发出")
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("ext", """{"conversationType":201,"fromId":"$group","data":{"title":"小鹿美妆"}}""")
        // The controller is kept so a second intent can be delivered to the same activity.
        val controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        val chat = controller.get()
        waitFor { chat.chatFragment?.view != null }
        assertEquals(group, chat.chatInfo!!.id)
        assertTrue(chat.shown().contains("您的包裹已发出"))
        // the next notification reaches the open chat
        shopSays(text = "预计明天送达")
        // Delivers a copy of the same notification intent to the running activity, as a second
        // notification would.
        controller.newIntent(Intent(intent))
        waitFor { chat.chatFragment?.view != null && chat.shown().contains("预计明天送达") }
    }
}
