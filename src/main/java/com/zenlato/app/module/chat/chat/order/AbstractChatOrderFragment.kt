/*
 * Lists a shop's orders or refunds and turns a tap on a row's send button into a chat card.
 * onCreate reads the shop id. onViewCreated wires the list, the empty view and the send click,
 * turns pull-to-refresh off and calls loadData. After that, only load-more calls loadMoreData. The
 * send click picks the fields by the row's model type, hands them to ChatEventManager's callback
 * and finishes the activity.
 */
package com.zenlato.app.module.chat.chat.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.android.common.lib.callback.ChatEventManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.OrderListModel
import com.zenlato.app.base.bean.order.RefundOfPaymentModel
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.order.OrderViewModel
import com.prinoza.hhw.android.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Locale

/**
 * A page of ChatOrderActivity: the shop's orders or refunds, each with a button that sends it to
 * the chat as a card through [ChatEventManager] and closes the picker. Subclasses load the pages
 * into [mChatOrderAdapter]; the shop comes from the "shop_id" argument (a String).
 */
abstract class AbstractChatOrderFragment : AbstractFragment() {

    /**
     * viewModels scopes this OrderViewModel to the fragment, so each page has its own instance.
     */
    val orderViewModel: OrderViewModel by viewModels()
    /**
     * Assigned in onViewCreated before loadData runs, so loadData and loadMoreData can use it.
     * Reading it earlier throws.
     */
    lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Stays "0" when the argument is missing.
     */
    var shopId: String = "0"

    /** Rows are OrderListModel (order tab) or RefundOfPaymentModel (refund tab). */
    val mChatOrderAdapter = object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.adapter_chat_order) {
        init {
            // Registering the send button's id lets its taps reach the child click handler set in
            // onViewCreated.
            addChildClickViewIds(R.id.tvSendChatOrder)
        }

        // img is assigned in every branch. A row of any other type gets a null image and has no
        // texts set here.
        override fun convert(holder: BaseViewHolder, item: Any) {
            val img: String?
            when (item) {
                is OrderListModel -> {
                    // An order row shows only its first good's image and title. Its count is the
                    // total across all goods.
                    val good = item.goodsList?.firstOrNull()
                    img = good?.goodsImg
                    holder.setText(R.id.tvChatOrderGoodName, good?.goodsTitle)
                        .setText(R.id.tvChatOrderGoodCount, String.format(Locale.getDefault(), "共%d件商品", orderGoodsCount(item)))
                        .setText(R.id.tvChatOrderNO, String.format(Locale.getDefault(), "订单编号：%s", item.orderNo))
                }
                is RefundOfPaymentModel -> {
                    img = item.skuImg
                    holder.setText(R.id.tvChatOrderGoodName, item.goodsTitle)
                        .setText(R.id.tvChatOrderGoodCount, String.format(Locale.getDefault(), "共%d件商品", item.skuCount))
                        .setText(R.id.tvChatOrderNO, String.format(Locale.getDefault(), "退款编号：%s", item.refundNo))
                }
                else -> img = null
            }
            // The placeholder and the error image are the same drawable, so a missing or failed
            // image looks the same as one still loading.
            Glide.with(context).load(generateImgPath(img))
                .error(R.drawable.default_placeholder)
                .placeholder(R.drawable.default_placeholder)
                .into(holder.getView<ImageView>(R.id.ivChatOrderGood))
        }
    }

    /**
     * Called once from onViewCreated, after the adapter, empty view and refresh layout are ready.
     */
    abstract fun loadData()

    /**
     * Called on each load-more pull. With refresh off, this is the only way more rows are added.
     */
    abstract fun loadMoreData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument keeps "0".
        shopId = arguments?.getString("shop_id") ?: "0"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat_order, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        view.findViewById<RecyclerView>(R.id.mChatOrderListView).adapter = mChatOrderAdapter
        // The empty layout shows whenever the adapter holds no rows.
        mChatOrderAdapter.setEmptyView(R.layout.layout_empty_no_order)
        mChatOrderAdapter.singleChildViewClick { _, position ->
            val callback = ChatEventManager.chatEventCallback
            // The position indexes the adapter's data directly, so it must match the row that was
            // tapped.
            when (val item = mChatOrderAdapter.data[position]) {
                is OrderListModel -> {
                    val good = item.goodsList?.firstOrNull()
                    // The count sent is the same total the row shows. For example, goods with
                    // counts 2, null and 3 give 5, and no goods list gives 0.
                    callback?.sendOrder(item.orderNo, item.orderId, orderGoodsCount(item), good?.goodsImg, good?.goodsTitle)
                }
                is RefundOfPaymentModel -> {
                    // A null refundId is passed on as null, not converted.
                    callback?.sendRefundOrder(item.refundNo, item.refundId?.toInt(), item.skuCount, item.skuImg, item.goodsTitle)
                }
            }
            // The picker closes after every tap, whether or not a callback is set or the row type
            // matched.
            requireActivity().finish()
        }
        // Pull-to-refresh is off, so the list only grows through load-more.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener { loadMoreData() }
        // The first load starts only after the list and its listeners are wired.
        loadData()
    }

    /** The number of items in an order: the sum of its goods' counts. */
    private fun orderGoodsCount(order: OrderListModel): Int = order.goodsList?.sumOf { it.skuCount ?: 0 } ?: 0
}
