/*
 * Runs a chat screen built on the IM kit's ChatLayout, reading a ChatInfo and optional product or
 * order context from its argument bundle in onCreate, then wiring every view in onViewCreated.
 * Product and order context each drive a dismissible card above the input bar, and goodName and
 * goodCover are shared by both cards. Sending or closing either card clears those shared fields.
 * For group conversations the shop is looked up to fill the title and shopId, which the shop icon
 * and the order and goods pickers then use. Product, order and refund messages are built as JSON
 * with a numeric type code and sent through chatLayout, both from the cards here and from
 * callbacks registered with ChatEventManager.
 */
package com.zenlato.app.module.chat.chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.android.common.lib.callback.ChatEventCallback
import com.android.common.lib.callback.ChatEventManager
import com.android.common.lib.widget.PriceTextView
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.im.IMMessageInfoUtil
import com.zenlato.app.module.order.ui.activity.OrderInfoActivity
import com.zenlato.app.module.order.ui.activity.RefundInfoActivity
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.zenlato.app.module.store.ui.ShopActivity
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil
import java.util.Locale

/**
 * Expects arguments set through newInstance with at least a chat_info entry. onCreate must run
 * before onViewCreated, because the view setup reads the fields that onCreate fills from the
 * bundle.
 */
class ChatFragment : AbstractFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }


    /**
     * Conversation descriptor from the chat_info argument. Its type selects group (shop)
     * behaviour, and its id is the key for the shop lookup by chat.
     */
    lateinit var chatInfo: ChatInfo

    /**
     * Parsed from the shop_id string argument, for example "42" gives 42L, and 0 when the key is
     * absent. For group chats it is replaced by the lookup result, and it is passed on to the
     * shop, order and goods screens.
     */
    var shopId: Long = 0

    // 商品
    var goodName: String? = null
    /**
     * goodName and goodCover are read from the same good_title and good_cover keys by both the
     * product and the order branch of onCreate. Closing or sending either card nulls them for the
     * other card too.
     */
    var goodCover: String? = null
    /**
     * Null means no good_id argument was given. A value of 0 is treated like absence and hides the
     * product card.
     */
    var goodId: Int? = null
    /**
     * Shown through formatPrice on the card and sent unformatted as priceLowest.
     */
    var goodPrice: Int? = null

    // 订单
    var orderId: Long? = null
    /**
     * Order context. The card shows only for a non-null, nonzero orderId. Closing or sending the
     * card clears count, name, cover and number but leaves orderId set.
     */
    var goodCount: Int? = null
    var orderNO: String? = null

    /**
     * Assigned in onViewCreated. Every send, the title and the input bar go through it, so it is
     * unusable before the view exists.
     */
    lateinit var chatLayout: ChatLayout

    /**
     * Fragment-scoped view model behind both shop lookups: by chat id for the title and by shopId
     * for the shop screen.
     */
    val storeViewModel: StoreViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // get returns an untyped value that is cast to the non-null ChatInfo, so a missing
        // chat_info key or a value of another type fails here.
        chatInfo = requireArguments().get("chat_info") as ChatInfo
        shopId = requireArguments().getString("shop_id")?.toLong() ?: 0
        // containsKey is checked first because getInt returns 0 for an absent key, which would
        // turn goodId from null into 0.
        if (requireArguments().containsKey("good_id")) {
            goodId = requireArguments().getInt("good_id")
            // Product details are read only for a nonzero id. goodPrice is set in this same
            // branch, so it is non-null whenever goodId is nonzero.
            if (goodId != 0) {
                goodName = requireArguments().getString("good_title")
                goodCover = requireArguments().getString("good_cover")
                goodPrice = requireArguments().getInt("good_price")
            }
        }

        if (requireArguments().containsKey("order_id")) {
            orderId = requireArguments().getLong("order_id")
            // Order details are read only for a nonzero order_id. The name and cover come from the
            // same keys as in the product branch, so running both branches yields the same values.
            if (orderId != 0L) {
                goodCount = requireArguments().getInt("good_count")
                goodName = requireArguments().getString("good_title")
                goodCover = requireArguments().getString("good_cover")
                orderNO = requireArguments().getString("order_no")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chatLayout = view.findViewById(R.id.chatLayout)
        // Both cards are held in locals so that the click, panel and keyboard lambdas below keep
        // referring to the same views.
        val mConsultGoodLayout = view.findViewById<CardView>(R.id.mConsultGoodLayout)
        // The card shows only when goodId is non-null and not 0.
        mConsultGoodLayout.isVisible = goodId != null && goodId != 0
        // goodPrice!! holds here because onCreate assigns goodPrice whenever it stores a nonzero
        // goodId.
        goodId?.takeIf { it != 0 }?.let {
            mConsultGoodLayout.findViewById<AppCompatTextView>(R.id.tvChatGoodName).text = goodName
            val priceTextView = mConsultGoodLayout.findViewById<PriceTextView>(R.id.tvChatGoodPrice)
            priceTextView.text = goodPrice!!.formatPrice()
            val imageView = mConsultGoodLayout.findViewById<QMUIRadiusImageView>(R.id.mChatGoodIcon)
            // The placeholder drawable shows while loading and again if the load fails.
            // generateImgPath is applied to the raw cover value, which may be null.
            Glide.with(requireContext()).load(goodCover.generateImgPath())
                .error(R.drawable.default_placeholder)
                .placeholder(R.drawable.default_placeholder)
                .into(imageView)
            // Dismissing hides the card and drops all product fields. Because goodName and
            // goodCover are shared, an order card that is still visible loses them as well.
            mConsultGoodLayout.findViewById<View>(R.id.ivChatClose).singleClick {
                mConsultGoodLayout.isVisible = false
                goodId = null
                goodName = null
                goodCover = null
                goodPrice = null
            }
        }
        val mConsultOrderLayout = view.findViewById<CardView>(R.id.mConsultOrderLayout)
        // Unlike the product card, visibility is set explicitly in both branches of this if.
        if (orderId != null && orderId != 0L) {
            mConsultOrderLayout.isVisible = true
            val imageView = mConsultOrderLayout.findViewById<QMUIRadiusImageView>(R.id.mChatOrderGoodIcon)
            Glide.with(requireContext()).load(goodCover.generateImgPath())
                .error(R.drawable.default_placeholder)
                .placeholder(R.drawable.default_placeholder)
                .into(imageView)
            mConsultOrderLayout.findViewById<AppCompatTextView>(R.id.tvChatOrderGoodName).text = goodName
            // For example, goodCount 3 renders as 共3件商品, using the device locale.
            mConsultOrderLayout.findViewById<AppCompatTextView>(R.id.tvChatOrderGoodPrice).text =
                String.format(Locale.getDefault(), "共%d件商品", goodCount)
            mConsultOrderLayout.findViewById<AppCompatTextView>(R.id.tvChatOrderNO).text =
                String.format(Locale.getDefault(), "订单编号：%s", orderNO)
            // Closing clears the order fields used by the send button, apart from orderId.
            mConsultOrderLayout.findViewById<View>(R.id.ivChatOrderClose).singleClick {
                mConsultOrderLayout.isVisible = false
                goodCount = null
                goodName = null
                goodCover = null
                orderNO = null
            }
        } else {
            mConsultOrderLayout.isVisible = false
        }
        // The shop is fetched by conversation id without a loading indicator. On success it
        // replaces shopId and shopInfo and switches the title to the shop's titleName. Errors are
        // ignored, so the chatName title stays.
        if (chatInfo.type == V2TIMConversation.V2TIM_GROUP) {// 商家聊天
            launchWithNonResult1(block = {
                storeViewModel.shopInfoInChat(chatInfo.id)
            }, onSuccess = {
                shopId = it.shopId
                shopInfo = it
                chatLayout.titleBar.middleTitle.text = if (null != shopInfo) shopInfo?.titleName else chatInfo.chatName
            }, onError = {
            }, isShowLoading = false)
        }
        // The layout is initialised and bound to the conversation before its title bar is
        // configured.
        chatLayout.initDefault()
        chatLayout.setChatInfo(chatInfo)
        // shopInfo is null here unless it was set earlier, so chatName shows until the lookup's
        // success handler rewrites the title.
        chatLayout.titleBar.middleTitle.text = if (null != shopInfo) shopInfo?.titleName else chatInfo.chatName
        val shopImageView = chatLayout.titleBar.rightIcon
        shopImageView.isVisible = chatInfo.type == V2TIMConversation.V2TIM_GROUP // 如果是群聊 展示
        // Uses whichever shopId is current when clicked: the lookup value for group chats,
        // otherwise the argument value. Full shop info is fetched first and passed to ShopActivity
        // as shop_info.
        shopImageView.singleClick {
            initShopInfo(shopId) {
                startActivity(Intent(requireContext(), ShopActivity::class.java).putExtra("shop_info", it))
            }
        }
        val tvSendChatOrderBtn = requireView().findViewById<View>(R.id.tvSendChatOrder)
        // Sends the order card as a custom message of type 1006, with the payload shaped as
        // {"type":1006,"data":{...}}. It then hides the card and clears the fields that the card
        // shared.
        tvSendChatOrderBtn.singleClick {
            val customElem = JsonObject()
            customElem.addProperty("type", 1006)
            val customData = JsonObject()
            customData.addProperty("fromType", 1) // fromType 1是用户在本地我发的 2、1006是订单消息，1007是商品消息
            customData.addProperty("orderId", orderId) //订单id
            customData.addProperty("orderNo", orderNO) //订单编号
            customData.addProperty("goodsCount", goodCount) //商品数量
            customData.addProperty("goodsTitle", goodName) //商品标题
            customData.addProperty("skuImg", goodCover) //订单商品图片
            customElem.add("data", customData)
            val customStr = customElem.toString()
            // The sender string is the stored user_id long converted to text, for example 1024
            // becomes "1024".
            val order = IMMessageInfoUtil.createOrderCustomMessage(customStr, defaultMMKV?.decodeLong("user_id").toString())
            chatLayout.sendMessage(order, false)
            mConsultOrderLayout.isVisible = false
            goodCount = null
            goodName = null
            goodCover = null
            orderNO = null
        }
        val tvSendChatGoodBtn = requireView().findViewById<View>(R.id.tvSendChatGood)
        // Sends the product card as a custom message of type 1007, then hides the card and clears
        // every product field.
        tvSendChatGoodBtn.singleClick {
            val customElem = JsonObject()
            customElem.addProperty("type", 1007)
            val customData = JsonObject()
            customData.addProperty("fromType", 1) // fromType 1是用户在本地我发的 2、1006是订单消息，1007是商品消息
            // goodId is widened to Long so this payload matches the one built in sendGood below,
            // which receives a Long id.
            customData.addProperty("goodsId", goodId?.toLong()) //商品id
            customData.addProperty("coverImg", goodCover) //商品图片
            customData.addProperty("title", goodName) //商品标题
            customData.addProperty("priceLowest", goodPrice) //商品价格
            customElem.add("data", customData)
            val customStr = customElem.toString()
            val good = IMMessageInfoUtil.createCustomChatGoodMsg(customStr, 1, defaultMMKV?.decodeLong("user_id").toString())
            chatLayout.sendMessage(good, false)
            mConsultGoodLayout.isVisible = false
            goodId = null
            goodName = null
            goodCover = null
            goodPrice = null
        }
        // Only long-press does anything; it opens the item pop-up menu.
        chatLayout.messageLayout.setOnItemClickListener(object : MessageLayout.OnItemClickListener {
            override fun onMessageLongClick(view: View?, position: Int, messageInfo: MessageInfo) {
                // 弹出菜单的位置比列表位置小一
                chatLayout.messageLayout.showItemPopMenu(position - 1, messageInfo, view)
            }

            // Avatar taps have no effect.
            override fun onUserIconClick(view: View?, position: Int, messageInfo: MessageInfo?) {

            }
        })
        // Both input-bar hooks are stubs: the live hook returns false, and member selection does
        // nothing.
        chatLayout.inputLayout.setStartActivityListener(object : InputLayout.onStartActivityListener {
            override fun handleStartGroupLiveActivity(): Boolean {
                return false
            }

            override fun onStartGroupMemberSelectActivity() {

            }
        })
        // When the more panel opens, each visible card is lifted by the panel height; for example,
        // a height of 600 gives a translationY of -600. Hidden cards keep their previous offset.
        chatLayout.inputLayout.setOnMoreLayoutShowCallback { height ->
            if (null != mConsultGoodLayout && mConsultGoodLayout.isVisible) {
                mConsultGoodLayout.translationY = -height.toFloat()
            }
            if (null != mConsultOrderLayout && mConsultOrderLayout.isVisible) {
                mConsultOrderLayout.translationY = -height.toFloat()
            }
        }
        // Opening the keyboard lifts the input bar and each visible card by the keyboard height.
        // Closing it resets them to 0, but only cards that are visible at that moment are reset.
        SoftKeyBoardUtil.SoftKeyboardStateHelper(chatLayout.inputLayout, object : SoftKeyBoardUtil.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
                chatLayout.inputLayout.translationY = -keyboardHeightInPx.toFloat()
                if (null != mConsultGoodLayout && mConsultGoodLayout.isVisible) {
                    mConsultGoodLayout.translationY = -keyboardHeightInPx.toFloat()
                }
                if (null != mConsultOrderLayout && mConsultOrderLayout.isVisible) {
                    mConsultOrderLayout.translationY = -keyboardHeightInPx.toFloat()
                }
            }

            override fun onSoftKeyboardClosed() {
                chatLayout.inputLayout.translationY = 0f
                if (null != mConsultGoodLayout && mConsultGoodLayout.isVisible) {
                    mConsultGoodLayout.translationY = 0f
                }
                if (null != mConsultOrderLayout && mConsultOrderLayout.isVisible) {
                    mConsultOrderLayout.translationY = 0f
                }
            }
        })

        // Registers callbacks that message cards and picker screens reach through
        // ChatEventManager. Each check method opens a detail or picker screen, and each send
        // method posts a message through chatLayout. Every call to onViewCreated registers a new
        // object that captures this fragment's chatLayout and its current shopId.
        ChatEventManager.register(object : ChatEventCallback {
            override fun checkOrder() {
                // Passes the current shopId to the order picker as the shop_id extra.
                startActivity(Intent(context, ChatOrderActivity::class.java).putExtra("shop_id", shopId))
            }

            // Builds the same 1006 payload as the order card's send button, but from the callback
            // arguments. The fragment's own fields and card are left untouched.
            override fun sendOrder(
                orderNo: String?,
                orderId: Long?,
                goodsCount: Int,
                skuImg: String?,
                goodsTitle: String?
            ) {
                val customElem = JsonObject()
                customElem.addProperty("type", 1006)
                val customData = JsonObject()
                customData.addProperty("fromType", 1) // fromType 1是用户在本地我发的 2、1006是订单消息，1007是商品消息
                customData.addProperty("orderId", orderId) //订单id
                customData.addProperty("orderNo", orderNo) //订单编号
                customData.addProperty("goodsCount", goodsCount) //商品数量
                customData.addProperty("goodsTitle", goodsTitle) //商品标题
                customData.addProperty("skuImg", skuImg) //订单商品图片
                customElem.add("data", customData)
                val customStr = customElem.toString()
                val order = IMMessageInfoUtil.createOrderCustomMessage(customStr, defaultMMKV?.decodeLong("user_id").toString())
                chatLayout.sendMessage(order, false)
            }

            override fun sendProblem(problemId: String, problemTitle: String) {
                // Only problemTitle is sent, as a plain text message; problemId is unused.
                val msg = MessageInfoUtil.buildTextMessage(problemTitle)
                chatLayout.sendMessage(msg, false)
            }

            override fun sendRefundOrder(
                refundNo: String,
                refundId: Int?,
                goodsCount: Int,
                skuImg: String?,
                goodsTitle: String?
            ) {
                // Refund messages use type 1008 with refundId and refundNo, but they are created
                // with the same order message builder used for type 1006.
                val customElem = JsonObject()
                customElem.addProperty("type", 1008)
                val customData = JsonObject()
                customData.addProperty("fromType", 1) // fromType 1是用户在本地我发的 2、1006是订单消息，1007是商品消息，1008是退货消息
                customData.addProperty("refundId", refundId) //售后id
                customData.addProperty("refundNo", refundNo) //编号
                customData.addProperty("goodsCount", goodsCount) //商品数量
                customData.addProperty("goodsTitle", goodsTitle) //商品标题
                customData.addProperty("skuImg", skuImg) //订单商品图片
                customElem.add("data", customData)
                val customStr = customElem.toString()
                val order = IMMessageInfoUtil.createOrderCustomMessage(customStr, defaultMMKV?.decodeLong("user_id").toString())
                chatLayout.sendMessage(order, false)
            }

            override fun checkRefundOrderDetail(refundId: Int) {
                startActivity(Intent(context, RefundInfoActivity::class.java).putExtra("refund_id", refundId))
            }

            // The order id is forwarded as a Long order_id extra.
            override fun checkOrderDetail(id: Long) {
                startActivity(Intent(context, OrderInfoActivity::class.java).putExtra("order_id", id))
            }

            override fun checkGoods() {
                startActivity(Intent(context, ChatGoodsActivity::class.java).putExtra("shop_id", shopId))
            }

            // Builds the same 1007 payload as the product card's send button, using the values
            // supplied by the caller.
            override fun sendGood(id: Long, coverImg: String, title: String, priceLowest: Int) {
                val customElem = JsonObject()
                customElem.addProperty("type", 1007)
                val customData = JsonObject()
                customData.addProperty("fromType", 1) // fromType 1是用户在本地我发的 2、1006是订单消息，1007是商品消息
                customData.addProperty("goodsId", id) //商品id
                customData.addProperty("coverImg", coverImg) //商品图片
                customData.addProperty("title", title) //商品标题
                customData.addProperty("priceLowest", priceLowest) //商品价格
                customElem.add("data", customData)
                val customStr = customElem.toString()
                val good = IMMessageInfoUtil.createCustomChatGoodMsg(customStr, 1, defaultMMKV?.decodeLong("user_id").toString())
                chatLayout.sendMessage(good, false)
            }

            override fun checkGoodDetail(goodId: Int) {
                // good_id is sent to the detail screen as a Long, whereas this fragment's own
                // good_id argument is read as an Int.
                startActivity(Intent(context, ProductDetailActivity::class.java).putExtra("good_id", goodId.toLong()))
            }

        })
    }

    /**
     * Set only by the group-chat lookup. The title shows its titleName when present and chatName
     * otherwise.
     */
    var shopInfo: ShopInfo? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Fetches shop details with the loading indicator shown and passes the result to function only
     * on success. Failures are swallowed, so function may never run.
     */
    fun initShopInfo(shopId: Long, function: (ShopInfo) -> Unit) {
        launchWithNonResult1(block = {
            storeViewModel.shopInfo(shopId)
        }, onSuccess = {
            function.invoke(it)
        }, onError = {
        }, isShowLoading = true)
    }

    companion object {
        /**
         * Callers supply chat_info plus the optional shop_id, good_* and order_* keys that
         * onCreate reads from the bundle.
         */
        fun newInstance(bundle: Bundle): ChatFragment {
            val fragment = ChatFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
