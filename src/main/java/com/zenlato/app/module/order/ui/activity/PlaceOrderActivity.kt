/*
 * Runs the checkout screen: it takes a cart settlement body from the intent, loads the user's
 * default delivery address, asks the store view model to price the cart, and shows one header,
 * goods and summary row per shop. updateAddressInfo always ends in requestData, whose success
 * fills createRequest and the adapter. Coupon pages return through onActivityResult, which edits
 * cartSettlementBody and reprices. placeOrder copies remarks into createRequest and hands it to
 * the activity delegate. goodInfo and createRequest.orderGoodsList exist only after the first
 * successful repricing.
 */
package com.zenlato.app.module.order.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.zenlato.app.base.bean.EstablishOrderRequest
import com.zenlato.app.base.bean.order.Address
import com.zenlato.app.base.bean.order.AddressInfo
import com.zenlato.app.base.bean.order.CartSettlementBody
import com.zenlato.app.base.bean.order.CouponItem
import com.zenlato.app.base.bean.order.PlaceOrderListModel
import com.zenlato.app.base.bean.order.SettlementModel
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.strToInt
import com.zenlato.app.base.ext.toPrice
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.putExtras
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.ui.activity.coupon.PlaceOrderCouponActivity
import com.zenlato.app.module.order.ui.adapter.PlaceOrderAdapter
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared state: cartSettlementBody is the repricing input, goodInfo the last priced result, and
 * createRequest the order that placeOrder submits.
 */
class PlaceOrderActivity : AbstractActivity() {
    private val orderViewModel: OrderViewModel by viewModels()
    /**
     * Filled in steps: fromId in onCreate, addressId in updateAddressInfo, goods, coupons and
     * fromType in requestData, and remarks in addRemark.
     */
    private val createRequest = EstablishOrderRequest()
    private val mAdapter: PlaceOrderAdapter by lazy { PlaceOrderAdapter() }
    /**
     * Set from the required "settlement" extra in onCreate, and edited again by address and coupon
     * changes before each repricing.
     */
    private lateinit var cartSettlementBody: CartSettlementBody
    private val layoutAddress: ConstraintLayout by lazy { findViewById(R.id.layoutAddress) }
    private val layoutAddAddress: ConstraintLayout by lazy { findViewById(R.id.layoutAddAddress) }
    private val tvDeliveryUsername: TextView by lazy { findViewById(R.id.tvDeliveryUsername) }
    private val tvDeliveryPhone: TextView by lazy { findViewById(R.id.tvDeliveryPhone) }
    private val tvDeliveryAddress: TextView by lazy { findViewById(R.id.tvDeliveryAddress) }
    private val selectedCouponLayout: ConstraintLayout by lazy { findViewById(R.id.selectedCouponLayout) }
    private val tvSelectedCoupon: TextView by lazy { findViewById(R.id.tvSelectedCoupon) }
    private val titleTotal: TextView by lazy { findViewById(R.id.titleTotal11) }
    private val rvOrder: RecyclerView by lazy { findViewById(R.id.rvOrder) }
    private val tvAllPrice: TextView by lazy { findViewById(R.id.tvAllPrice) }
    /**
     * Assigned only in requestData's success callback, so any code that reads it earlier fails.
     */
    private lateinit var goodInfo: SettlementModel
    private var addressInfo: AddressInfo? = null

    private var selectSkuCount = 1                  //商品数量
    /**
     * When true, onCreate copies "discount_id" into createRequest.fromId, and placeOrder skips the
     * success broadcast and the follow-up navigation.
     */
    private var isDiscount = false
    /**
     * Index of the clicked row's shop among the header rows only; set in initListener.
     */
    private var mCurrentPos = -1    //当前postion
    /**
     * Adapter row of the last child click, and -1 until one happens; request 900 reads the shop id
     * from this row.
     */
    private  var mSelectAdapterPosition = -1      //当前选中的adapter position
    private val storeViewModel: StoreViewModel by viewModels()
    override fun getLayout() = R.layout.activity_place_order

    private lateinit var mLayoutManager: LinearLayoutManager

