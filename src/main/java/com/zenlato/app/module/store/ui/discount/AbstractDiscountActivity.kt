/*
 * Lists group-buy discounts from StoreViewModel and lets the user join one by placing an order.
 * onCreate wires the RecyclerView and adapter, then calls loadData, which replaces the adapter's
 * rows with the fetched list. Subclasses choose the list by overriding isMyDiscount, which also
 * decides whether each row shows a join button. A join tap passes through checkLogin before
 * joinGroup builds a one-item settlement and opens PlaceOrderActivity.
 */
package com.zenlato.app.module.store.ui.discount

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.media.LiveDiscount
import com.zenlato.app.base.bean.order.CartSettlementBody
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.order.ui.activity.PlaceOrderActivity
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R

/**
 * 限时团购列表：[isMyDiscount] 为 true 时是我参与的团购，否则是全部团购（可参团）。
 */
abstract class AbstractDiscountActivity : AbstractActivity() {

    private val storeViewModel by viewModels<StoreViewModel>()
    private val discountListView: RecyclerView by lazy { findViewById(R.id.discountListView) }

    private val mAdapter = object : BaseQuickAdapter<LiveDiscount, BaseViewHolder>(R.layout.adapter_limited_group_discount) {
        init {
            // Registering tvJoinGroup lets the child-click listener set in onCreate receive its
            // taps.
            addChildClickViewIds(R.id.tvJoinGroup)
        }

        override fun convert(holder: BaseViewHolder, item: LiveDiscount) {
            val info = item.grouponInfo
            holder.setText(R.id.tvProductName, item.goods.name)
                .setText(R.id.tvProductPrice, info.price.formatPrice())
                .setText(
                    R.id.tvDiscountState,
                    if (info.userCount < info.maxCount) "拼团中 ${info.userCount}/${info.maxCount}" else "已成团"
                )
            // Join appears only in the full list and only while the group has room. For example,
            // 3/5 shows "拼团中 3/5" with the button, and 5/5 shows "已成团" without it.
            holder.getView<View>(R.id.tvJoinGroup).isVisible =
                !isMyDiscount() && info.userCount < info.maxCount
            Glide.with(context)
                .load(item.goods.img.generateImgPath())
                .error(R.drawable.default_placeholder)
                .placeholder(R.drawable.default_placeholder)
                .into(holder.getView<ImageView>(R.id.ivProductIcon))
        }
    }

    override fun getLayout() = R.layout.activity_limited_group_discount

    /**
     * 默认是全部团购列表，我的团购覆写为 true。
     */
    open fun isMyDiscount(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        discountListView.layoutManager = LinearLayoutManager(this)
        discountListView.adapter = mAdapter
        // Shown in place of the rows whenever the fetched list is empty.
        mAdapter.setEmptyView(R.layout.layout_no_discount)
        mAdapter.singleChildViewClick { view, position ->
            if (view.id == R.id.tvJoinGroup) {
                // The item is read at tap time from the adapter's current data by position.
                val item = mAdapter.data[position]
                // joinGroup runs only through checkLogin's callback. What happens for a logged-out
                // user is left to checkLogin.
                checkLogin(this, { joinGroup(item) })
            }
        }
        loadData()
    }

    private fun loadData() {
        // isMyDiscount picks which list the view model requests. The result replaces the adapter
        // contents in full.
        launchWithNullResult2({
            storeViewModel.discountListAsync(isMyDiscount())
        }, {
            mAdapter.setList(it)
        })
    }

    /**
     * 参团：以团购的 sku 一件下单，团购 id 作为订单的 fromId。
     */
    private fun joinGroup(item: LiveDiscount) {
        // One shop with one sku at quantity "1", tagged with fromType "2". The sku id is converted
        // to a string to fit the body's field.
        val settlement = CartSettlementBody(
            fromType = "2",
            shopList = listOf(
                CartSettlementBody.Shop(
                    skuList = listOf(CartSettlementBody.Shop.Sku(num = "1", skuId = item.sku.skuId.toString()))
                )
            )
        )
        // The group-buy id travels as its own discount_id extra beside is_discount, not inside the
        // settlement body.
        startActivity(
            Intent(this, PlaceOrderActivity::class.java)
                .putExtra("settlement", settlement)
                .putExtra("is_discount", true)
                .putExtra("discount_id", item.grouponId)
        )
    }
}
