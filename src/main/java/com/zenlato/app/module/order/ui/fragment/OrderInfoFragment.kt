/*
 * Shows the detail screen for one order. It takes the order model from the fragment arguments and
 * fills the status header, logistics, receiver address, store prices and order info sections. It
 * also lists the order's goods in a recycler view. The bottom action area holds a view chosen by
 * the numeric order status; that view calls back into this fragment through IOrderOperatorCallback
 * to pay, cancel, confirm receipt, comment, view logistics or chat. orderDetailInfo and
 * orderStatus are the shared state: onCreate sets them, every init method reads them, and a
 * successful reload replaces both and reruns initData. All views are bound in onViewCreated before
 * initData runs, so no init method may run earlier.
 */
package com.zenlato.app.module.order.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.ActivityDelegate
import com.zenlato.app.base.bean.order.OrderDetailModel
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.ext.chatWithShop
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.toDiscountPrice
import com.zenlato.app.base.ext.toEmpty
import com.zenlato.app.base.ext.toPrice
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.startActivity
import com.zenlato.app.base.widget.promptDialog
import com.zenlato.app.module.order.IOrderOperatorCallback
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.info.data.OrderClosedStatus
import com.zenlato.app.module.order.info.data.OrderCommentStatus
import com.zenlato.app.module.order.info.data.OrderCompleteStatus
import com.zenlato.app.module.order.info.data.OrderForGoodStatus
import com.zenlato.app.module.order.info.data.OrderPostSaleStatus
import com.zenlato.app.module.order.info.data.OrderWaitDeliveryStatus
import com.zenlato.app.module.order.info.data.OrderWaitPayStatus
import com.zenlato.app.module.order.info.data.RefundClosedStatus
import com.zenlato.app.module.order.info.data.RefundRefundInProgressStatus
import com.zenlato.app.module.order.info.data.orderLoadingPage
import com.zenlato.app.module.order.info.data.orderStatusResMap
import com.zenlato.app.module.order.info.data.toOrderStatus
import com.zenlato.app.module.order.info.view.AbstractOrderView
import com.zenlato.app.module.order.info.view.OrderCommentView
import com.zenlato.app.module.order.info.view.OrderCompleteView
import com.zenlato.app.module.order.info.view.OrderForGoodsView
import com.zenlato.app.module.order.info.view.OrderRefundView
import com.zenlato.app.module.order.info.view.OrderWaitDeliveryView
import com.zenlato.app.module.order.info.view.OrderWaitPayView
import com.zenlato.app.module.order.ui.OrderClosedView
import com.zenlato.app.module.order.ui.activity.DealSuccessActivity
import com.zenlato.app.module.order.ui.activity.LookLogisticsActivity
import com.zenlato.app.module.order.ui.activity.OrderActivity
import com.zenlato.app.module.order.ui.activity.OrderCommentActivity
import com.zenlato.app.module.order.ui.activity.OrderDeliveryInfoActivity
import com.zenlato.app.module.order.ui.activity.OrderInfoActivity
import com.zenlato.app.module.order.ui.activity.RefundActivity
import com.zenlato.app.module.order.ui.activity.RefundInfoActivity
import com.zenlato.app.module.order.ui.adapter.OrderDetailAdapter
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Serves as both the order detail screen and the operator callback that the status-specific bottom
 * views invoke.
 */
class OrderInfoFragment : AbstractFragment(), IOrderOperatorCallback {
    override fun cancelRefund() {
    }

    override fun checkRefundStatus() {
    }

    internal val orderViewModel: OrderViewModel by viewModels()
    private val storeViewModel: StoreViewModel by viewModels()

    /**
     * Mirrors orderDetailInfo.status, with a null status stored as 0. It picks the bottom action
     * view and the status icon.
     */
    internal var orderStatus: Int = 0

    companion object {
        /**
         * The bundle must hold an OrderDetailModel under "order_detail", because onCreate reads
         * that key unconditionally.
         */
        fun newInstance(bundle: Bundle) = OrderInfoFragment().also {
            it.arguments = bundle
        }
    }

