/*
 * Fills a charge bottom sheet when invoked with the dialog. It links the protocol text, shows the
 * remaining balance and installs a ViewPager2 adapter. Each page of that adapter holds one list of
 * coin packs, laid out in a three-column grid. The pager starts with a loading empty view. It then
 * calls activity.requestCharge, and both the success and the error callback receive the pager
 * adapter. Picking a pack dismisses the dialog and starts activity.charge with that pack's skuId.
 */
package com.zenlato.app.module.media.live

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.bean.media.LiveCoin
import com.zenlato.app.base.ext.clickSpan
import com.zenlato.app.base.ext.singleClick
import com.prinoza.hhw.android.R

/**
 * 充值弹窗回调
 */
class ChargePopupInit(
    private val remain: Int,
    private val activity: LiveWatchActivity
) : (BottomSheetDialog) -> Unit {
    override fun invoke(dialog: BottomSheetDialog) {
        //充值协议
        val tvProtocol = dialog.findViewById<TextView>(R.id.tvChargeProtocol)
        // The span runs from the opening bracket to just past the closing one, so both brackets
        // are clickable: in this string that is start 6, end 12.
        tvProtocol?.clickSpan(
            "充值默认同意《充值协议》", Color.parseColor("#1CAEA0"),
            "充值默认同意《充值协议》".indexOf('《'), "充值默认同意《充值协议》".indexOf('》') + 1,
            ChargeProtocolClick(activity)
        )
        //余额
        val tvRemain = dialog.findViewById<TextView>(R.id.tvVirtualBalance)
        tvRemain?.text = String.format("禾禾币余额：%d", remain)
        val vp = dialog.findViewById<ViewPager2>(R.id.mChargePager)
        val mChargePagerAdapter =
            object :
                BaseQuickAdapter<List<LiveCoin.Coin>, BaseViewHolder>(
                    R.layout.adapter_live_charge_pager,
                    null
                ) {
                override fun convert(holder: BaseViewHolder, item: List<LiveCoin.Coin>) {
                    val rv = holder.getView<RecyclerView>(R.id.mChargeListView)
                    rv.layoutManager = GridLayoutManager(context, 3)
                    // A page's holder can be bound again, so the decoration is added only when
                    // none exists, which keeps spacing from stacking up.
                    if (rv.itemDecorationCount == 0) rv.addItemDecoration(ChargeGridDecoration())
                    val mChargeChildAdapter = object :
                        BaseQuickAdapter<LiveCoin.Coin, BaseViewHolder>(
                            R.layout.adapter_live_charge,
                            null
                        ) {
                        @SuppressLint("SetTextI18n")
                        override fun convert(holder: BaseViewHolder, childCoin: LiveCoin.Coin) {
                            // The price is divided by 100 and shown with two decimals, so a price
                            // of 600 is displayed as 6.00.
                            holder.setText(R.id.tvChargeValue, "${childCoin.coins}")
                                .setText(
                                    R.id.tvCharMoney,
                                    String.format("%.2f", childCoin.price * 1.0f / 100)
                                )
                        }
                    }
                    rv.adapter = mChargeChildAdapter
                    mChargeChildAdapter.addData(item)
                    // The dialog is closed before charging, and skuId goes through toInt, so its
                    // value must fit in an Int.
                    mChargeChildAdapter.singleClick { _, position ->
                        dialog.dismiss()
                        val skuId = mChargeChildAdapter.data[position].skuId
                        activity.charge(skuId.toInt(), ChargeSucceeded()) {
                        }
                    }
                }
            }
        vp?.adapter = mChargePagerAdapter
        //填充数据
        mChargePagerAdapter.setEmptyView(R.layout.layout_loading)
        activity.requestCharge(
            RequestChargeSuccess(activity, mChargePagerAdapter),
            RequestChargeError(mChargePagerAdapter)
        )
    }
}