    private lateinit var selectAddressLauncher: ActivityResultLauncher<Int>   // 选择收货地址启动器
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = getString(R.string.place_order)
        // The cast and !! both throw if the "settlement" extra is missing or has another type, so
        // callers must always supply it.
        cartSettlementBody =
            intent.getParcelableExtra<Parcelable>("settlement")!! as CartSettlementBody
        selectSkuCount = intent.extras?.getInt("select_number", 1) ?: 1
        isDiscount = intent.extras?.getBoolean("is_discount", false) ?: false
        if(isDiscount){
            createRequest.fromId =
                intent.getLongExtra("discount_id",0L)
        }
        // 创建收货地址启动器
        selectAddressLauncher = registerForActivityResult(object : ActivityResultContract<Int, AddressInfo?>() {
            // The Int input is ignored; every launch opens the address list.
            override fun createIntent(context: Context, input: Int): Intent {
                return Intent(this@PlaceOrderActivity, AddressListActivity::class.java)
            }

            // Yields an address only for RESULT_OK with an AddressInfo under "address_info"; any
            // other result gives null, and the callback below then does nothing.
            override fun parseResult(resultCode: Int, intent: Intent?): AddressInfo? {
                return when (resultCode){
                    RESULT_OK -> {
                        intent?.extras?.getSerializable("address_info")?.let { addressInfo ->
                            addressInfo as? AddressInfo
                        }
                    }
                    else -> null
                }
            }
        }){ result ->
            // 处理返回结果
            result?.let {
                updateAddressInfo(it)    // 更新收货地址信息
            }
        }
        // The card is tapped to change an existing address; addDeliveryAddress opens the same
        // picker from the empty state.
        layoutAddress.singleClick {
            selectAddressLauncher.launch(0)
        }
        selectedCouponLayout.singleClick {
            //选择优惠券
            if (addressInfo == null) {
                showToast("未选择收货地址")
                return@singleClick
            }
            // Builds a type-1 coupon query covering every shop. Example: rows [header A, goods,
            // goods, summary A] give shopVoList [{shopId A, goodsVoList of 2, couponId}]; a
            // missing shop coupon is sent as couponId 0.
            val request = JsonObject()
            request.addProperty("type", 1)
            val shopVoList = JsonArray()
            request.add("shopVoList", shopVoList)
            var goodsArray: JsonArray? = null
            var shopObject: JsonObject? = null
            mAdapter.data.forEach{
                if (it.itemTag == 1) {
                    val goodsObject = JsonObject()
                    goodsObject.addProperty("goodsId", it.good?.goodsId)
                    goodsObject.addProperty("skuCount", it.good?.num)
                    goodsObject.addProperty("skuId", it.good?.skuId)
                    // goodsArray and shopObject are created only by a header row, so this relies
                    // on each shop's header coming before its goods, as getShopList orders them.
                    goodsArray?.add(goodsObject)
                }
                if (it.itemTag == 2) {
                    shopObject?.addProperty("couponId", it.shopCoupon?.userCouponId?: 0)
                }
                if (it.itemTag == 0) {
                    shopObject = JsonObject()
                    shopObject?.addProperty("shopId", it.shopId)
                    shopVoList.add(shopObject)
                    goodsArray = JsonArray()
                    shopObject?.add( "goodsVoList", goodsArray)
                }

            }
            // The result comes back as request code 1000 in onActivityResult.
            startActivityForResult(Intent(this@PlaceOrderActivity, PlaceOrderCouponActivity::class.java).putExtra("requestObject", request.toString()), 1000)
        }
        initAdapter()