    /**
     * Holds at most one status action view at a time; initOrderStatus clears it before adding a
     * new one.
     */
    internal lateinit var orderInfoBottomLayout: FrameLayout
    private lateinit var title15: TextView
    private lateinit var title14: TextView
    private lateinit var flShop: FrameLayout
    private lateinit var ivStoreIcon: ImageView
    private lateinit var tvOrderRemark: TextView
    private lateinit var layoutDeliveryAddress: ConstraintLayout
    private lateinit var layoutDelivery: ConstraintLayout
    private lateinit var tvOrderStatus: TextView
    private lateinit var ivOrderStatus: ImageView
    internal lateinit var tvOrderContent: TextView
    private lateinit var tvDeliveryUsername: TextView
    private lateinit var tvDeliveryPhone: TextView
    private lateinit var tvDeliveryAddress: TextView
    private lateinit var tvStoreName: TextView
    private lateinit var tvTotalPrice: TextView
    private lateinit var tvDeliveryPrice: TextView
    private lateinit var tvPayPrice: TextView
    private lateinit var tvPlatformDiscountPrice: TextView
    private lateinit var tvStoreDiscountPrice: TextView
    private lateinit var tvOrderNumber: TextView
    private lateinit var tvOrderTime: TextView
    private lateinit var tvOrderPayTime: TextView
    private lateinit var tvOrderPayMethod: TextView
    private lateinit var tvDeliveryDesc: TextView
    private lateinit var tvDeliveryDate: TextView
    private lateinit var rvGood: RecyclerView

