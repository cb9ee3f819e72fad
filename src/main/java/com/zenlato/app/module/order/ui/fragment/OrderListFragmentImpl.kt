/*
 * Shows a paged list of orders for one status filter, flattening each order into a header row, one
 * row per good and a footer row so a single adapter can render them. Pages come from
 * OrderViewModel through launchWithNullResult2 and are handed to the adapter, which switches
 * between loading, empty and error pages. Row clicks and button clicks are routed by the order's
 * status to cancel, pay, track, review or detail screens. After a successful pay or cancel, the
 * "all orders" list (status 0) updates the affected rows in place, while a filtered list removes
 * the order's rows.
 */
package com.zenlato.app.module.order.ui.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.zenlato.app.base.ActivityDelegate
import com.zenlato.app.base.bean.order.OrderListModel
import com.zenlato.app.base.bean.order.OrderModel
import com.zenlato.app.base.ext.errorData
import com.zenlato.app.base.ext.loadData
import com.zenlato.app.base.ext.refreshLoadMore
import com.zenlato.app.base.ext.removeItem
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.toPrice
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.putExtras
import com.zenlato.app.base.widget.BasePopupWindow
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.info.data.OrderClosedStatus
import com.zenlato.app.module.order.info.data.OrderCommentStatus
import com.zenlato.app.module.order.info.data.OrderForGoodStatus
import com.zenlato.app.module.order.info.data.OrderWaitDeliveryStatus
import com.zenlato.app.module.order.info.data.OrderWaitPayStatus
import com.zenlato.app.module.order.info.data.errorPage
import com.zenlato.app.module.order.info.data.orderEmptyPage
import com.zenlato.app.module.order.info.data.orderLoadingPage
import com.zenlato.app.module.order.ui.activity.DealSuccessActivity
import com.zenlato.app.module.order.ui.activity.OrderCommentActivity
import com.zenlato.app.module.order.ui.activity.OrderDeliveryInfoActivity
import com.zenlato.app.module.order.ui.activity.OrderInfoActivity
import com.zenlato.app.module.order.ui.adapter.MyOrderListAdapter
import com.prinoza.hhw.android.R

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

/**
 * Rows in mAdapter.data are OrderModel items linked by shopId and itemTag (0 header, 1 good, 2
 * footer), and the click handlers rely on that header, goods, footer order.
 */
class OrderListFragmentImpl : AbstractOrderListFragment() {

    /**
     * Scoped to this fragment, so the view model lives as long as the fragment, not the host
     * activity.
     */
    val orderViewModel by viewModels<OrderViewModel>()
    val mAdapter by lazy { MyOrderListAdapter() }

    //订单状态 0 为全部订单
    @JvmField
    var requestOrderStatus = 0

    /**
     * Page that the next loadMoreData requests; reset to 0 by loadData(0) and incremented through
     * the callback handed to the adapter's loadData.
     */
    @JvmField
    var pageIndex = 0
    @JvmField
    var confirmReceiptDialog: Dialog? = null
    /**
     * Set in onAttach; the pay window needs it as an AbstractActivity.
     */
    lateinit var mActivity: AbstractActivity

    /**
     * Built once per view in onViewCreated and reused as the adapter's empty view when a load
     * fails.
     */
    lateinit var errorPageView: View