        initDefaultAddress()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        selectAddressLauncher.unregister()
    }

    private fun initListener() {
        // The click handler below reacts only to tvStoreDiscountPrice; other child views just
        // update the two position fields.
        mAdapter.singleChildViewClick { view, position ->
            mSelectAdapterPosition = position // 当前选中的adapter position
            val item = mAdapter.data[position]

            // 获取item对应的 shopId
            val pageItems = mAdapter.data.filter { it.itemTag == 0 }
            // If several headers share a shop id, the last matching index is kept.
            pageItems.forEachIndexed { index, listModel ->
                if (listModel.shopId == item.shopId) {
                    mCurrentPos = index
                }
            }
            if (view.id == R.id.tvStoreDiscountPrice) {
                //选择店铺优惠券
                val request = JsonObject()
                // Type 2 asks for coupons of one shop, sending its current coupon id, or 0 when it
                // has none.
                request.addProperty("type", 2)
                val shopVoList = JsonArray()
                request.add("shopVoList", shopVoList)
                val shopObject = JsonObject()
                shopObject.addProperty("couponId", item.shopCoupon?.userCouponId?: 0)
                shopObject.addProperty("shopId", item.shopId)
                shopVoList.add(shopObject)

                val goodsArray = JsonArray()
                shopObject.add( "goodsVoList", goodsArray)
                // Collects the count rows just above the clicked one, in reverse order; from the
                // summary row these are that shop's goods. Example: rows [H, G, G, S], position 3,
                // count 2, reads rows 2 then 1.
                var i = position - 1
                while (i >= position - item.count) {
                    val goodsObject = JsonObject()
                    goodsObject.addProperty("goodsId", mAdapter.data[i].good?.goodsId)
                    goodsObject.addProperty("skuCount", mAdapter.data[i].good?.num)
                    goodsObject.addProperty("skuId", mAdapter.data[i].good?.skuId)
                    goodsArray.add(goodsObject)
                    i--
                }
                // Answered as request code 900, which uses mSelectAdapterPosition to find the
                // shop.
                startActivityForResult(Intent(this@PlaceOrderActivity, PlaceOrderCouponActivity::class.java).putExtra("requestObject", request.toString()), 900)

            }

        }
    }

    /**
     * Sends cartSettlementBody to cartSettlement and rebuilds createRequest's goods, shop coupons
     * and platform coupon from the reply, then redraws through initData. The loading indicator is
     * shown, and the error branch leaves the screen as it was.
     */
    private fun requestData() {
        launchWithNonResult1(
            block = { storeViewModel.cartSettlement(cartSettlementBody) },
            onSuccess = { it ->
                goodInfo = it
                val orderGoodsList = arrayListOf<EstablishOrderRequest.OrderGoods>()
                goodInfo.cartShopPreOrder?.forEach {
                    // Builds one OrderGoods per shop in server order; addRemark later assigns
                    // remarks by this same index.
                    val orderGoods = EstablishOrderRequest.OrderGoods()
                    val goodsVoList = mutableListOf<EstablishOrderRequest.OrderGoods.GoodsVo>()
                    it.cartGoodsList?.forEach { goods ->
                        val goodsVo = EstablishOrderRequest.OrderGoods.GoodsVo()
                        // strToInt converts the string ids and quantity into the Int fields the
                        // order request needs.
                        goodsVo.goodsId = goods.goodsId.strToInt()
                        goodsVo.skuCount = goods.num.strToInt()
                        goodsVo.skuId = goods.skuId.strToInt()
                        goodsVoList.add(goodsVo)
                    }
                    orderGoods.goodsVoList = goodsVoList
                    // A shop with no id is sent as 0.
                    orderGoods.shopId = it.shopId?: 0L
                    orderGoods.userCouponId = it.shopCoupon?.userCouponId
                    orderGoodsList.add(orderGoods)
                }
                createRequest.fromType = cartSettlementBody.fromType?.toInt()?: 1
                createRequest.orderGoodsList = orderGoodsList
                createRequest.userCouponId = it.platformCoupon?.userCouponId
                initData()
            },
            onError = {
            },
            isShowLoading = true
        )
    }

    /**
     * mLayoutManager must be set here, because addRemark reads on-screen rows through it.
     */
    private fun initAdapter() {
        mLayoutManager = LinearLayoutManager(this)
        rvOrder.layoutManager = mLayoutManager
        rvOrder.adapter = mAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so backing out of a coupon page keeps the
        // current choice.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1000 -> {
                    val coupon = data?.getSerializableExtra("coupon") as? CouponItem.CouponVo
                    // No coupon returned means "0"; the address id is reset from the last priced
                    // result before repricing.
                    cartSettlementBody.userPlatformCouponId = coupon?.couponId?.toString()?: "0"
                    cartSettlementBody.userAddressId = goodInfo.addressInfo?.addressId
                    requestData()
                }
                900 -> {
                    // Taken before repricing, while the adapter still shows the rows the click was
                    // made on.
                    val shopId = mAdapter.data[mSelectAdapterPosition].shopId

                    val coupon = data?.getSerializableExtra("coupon") as? CouponItem.CouponVo
                    cartSettlementBody.userAddressId = goodInfo.addressInfo?.addressId
                     // shopList holds shop ids as strings, hence the toString comparison; if no
                     // entry matches, nothing changes but the data is still repriced.
                     cartSettlementBody.shopList?.find { it.shopId == shopId.toString()  }?.let {
                         it.userShopCouponId = coupon?.couponId?.toString()?: "0"
                    }                    // 请求更新数据
                    requestData()
                }
            }
        }
    }


    /**
     * Replaces every row and refreshes the platform coupon label and the grand total from
     * goodInfo.
     */
    private fun initData() {
        mAdapter.setList(getShopList())
        initPlatformCoupon(goodInfo.platformCoupon?.couponPrice)
        tvAllPrice.text = goodInfo.total.toPrice(false)
    }

    private fun initPlatformCoupon(couponPrice: Long?) {
        tvSelectedCoupon.text = getSelectedCoupon(couponPrice)

        // getSelectedCoupon is called a second time just to choose the color. Example: a price of
        // null or 0 returns not_available and grey text_color2; any positive price shows "- " plus
        // the price in color_FE5622.
        val color = if (getSelectedCoupon(couponPrice) == getString(R.string.not_available)) {
            R.color.text_color2
        }else{
            R.color.color_FE5622
        }
        tvSelectedCoupon.setTextColor(ContextCompat.getColor(this,color))
    }

    private fun getSelectedCoupon(couponPrice: Long?): String {
        // A null price counts as 0, so it shows "not available" instead of a discount.
        return if ((couponPrice ?: 0L) > 0L) {
            "- " + couponPrice.toPrice()
        } else {
            getString(R.string.not_available)
        }
    }

    /**
     * For each shop it adds a header row (itemTag 0), one row per goods (1) and a summary row (2).
     * Every row stores the shop's goods count, which the shop-coupon query uses to step back from
     * the summary row.
     */
    private fun getShopList(): ArrayList<PlaceOrderListModel> {
        val list = arrayListOf<PlaceOrderListModel>()
        goodInfo.cartShopPreOrder?.forEach { item ->
            val greetingsItem =
                PlaceOrderListModel()
            greetingsItem.itemTag = 0
            greetingsItem.shopImg = item.shopImg ?: ""
            greetingsItem.shopName = item.shopName ?: ""
            greetingsItem.shopId = item.shopId
            greetingsItem.count = item.cartGoodsList?.size ?: 0
            greetingsItem.orderGoodsTotal = item.orderGoodsTotal
            list += greetingsItem
            item.cartGoodsList?.forEach { good ->
                val goodsItem =
                    PlaceOrderListModel()
                goodsItem.good = good
                goodsItem.shopId = item.shopId
                goodsItem.count = item.cartGoodsList?.size ?: 0
                goodsItem.itemTag = 1
                list += goodsItem
            }
            val goodsRemarkItem =
                PlaceOrderListModel()
            // The summary row holds the shop's first goods item, or null when the shop has no
            // goods.
            goodsRemarkItem.good = item.cartGoodsList?.getOrNull(0)
            goodsRemarkItem.shopId = item.shopId
            goodsRemarkItem.itemTag = 2
            goodsRemarkItem.pieceNum = item.pieceNum
            goodsRemarkItem.shipPrice = item.shipPrice
            goodsRemarkItem.subTotal = item.subTotal
            goodsRemarkItem.count = item.cartGoodsList?.size ?: 0
            goodsRemarkItem.orderGoodsTotal = item.orderGoodsTotal
            goodsRemarkItem.storeDiscount = getStoreDiscount(item)
            goodsRemarkItem.shopCoupon = item.shopCoupon
            goodsRemarkItem.shopId = item.shopId

            list += goodsRemarkItem
        }
        return list
    }

    /**
     * Same rule as getSelectedCoupon, but for the shop's own coupon: a positive price gives "-
     * price", otherwise "not available".
     */
    private fun getStoreDiscount(item: SettlementModel.CartShopPreOrder):String {
        return if ((item.shopCoupon?.couponPrice?: 0L) > 0) {
            "- " + item.shopCoupon?.couponPrice.toPrice()
        } else {
            getString(R.string.not_available)
        }
    }

    /**
     * Shows the add-address state until a default is found. On success, even a missing list or no
     * default still calls updateAddressInfo(null), which reprices; on error nothing is priced.
     */
    private fun initDefaultAddress() {
        layoutAddress.visibility = View.GONE
        layoutAddAddress.visibility = View.VISIBLE
        launchWithNullResult2(
            block = {
                orderViewModel.addressListAsync()
            },
            onSuccess = {
                val addressInfo = it?.find { it.isDefault }
                updateAddressInfo(addressInfo)
            },
            onError = {
                layoutAddress.visibility = View.GONE
                layoutAddAddress.visibility = View.VISIBLE
            },
            isShowLoading = false
        )
    }

    /**
     * Stores the address, fills the address card in a coroutine, and sets the address id on both
     * the settlement body and the order. It then reprices right away, without waiting for the card
     * to be drawn.
     */
    private fun updateAddressInfo(addressInfo: AddressInfo?) {
        this.addressInfo = addressInfo
        if (addressInfo != null) {
            lifecycleScope.launch {
                val provinces =
                    withContext(Dispatchers.IO) {
                        // Reads the bundled address.json asset on the IO dispatcher and parses it
                        // as a province → city → area tree.
                        val stringBuilder = StringBuilder()
                        val inputStream = assets.open("address.json")
                        val reader = BufferedReader(InputStreamReader(inputStream))
                        var line: String? = reader.readLine()
                        while (line != null) {
                            stringBuilder.append(line)
                            line = reader.readLine()
                        }
                        Gson().fromJson<List<Address>>(
                            stringBuilder.toString(),
                            object : TypeToken<List<Address>>() {}.type
                        )
                    }

                var province: Address? = null
                var city: Address? = null
                var area: Address? = null
                withContext(Dispatchers.IO) {
                    // Finds the first city whose children include the address's areaId. If none
                    // matches, or areaId is null, all three names stay null and print as empty
                    // text.
                    for (p in provinces) {
                        // 第一个包含该区县的城市
                        val c = p.childList?.find { cityItem ->
                            cityItem?.childList?.any { that -> addressInfo.areaId != null && that.id == addressInfo.areaId } == true
                        }
                        if (c != null) {
                            province = p
                            city = c
                            area = c.childList?.find { addressInfo.areaId != null && it.id == addressInfo.areaId }
                            break
                        }
                    }
                }

                // These run after the coroutine resumes on the main dispatcher from
                // lifecycleScope, so views are changed on the UI thread.
                layoutAddress.visibility = View.VISIBLE
                layoutAddAddress.visibility = View.GONE
                val address = addressInfo.address
                tvDeliveryAddress.text =
                    "${province?.name ?: ""}${city?.name ?: ""}${area?.name ?: ""}${address!!.trim()}"
                tvDeliveryUsername.text = addressInfo.name
                tvDeliveryPhone.text = addressInfo.mobile
            }
        } else {
            layoutAddress.visibility = View.GONE
            layoutAddAddress.visibility = View.VISIBLE
        }
        // A null address leaves the previous ids on cartSettlementBody and createRequest
        // unchanged.
        addressInfo?.let {
            cartSettlementBody.userAddressId = it.addressId.toString()
            createRequest.addressId = it.addressId.toString()
        }
        requestData()
    }

    /**
     * The View argument is not used; it opens the same address picker as tapping the address card.
     */
    fun addDeliveryAddress(view: View) {
        selectAddressLauncher.launch(0)
    }

    /**
     * 下单
     */
    fun placeOrder(view: View) {
        // The add-address layout is visible only while no address is set, so it serves as the
        // check for a missing address.
        if (layoutAddAddress.isVisible) {
            showToast("未选择收货地址")
            return
        }
        // Remarks must be read from the visible rows just before submitting, because createRequest
        // is rebuilt on every repricing.
        addRemark()
        getActivityDelegate().createOrder(
            this,
            createRequest,
            { result, code ->
                if(!isDiscount){
                    // Outside discount orders, a non-null code other than "9000" leads to
                    // OrderActivity. Otherwise a returned order id opens DealSuccessActivity with
                    // pageCode 2, and a missing id opens OrderActivity.
                    LiveEventBus.get<Boolean>("pay_success").post(true)
                    if(!TextUtils.equals(code,"9000") && code != null){
                        startActivity(Intent(this,OrderActivity::class.java).putExtras())
                    }else{
                        result?.let {
                            startActivity(
                                Intent(
                                    this,
                                    DealSuccessActivity::class.java
                                ).putExtra("pageCode", 2).putExtra("order_id", it)
                            )
                        } ?: run {
                            startActivity(Intent(this,OrderActivity::class.java))
                        }
                    }
                }

                // The screen finishes after this callback in both discount and normal flows.
                finish()
            }) {
            // The trailing lambda receives an order id and opens OrderInfoActivity for it instead.
            startActivity(Intent(this, OrderInfoActivity::class.java).putExtra("order_id", it))
            finish()
        }

    }

    /**
     * Collects one remark per row whose itemType is 2 and gives the nth remark to the nth
     * OrderGoods entry. This relies on both lists following cartShopPreOrder's shop order.
     */
    private fun addRemark() {
        val orderGoodsList = createRequest.orderGoodsList
        val remarkList = mutableListOf<String>()
        for ((index, item) in (mAdapter.data).withIndex()) {
            if (item.itemType == 2) {
                // findViewByPosition returns only views that are currently laid out, so a summary
                // row that is off screen contributes an empty remark.
                val itemView = mLayoutManager.findViewByPosition(index)
                val edit = itemView?.findViewById<AppCompatEditText>(R.id.etRemark)
                remarkList.add(edit?.text?.toString()?.trim() ?: "")
            }
        }
        // Index 0 is the first summary row found, and it maps to the first shop's OrderGoods.
        remarkList.forEachIndexed { index, remark ->
            val item = orderGoodsList[index]
            item.remark = remark
            orderGoodsList[index] = item
        }
        createRequest.orderGoodsList = orderGoodsList
    }

}