    /**
     * Set in onCreate and replaced after each successful reload; being lateinit, reading it before
     * onCreate throws.
     */
    internal lateinit var orderDetailInfo: OrderDetailModel
    private lateinit var tvCopyOrderNumber: AppCompatTextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no bundle was set, and the cast fails if the key is missing
        // or holds another type.
        val orderInfo = requireArguments().get("order_detail") as OrderDetailModel
        orderDetailInfo = orderInfo
        orderStatus = orderInfo.status ?: 0

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // 创建并返回视图
        return inflater.inflate(R.layout.fragment_order_info, container, false)
    }

    /**
     * Builds a fresh action view for each call. Any status not listed here returns null, and
     * initOrderStatus then hides the bottom layout.
     */
    private fun getInflaterLayout(status: Int): AbstractOrderView? {
        return when (status) {
            OrderWaitPayStatus.status -> OrderWaitPayView(requireContext())
            OrderWaitDeliveryStatus.status -> OrderWaitDeliveryView(requireContext())
            OrderForGoodStatus.status -> OrderForGoodsView(requireContext())
            OrderCommentStatus.status -> OrderCommentView(requireContext())
            OrderCompleteStatus.status -> OrderCompleteView(requireContext())
            OrderPostSaleStatus.status -> OrderRefundView(requireContext())
            OrderClosedStatus.status -> OrderClosedView(requireContext())
            else -> null
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderInfoBottomLayout = view.findViewById(R.id.orderInfoBottomLayout)
        title15 = view.findViewById(R.id.title15)
        title14 = view.findViewById(R.id.title14)
        flShop = view.findViewById(R.id.flShop)
        ivStoreIcon = view.findViewById(R.id.ivStoreIcon)
        tvOrderRemark = view.findViewById(R.id.tvOrderRemark)
        layoutDeliveryAddress = view.findViewById(R.id.layoutDeliveryAddress)
        layoutDelivery = view.findViewById(R.id.layoutDelivery)
        tvOrderStatus = view.findViewById(R.id.tvOrderStatus)
        ivOrderStatus = view.findViewById(R.id.ivOrderStatus)
        tvOrderContent = view.findViewById(R.id.tvOrderContent)
        tvDeliveryUsername = view.findViewById(R.id.tvDeliveryUsername)
        tvDeliveryPhone = view.findViewById(R.id.tvDeliveryPhone)
        tvDeliveryAddress = view.findViewById(R.id.tvDeliveryAddress)
        tvStoreName = view.findViewById(R.id.tvStoreName)
        tvTotalPrice = view.findViewById(R.id.tvTotalPrice)
        tvDeliveryPrice = view.findViewById(R.id.tvDeliveryPrice)
        tvPayPrice = view.findViewById(R.id.tvPayPrice)
        tvPlatformDiscountPrice = view.findViewById(R.id.tvPlatformDiscountPrice)
        tvStoreDiscountPrice = view.findViewById(R.id.tvStoreDiscountPrice)
        tvOrderNumber = view.findViewById(R.id.tvOrderNumber)
        tvOrderTime = view.findViewById(R.id.tvOrderTime)
        tvOrderPayTime = view.findViewById(R.id.tvOrderPayTime)
        tvOrderPayMethod = view.findViewById(R.id.tvOrderPayMethod)
        tvDeliveryDesc = view.findViewById(R.id.tvDeliveryDesc)
        tvDeliveryDate = view.findViewById(R.id.tvDeliveryDate)
        rvGood = view.findViewById(R.id.rvGood)
        tvCopyOrderNumber = view.findViewById(R.id.tvCopyOrderNumber)
        // Attaches the adapter before initData fills it with the goods list.
        initAdapter()

        initData()
        // Set after the list is filled; the empty view shows only while the adapter holds no
        // items.
        mAdapter.setEmptyView(orderLoadingPage())
        initListener()
    }

    private fun initListener() {
        mAdapter.singleClick { _, position ->
            val bean = mAdapter.data[position]
            startActivity<ProductDetailActivity>("good_id" to (bean.goodsId ?: 0L))
        }
        mAdapter.singleChildViewClick { view, position ->
            if (view.id == R.id.btnApplyRefund) {
                val bean = mAdapter.data[position]
                // Any item whose status differs from RefundClosedStatus opens RefundInfoActivity
                // for its existing refund; only a refund-closed item starts a new application in
                // RefundActivity.
                if (bean.status != RefundClosedStatus.status) {

                    startActivity<RefundInfoActivity>("refund_id" to (bean.refundId?.toInt() ?: 0L))

                } else {
                    //申请售后
                    startActivity<RefundActivity>(
                        "order_child_id" to (bean.orderId ?: 0L),
                        "order_id" to orderDetailInfo.orderId!!
                    )
                }
            }
        }
        // A null shopId shows a toast and sends no shop request.
        flShop.singleClick {
            orderDetailInfo.shopId?.also { shopId ->
                initShopInfo(shopId, ShopInfoClickHandler(this))
            } ?: let { showToast("店铺id不能为空") }
        }


        tvCopyOrderNumber.singleClick {
            // The clipboard service is fetched on the first tap and cached in mClipboardManager
            // for later taps.
            if (mClipboardManager == null)
                mClipboardManager =
                    mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val content = tvOrderNumber.text?.toString()?.trim()
            // A blank order number copies nothing and shows no toast.
            if (content.isNullOrBlank())
                return@singleClick
            val clipData = ClipData.newPlainText("", content)
            mClipboardManager?.setPrimaryClip(clipData)
            showToast("复制成功")
        }
    }

    /**
     * The shop request runs through the host's launch helper, and only the success lambda forwards
     * the result to block. The failure lambda is empty, so a failed lookup changes nothing on
     * screen.
     */
    private fun initShopInfo(shopId: Long, block: (ShopInfo) -> Unit) {
        launchWithNonResult1({
            storeViewModel.shopInfo(shopId)
        }, { block(it) }, { }, true)
    }

    private fun initAdapter() {
        rvGood.layoutManager = LinearLayoutManager(context)
        rvGood.adapter = mAdapter
    }

    /**
     * Lazy, so the same adapter instance serves initAdapter, initListener and every reload, and it
     * is re-attached if the view is recreated.
     */
    private val mAdapter: OrderDetailAdapter by lazy {
        OrderDetailAdapter()
    }

    private var mClipboardManager: ClipboardManager? = null

    /**
     * Redraws every section from orderDetailInfo and is rerun after each reload.
     * setOnClickListener replaces the previous listener, so repeated calls do not stack click
     * handlers.
     */
    private fun initData() {
        initOrderStatus()
        initDeliveryInfo()
        layoutDelivery.setOnClickListener {
            checkDeliveryInfo()
        }
        initDeliveryAddress()
        initStore()
        initOrderInfo()
    }

    /**
     * Non-null only after a countdown has been started for a wait-pay order with positive
     * expireSeconds.
     */
    internal var countDownJob: Job? = null
    /**
     * Kept so onDestroyView can dismiss a confirm-receipt dialog that is still open.
     */
    private var confirmReceiptDialog: Dialog? = null

    /**
     * lifecycleScope follows the fragment rather than its view, so the countdown is cancelled here
     * to stop it writing into a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        countDownJob?.cancel("页面关闭，关闭倒计时")
        confirmReceiptDialog?.also {
            it.dismiss()
            confirmReceiptDialog = null
        }
    }


    private fun initDeliveryInfo() {
        // A present lastRoute shows its time and remark; without one, the logistics row is hidden.
        orderDetailInfo.lastRoute?.also {
            layoutDelivery.visibility = View.VISIBLE
            tvDeliveryDate.text = it.createtime
            tvDeliveryDesc.text = it.remark
        } ?: let {
            layoutDelivery.visibility = View.GONE
            if (orderDetailInfo.status == OrderWaitPayStatus.status) {
                layoutDelivery.visibility = View.GONE
            }
        }
    }

    private fun initOrderInfo() {
        tvOrderRemark.text = orderDetailInfo.remark.toEmpty("无")
        tvOrderNumber.text = orderDetailInfo.orderNo
        tvOrderTime.text = orderDetailInfo.ordertime ?: ""
        val payTime = orderDetailInfo.paytime
        // Both branches set visibility explicitly because reloads reuse the same views: a reloaded
        // order without a pay time must hide rows shown earlier.
        if (payTime == null) {
            tvOrderPayTime.visibility = View.GONE
            title14.visibility = View.GONE
            title15.visibility = View.GONE
            tvOrderPayMethod.visibility = View.GONE
        } else {
            tvOrderPayTime.visibility = View.VISIBLE
            title14.visibility = View.VISIBLE
            title15.visibility = View.VISIBLE
            tvOrderPayMethod.visibility = View.VISIBLE
            tvOrderPayTime.text = payTime
            // 1 and 2 select the two named pay channels; any other value, including null, shows
            // the unknown label.
            tvOrderPayMethod.text = when (orderDetailInfo.payChl) {
                1 -> "支付宝"
                2 -> "微信"
                else -> "未知"
            }
        }
    }

    private fun initStore() {
        tvStoreName.text = orderDetailInfo.shopTitle ?: ""
        // Amounts are treated as hundredths. For example, totalAmount 12345 gives "123.45", and
        // null gives "0.00". The format follows the default locale.
        tvTotalPrice.text =
            String.format("%.2f", (orderDetailInfo.totalAmount ?: 0) / 100f)
        tvDeliveryPrice.text = orderDetailInfo.deliveryAmount.toPrice()
        // The pay-price row shows the same totalAmount value as the total-price row.
        tvPayPrice.text = String.format("%.2f", (orderDetailInfo.totalAmount ?: 0) / 100f)
    }

    private fun initDeliveryAddress() {
        orderDetailInfo.receiver?.also {
            layoutDeliveryAddress.visibility = View.VISIBLE
            tvDeliveryUsername.text = it.name
            tvDeliveryPhone.text = it.mobile
            // Parts are joined with no separator, and a null part would appear as the text "null"
            // through Kotlin string templates.
            tvDeliveryAddress.text = "${it.province}${it.city}${it.area}${it.detail}"
        } ?: let {
            layoutDeliveryAddress.visibility = View.GONE
        }
    }

    @SuppressLint("SimpleDateFormat")
    internal fun initOrderStatus() {
        // The action view is built only when goodsList is non-null, so an order without a goods
        // list shows no bottom actions even for a known status.
        val view = orderDetailInfo.goodsList?.let { getInflaterLayout(orderStatus) }
        tvStoreDiscountPrice.text = orderDetailInfo.shopDctAmount.toDiscountPrice()
        tvPlatformDiscountPrice.text = orderDetailInfo.pfDctAmount.toDiscountPrice()
        // Copies the order-level status onto each goods row before the list is handed to the
        // adapter.
        orderDetailInfo.goodsList?.forEach {
            it.orderStatus = orderDetailInfo.status
        }
        mAdapter.setList(orderDetailInfo.goodsList)
        //初始化底部按钮的ui
        if (view == null) {
            orderInfoBottomLayout.visibility = View.GONE
        } else {
            // The callback is set before the view is attached, so its buttons route to this
            // fragment's IOrderOperatorCallback methods.
            view.setOrderOperatorCallback(this)
            orderInfoBottomLayout.visibility = View.VISIBLE
            // initData runs again after each detail reload: the new status's actions replace the old.
            orderInfoBottomLayout.removeAllViews()
            orderInfoBottomLayout.addView(view)
        }
        tvOrderStatus.text = orderDetailInfo.status.toOrderStatus()
        // The first goods item with a refund in progress, if any. When one exists, the for-goods
        // status no longer shows confirmDesc.
        val orderIsRefundIng = orderDetailInfo.goodsList?.find {
            it.status == RefundRefundInProgressStatus.status
        }
        val expireSeconds = orderDetailInfo.expireSeconds
        //需要提示用户的，大概是倒计时
        if (orderDetailInfo.status == OrderWaitPayStatus.status) {
            tvOrderContent.visibility = View.VISIBLE
            //显示倒计时
            if ((expireSeconds ?: 0) <= 0) {
                tvOrderContent.text = ""
            } else {
                val pair = expireSeconds ?: 0
                // Shows the time as hh:mm:ss, updated once per second. For example, 3725 seconds
                // gives 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, so "01:02:05". The last
                // value drawn is 00:00:01, because the loop exits once remainSeconds reaches 0.
                countDownJob = lifecycleScope.launch {
                    var remainSeconds = pair
                    while (remainSeconds > 0) {
                        val hour = remainSeconds / 3600
                        val min = remainSeconds % 3600 / 60
                        val sec = remainSeconds % 60
                        tvOrderContent.text = String.format("%02d:%02d:%02d", hour, min, sec)
                        delay(1000)
                        remainSeconds--
                    }
                }
                // The handler runs whenever the job ends, whether it finishes normally or is
                // cancelled, for example in onDestroyView. It then asks for fresh order details,
                // sending 0 if orderId is null.
                countDownJob?.invokeOnCompletion {
                    queryOrderDetailInfo(orderDetailInfo.orderId ?: 0)
                    countDownJob?.cancel()
                }
            }

        } else if (orderDetailInfo.status == OrderForGoodStatus.status && orderIsRefundIng == null) {
            tvOrderContent.visibility = View.VISIBLE
            tvOrderContent.text = orderDetailInfo.confirmDesc ?: ""
        } else {
            tvOrderContent.visibility = View.GONE
        }
        //初始化状态icon
        val orderStatusIcon =
            orderStatusResMap[orderStatus] ?: R.drawable.order_complete
        ivOrderStatus.setImageResource(orderStatusIcon)
        if (orderStatus == OrderWaitPayStatus.status) {

        }


    }

    override fun confirmReceipt() {
        // The dialog is stored so onDestroyView can dismiss it; Cancel only dismisses it.
        confirmReceiptDialog = requireContext().showMyDialog(R.layout.dialog_refund) { dialog ->
            dialog.findViewById<TextView>(R.id.title).text = "确认收货吗？"
            dialog.findViewById<TextView>(R.id.tvCancel).singleClick {
                dialog.dismiss()
            }
            // Confirming asks the server to confirm receipt, then opens the deal-success page.
            dialog.findViewById<TextView>(R.id.tvConfirm).singleClick(onClick = ConfirmReceiptClickListener(dialog, this))
        }
    }

    override fun checkDeliveryInfo() {
        // A null packageCount counts as 1. More than one package opens the multi-package logistics
        // list; otherwise the single delivery page opens with from_type 1.
        if ((orderDetailInfo.packageCount ?: 1) > 1) {
            startActivity<LookLogisticsActivity>("order_id" to (orderDetailInfo.orderId ?: 0L))
        } else {
            startActivity(
                Intent(
                    requireContext(), OrderDeliveryInfoActivity::class.java
                ).putExtra("order_id", orderDetailInfo.orderId ?: 0L)
                    .putExtra("from_type", 1)
            )
        }
    }

    override fun contactWithSeller() {
        // Passes the order id and number, the first item's cover and title, and the summed
        // skuCount to the shop chat. For example, counts 2, null and 3 give 5.
        val bundle = Bundle()
        bundle.putLong(
            "order_id", orderDetailInfo.orderId ?: 0
        )
        bundle.putString("order_no", orderDetailInfo.orderNo)
        bundle.putString("good_cover", orderDetailInfo.goodsList?.getOrNull(0)?.goodsImg)
        bundle.putString("good_title", orderDetailInfo.goodsList?.getOrNull(0)?.goodsTitle)
        bundle.putInt("good_count", orderDetailInfo.goodsList?.sumOf { it.skuCount ?: 0 } ?: 0)
        chatWithShop(orderDetailInfo.shopId.toString(), true, bundle)
    }

    override fun commentOrder() {
        // Opens the comment page for this order, sending 0L if orderId is null.
        startActivity(
            Intent(
                requireContext(),
                OrderCommentActivity::class.java
            ).putExtra("order_id", orderDetailInfo.orderId ?: 0L)
        )
    }

    override fun pay() {
        // The host is cast with as?, so a host that is not an OrderInfoActivity gives the delegate
        // a WeakReference to null. The pay type 1 and orderId (0 if null) go to the pay window.
        ActivityDelegate(WeakReference(requireActivity() as? OrderInfoActivity)).showPayWindow(
            1,
            orderDetailInfo.orderId ?: 0,
            { orderId, status ->
                if (status == null || TextUtils.equals(status, "9000")) {
                    val intent_orderPayComplete =
                        Intent(requireContext(), DealSuccessActivity::class.java)
                    intent_orderPayComplete
                        .putExtra("pageCode", 2)
                        .putExtra("order_id", orderId)
                    startActivity(intent_orderPayComplete)
                }
            },
            { },
        )
    }

    override fun platformJoin() {
        // Both result lambdas are empty, so this request does not reload or redraw the order.
        launchWithNullResult2({
            orderViewModel.platformJoinAsync(
                orderDetailInfo.orderId ?: 0
            )
        }, { }, { })
    }

    override fun cancelOrder() {
        // The cancel request runs only after the user accepts the prompt. On success, the detail
        // is reloaded so the screen shows the new status.
        promptDialog(
            getString(R.string.confirm_cancel_order)
        ) {
            launchWithNullResult2({
                orderViewModel.cancelOrderAsync(orderDetailInfo.orderId ?: 0)
            }, {
                queryOrderDetailInfo(orderDetailInfo.orderId ?: 0)
            }, { }, isShowLoading = true)
        }
    }

    /**
     * A successful reload replaces the order and redraws every section through initData; on
     * failure the host shows the error page.
     */
    private fun queryOrderDetailInfo(orderId: Long) {
        launchWithNonResult1({
            orderViewModel.getOrderDetailInfo(
                orderId
            )
        }, {
            //根据状态 显示订单内容
            orderDetailInfo = it
            orderStatus = it.status ?: 0
            initData()
        }, {
            (activity as OrderInfoActivity).showErrorFragment()
        }, false)

    }


}