    companion object {
        /**
         * Callers should put "order_status" in the bundle; onCreate reads it, and requireArguments
         * needs the bundle to be set.
         */
        fun newInstance(bundle: Bundle): OrderListFragmentImpl {
            val fragment = OrderListFragmentImpl()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AbstractActivity; otherwise this cast throws.
        mActivity = context as AbstractActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or non-Int "order_status" falls back to 0, the all-orders list.
        requestOrderStatus = requireArguments().get("order_status") as? Int ?: 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        confirmReceiptDialog?.dismiss()
        confirmReceiptDialog = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before the retry button lookup below, which searches inside this view.
        errorPageView = errorPage()
        orderRefreshLayout = view.findViewById(R.id.orderRefreshLayout)
        orderListView = view.findViewById(R.id.orderListView)
        // The loading page stays visible until the first response replaces it with rows, the empty
        // page or the error page.
        mAdapter.setEmptyView(orderLoadingPage())
        // The first load waits until the fragment is resumed and uses the current pageIndex.
        lifecycleScope.launchWhenResumed {
            loadData(pageIndex)
        }
        errorPageView.findViewById<View>(R.id.btnErrorRetry).singleClick {
            refreshOrderList()
        }
        initAdapter()
        initListener()
    }

    fun initListener() {
        // Pull-to-refresh reloads from page 0, while load-more requests the page held in
        // pageIndex.
        mAdapter.refreshLoadMore(
            orderRefreshLayout,
            {
                refreshOrderList()
            }, {
                loadMoreData()
            })

        mAdapter.singleClick { _, position ->
            jumpOrderDetail(position)
        }
        // Child clicks read the tapped row's own orderStatus, so the same button view maps to
        // different actions per status.
        mAdapter.singleChildViewClick { view, position ->
            val model = mAdapter.data[position] as OrderModel
            when (view.id) {
                R.id.tvCancelOrder -> {//取消关闭订单
                    // tvCancelOrder serves three roles by status; for any other status the tap
                    // does nothing.
                    when (model.orderStatus) {
                        OrderWaitPayStatus.status -> {//待支付
                            cancelOrder(position)
                        }

                        OrderForGoodStatus.status -> {//待收货 物流跟踪
                            jumpLogisticsDetail(position)
                        }

                        OrderCommentStatus.status -> {//待评价 评价订单
                            jumpOrderEvaluate(position)
                        }
                    }
                }

                R.id.tvCheckRefund -> {//待支付时去支付，否则查看订单详情
                    if (model.orderStatus == OrderWaitPayStatus.status) {
                        orderPay(position)
                    } else {
                        jumpOrderDetail(position)
                    }
                }
            }
        }
    }

    fun jumpOrderEvaluate(position: Int) {

        // getShopList fills goodName only on goods rows, so from a header or footer row the title
        // falls back to an empty string when the model leaves it null.
        val model = mAdapter.data[position] as OrderModel
        val params = arrayOf(
            "order_id" to (model.orderId ?: 0L),
            "good_title" to (model.goodName ?: "")
        )
        // Skipped when the fragment is no longer attached to an activity.
        activity?.let { it.startActivity(Intent(it, OrderCommentActivity::class.java).putExtras(*params)) }
    }

    fun jumpLogisticsDetail(position: Int) {
        // A null orderId is sent as 0L, as in the other jump methods.
        val orderId = (mAdapter.data[position] as OrderModel).orderId
        val params = arrayOf(
            "from_type" to 1,
            "order_id" to (orderId ?: 0L)
        )
        activity?.let { it.startActivity(Intent(it, OrderDeliveryInfoActivity::class.java).putExtras(*params)) }
    }

    fun jumpOrderDetail(position: Int) {
        val bundle = Bundle()
        val orderId = (mAdapter.data[position] as OrderModel).orderId
        bundle.putLong("order_id", orderId ?: 0L)
        // Unlike the other jumps, this uses the fragment's own startActivity with its context.
        startActivity(Intent(context, OrderInfoActivity::class.java).putExtras(bundle))
    }

    fun orderPay(position: Int) {
        val model = mAdapter.data[position] as OrderModel
        // The activity is passed weakly to ActivityDelegate; the first callback handles the pay
        // result, and the second opens the order detail screen for the id it is given.
        ActivityDelegate(WeakReference(mActivity)).showPayWindow(1, model.orderId ?: 0L,{ orderId, resultStatus ->
            // 无结果或结果为 9000 时按支付成功处理
            if (resultStatus == null || TextUtils.equals(resultStatus, "9000")) {
                // Only the all-orders list keeps the paid order's rows and shows the new status;
                // other lists drop the order.
                if (requestOrderStatus == 0) {
                    (mAdapter.data[position] as OrderModel).orderStatus = OrderWaitDeliveryStatus.status
                    // Starts two rows above the tapped row and walks back while shopId still
                    // matches, updating only the header row (itemTag 0) so it shows the new
                    // status. The loop stops at this order's header or the first row of a different shop.
                    for (i in position - 2 downTo 0) {
                        val shopModel = mAdapter.data[i] as OrderModel
                        if (shopModel.shopId == (mAdapter.data[position] as OrderModel).shopId) {

                            if (shopModel.shopId == (mAdapter.data[position] as OrderModel).shopId && shopModel.itemTag == 0) {
                                (mAdapter.data[i] as OrderModel).orderStatus = OrderWaitDeliveryStatus.status
                                mAdapter.notifyItemChanged(i)
                                break
                            }
                        } else {
                            break
                        }
                    }
                    // The tapped row is refreshed after the loop because its status was changed
                    // before the loop ran.
                    mAdapter.notifyItemChanged(position)
                } else {
                    deleteCurrentOrder(position)
                }
                // The success screen opens in both branches, after the list has already been
                // updated.
                startActivity(Intent(requireContext(), DealSuccessActivity::class.java)
                    .putExtra("pageCode", 2)
                    .putExtra("order_id", orderId))
            }
        }, { orderId ->

            startActivity(Intent(requireContext(), OrderInfoActivity::class.java)
                .putExtra("order_id", orderId))
        })
    }

    /**
     * Collects indices from position back to this order's header row, in descending
     * order. Removing the highest index first keeps the lower indices valid while the rows are
     * removed one by one.
     */
    fun deleteCurrentOrder(position: Int) {
        val deleteList = mutableListOf<Int>()
        // Example: header at 3, goods at 4 and 5, footer at 6 and position 6 gives deleteList [6,
        // 5, 4, 3]; the walk stops after adding the header, or earlier at a row with another
        // shopId.
        for (i in position downTo 0) {
            val shopModel = mAdapter.data[i] as OrderModel
            if (shopModel.shopId == (mAdapter.data[position] as OrderModel).shopId) {
                if (shopModel.shopId == (mAdapter.data[position] as OrderModel).shopId) {
                    deleteList.add(i)
                    if (shopModel.itemTag == 0) break
                }

            } else {
                break
            }
        }
        deleteList.forEach {
            mAdapter.removeItem(it) {
                // This callback runs only through removeItem, which decides when the list has
                // become empty.
                mAdapter.setEmptyView(orderEmptyPage())
            }
        }
    }

    fun loadMoreData() {
        lifecycleScope.launch {
            loadData(pageIndex)
        }
    }

    fun refreshOrderList() {
        lifecycleScope.launch {
            loadData(0)
        }
    }

    /**
     * Refreshing with pageNo 0 also resets pageIndex, so the adapter treats the response as the
     * first page and load-more starts over.
     */
    suspend fun loadData(pageNo: Int) {
        if (pageNo == 0) {
            pageIndex = 0
        }
        launchWithNullResult2({
            // The status filter set in onCreate goes with every page request.
            orderViewModel.orderList(requestOrderStatus, pageNo)
        }, {
            //数据请求成功
            mAdapter.loadData(orderRefreshLayout, getShopList(it), pageIndex, { pageIndex++ }, {
                mAdapter.setEmptyView(orderEmptyPage())
            })
        }, {
            // A failed request shows the shared error page, whose retry button calls
            // refreshOrderList.
            mAdapter.errorData(orderRefreshLayout) {
                mAdapter.setEmptyView(errorPageView)
            }
        }, false)
    }

    /**
     * Example: one order with two goods gives four rows: a header (itemTag 0), two goods rows (1)
     * and a footer (2). A null list gives an empty result.
     */
    fun getShopList(list: List<OrderListModel>?): List<OrderModel> {
        val tempList = mutableListOf<OrderModel>()
        list?.let {
            list.forEach { shop ->
                val shopModel =
                    OrderModel().apply {
                        title = shop.shopTitle ?: ""
                        // Each row of an order gets the same shopId string; the string template
                        // turns a null id into the text "null".
                        shopId = "${shop.shopId}"
                        orderStatus = (shop.status ?: 0)
                        orderId = shop.orderId
                        shopImg = shop.shopImg ?: ""
                        itemTag = 0
                    }
                tempList.add(shopModel)
                shop.goodsList?.forEach { good ->
                    val goodModel =
                        OrderModel().apply {
                            goodsImg = good?.skuImg ?: ""
                            shopId = "${shop.shopId}"
                            goodId = "${good?.goodsId}"
                            goodName = good?.goodsTitle ?: ""
                            skuSpec = good?.skuSpec ?: ""
                            // toPrice formats the price before it is stored, so the rows keep
                            // display text rather than numbers.
                            skuPrice = good?.skuPrice.toPrice(false)
                            orderId = shop.orderId
                            skuCount = "${good?.skuCount}"
                            itemTag = 1
                        }
                    tempList.add(goodModel)
                }
                val footModel =
                    OrderModel().apply {
                        // Only the footer carries the formatted total, and header and footer both
                        // carry the status the buttons are chosen by.
                        totalAmount = shop.totalAmount.toPrice(false)
                        shopId = "${shop.shopId}"
                        orderId = shop.orderId
                        orderStatus = shop.status ?: 0
                        itemTag = 2
                    }
                tempList.add(footModel)
            }
        }
        return tempList
    }


    /**
     * 取消订单弹窗
     */
    fun cancelOrder(position: Int) {
        val popupWindow =
            BasePopupWindow.Builder(requireContext())
                .layout(R.layout.dialog_refund)
                .height(-1)
                .width(-1)
                .touchable(true)
                .outsideTouchable(true)
                .focusable(true)
                .build().create()

        val contentView = popupWindow.contentView
        contentView.findViewById<TextView>(R.id.title).text = getString(R.string.is_cancel_order)
        contentView.findViewById<View>(R.id.tvCancel).singleClick {//点击取消按钮
            popupWindow.dismiss()
        }
        contentView.findViewById<View>(R.id.tvConfirm).singleClick {//点击确定按钮
            // The popup closes before the request starts, so a failure is reported only by the
            // toast.
            popupWindow.dismiss()
            launchWithNullResult2({
                // The position captured when the popup opened is used again when the request
                // succeeds, so the rows must not have shifted in between.
                orderViewModel.cancelOrderAsync((mAdapter.data[position] as OrderModel).orderId
                    ?: 0L)
            }, { _ ->
                //取消订单成功
                if (requestOrderStatus == 0) {
                    // Same backward walk as in orderPay: it starts two rows above, marks the
                    // order's header closed and stops at a header or at a row with another shopId.
                    for (i in position - 2 downTo 0) {
                        val shopModel = mAdapter.data[i] as OrderModel
                        if (shopModel.shopId == (mAdapter.data[position] as OrderModel).shopId) {
                            if (shopModel.shopId == (mAdapter.data[position] as OrderModel).shopId && shopModel.itemTag == 0) {
                                (mAdapter.data[i] as OrderModel).orderStatus = OrderClosedStatus.status
                                // The payload strings ask the adapter for a partial rebind:
                                // "orderStatus" for the header, "btnStatus" for the tapped row.
                                mAdapter.notifyItemChanged(i, "orderStatus")
                                break
                            }
                        } else {
                            break
                        }
                    }
                    (mAdapter.data[position] as OrderModel).orderStatus = OrderClosedStatus.status
                    mAdapter.notifyItemChanged(position, "btnStatus")
                } else {
                    deleteCurrentOrder(position)
                }
            }, { exception ->
                ToastUtils.showShort(exception.message)
            }, true)
        }
        // The popup is centered over this fragment's root view, so the view must exist when it is
        // shown.
        popupWindow.showAtLocation(requireView(), Gravity.CENTER, 0, 0)
    }

    fun initAdapter() {
        // A vertical LinearLayoutManager shows the header, goods and footer rows as one continuous
        // list.
        orderListView.layoutManager = LinearLayoutManager(context)
        orderListView.adapter = mAdapter
    }
}
