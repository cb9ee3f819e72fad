/*
 * Pages a list of coin SKUs: each page item is one page's SKU list, laid out as a three-column
 * grid by a child adapter. A tap on a SKU opens the pay-channel popup. The chosen channel goes
 * into a recharge request sent through the activity's delegate. Success is broadcast on
 * LiveEventBus rather than handled here, so whoever observes that key refreshes balances.
 */
package com.zenlato.app.module.mine.ui

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.prinoza.hhw.android.R
import com.zenlato.app.base.bean.RechargeCoinRequest
import com.zenlato.app.base.bean.store.GoodsCoinsModel
import com.zenlato.app.base.ext.showPayPopupWindow
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractActivity

/**
 * 充值弹窗的分页适配器：每页是一组禾禾币商品（三列网格），点一项选择支付方式后充值
 */
class ChargePagerAdapter(private val activity: AbstractActivity) :
    BaseQuickAdapter<List<GoodsCoinsModel.SkuModel>, BaseViewHolder>(R.layout.adapter_live_charge_pager) {

    /**
     * Runs on every bind, creating a fresh layout manager and child adapter for the page each
     * time.
     */
    override fun convert(holder: BaseViewHolder, item: List<GoodsCoinsModel.SkuModel>) {
        val rv = holder.getView<RecyclerView>(R.id.mChargeListView)
        rv.layoutManager = GridLayoutManager(context, 3)
        val childAdapter = object : BaseQuickAdapter<GoodsCoinsModel.SkuModel, BaseViewHolder>(R.layout.adapter_live_charge) {
            override fun convert(holder: BaseViewHolder, item: GoodsCoinsModel.SkuModel) {
                // A null coin count shows "0". The price is in hundredths: 600 becomes "6.00", and
                // a null price "0.00".
                holder.setText(R.id.tvChargeValue, "${item.coins ?: 0}")
                    .setText(R.id.tvCharMoney, String.format("%.2f", (item.price ?: 0L) / 100f))
            }
        }
        rv.adapter = childAdapter
        childAdapter.setList(item)
        // Reads the SKU from the child adapter's own data, so the position refers to this page
        // only.
        childAdapter.singleClick { _, position ->
            recharge(childAdapter.data[position])
        }
    }

    private fun recharge(sku: GoodsCoinsModel.SkuModel) {
        // The second lambda passed to the popup is empty, so closing it without choosing does
        // nothing.
        showPayPopupWindow(activity, { payChl ->
            val request = RechargeCoinRequest(
                payChl = payChl.toString(),
                skuCount = "1",
                skuId = sku.skuId?.toString(),
                type = "1"
            )
            activity.getActivityDelegate().rechargeCoin(activity, request, { _, resultStatus ->
                // Only Alipay reports back here; WeChat Pay posts the same event from its own
                // result screen.
                if (resultStatus == "9000") {
                    // Both the key and the payload are the same string; observers of
                    // "recharge_withdrawal_code" react to the event itself.
                    LiveEventBus.get<String>("recharge_withdrawal_code").post("recharge_withdrawal_code")
                } else {
                    // Any status other than "9000" is treated as not completed.
                    showToast("支付未完成")
                }
            }, {
                // The third lambda covers the request failing before any payment result arrives.
                showToast("充值失败")
            })
        }, {}).show()
    }
}
