/*
 * Drives the cart's quantity dialog, keeping a local count that the reduce and add buttons bound
 * between 0 and the stock known when it opened, while typed text replaces the count directly.
 * Confirm sends the change from the starting count to editCart. On success it updates the
 * fragment's running total for checked items and stores the new count, capped at the stock the
 * server returned. It then recomputes the owning shop's shortage flag from that shop's rows in the
 * adapter list and refreshes the edited row.
 */
package com.zenlato.app.module.cart

import android.app.Dialog
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.addTextChangedListener
import com.google.gson.JsonObject
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.module.cart.bean.CartBean
import com.zenlato.app.module.cart.bean.CartShop
import com.prinoza.hhw.android.R
import okhttp3.MediaType
import okhttp3.RequestBody

internal class ChangeItemNumberDialog(
    private val cartBean: CartBean,
    private val fragment: CartFragment,
    private val position: Int,
) : (Dialog) -> Unit {
    override fun invoke(view: Dialog) {
        val tvDialogProductNumber = view.findViewById<AppCompatEditText>(R.id.tvDialogProductNumber)
        // Kept unchanged so the request and the total can use a delta; for example, changing 3 to
        // 5 gives a delta of 2.
        val tempOriginNumber = cartBean.num ?: 0
        var originNumber = tempOriginNumber
        val skuStoreCount = cartBean.skuStore ?: 0
        tvDialogProductNumber.setText(originNumber.toString())

        view.findViewById<View>(R.id.tvDialogReduce).singleClick {
            if (originNumber > 0) {
                originNumber--
                tvDialogProductNumber.setText(originNumber.toString())
            } else return@singleClick
        }
        view.findViewById<View>(R.id.tvDialogAdd).singleClick {
            // Only the add button checks stock here; a typed number can exceed it and is capped
            // later from the server's reply.
            if (originNumber < skuStoreCount) {
                originNumber++
                tvDialogProductNumber.setText(originNumber.toString())
            } else {
                "该商品可选择最大数量为$skuStoreCount".showToast()
                return@singleClick
            }
        }
        tvDialogProductNumber.addTextChangedListener(afterTextChanged = {
            originNumber = try {
                it?.trim()?.toString()?.toInt() ?: 0
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        })
        view.findViewById<View>(R.id.tvDialogConfirm).singleClick {
            // The dialog closes before the request is sent, so a failure leaves nothing on screen
            // to retry.
            view.dismiss()
            // A zero or negative count is raised to 1 before the delta is computed.
            if (originNumber <= 0) {
                "该商品可选择最小数量为1".showToast()
                originNumber = 1
            }
            val formBody = RequestBody.create(
                MediaType.parse("application/json"),
                JsonObject().apply {
                    // This is a change, not a total: going from 3 to 1 sends -2.
                    addProperty("num", originNumber - tempOriginNumber)
                    addProperty("skuId", cartBean.skuId)
                }.toString()
            )
            fragment.launchWithNonResult1(
                { fragment.storeViewModel.editCart(formBody) },
                { responseEditCart ->
                    if (cartBean.check == true) {
                        // Only checked items are part of the running total, so the price delta
                        // applies just to them, with the count capped at the stock as below.
                        fragment.totalPrice += ((minOf(originNumber, responseEditCart.skuStore) - tempOriginNumber) * cartBean.skuPrice!!)
                        fragment.tvTotalPrice.text = formatPrice(fragment.totalPrice)
                    }
                    // If 10 is typed and the server reports 6 in stock, 6 is stored.
                    cartBean.num = if (originNumber > responseEditCart.skuStore) {
                        responseEditCart.skuStore
                    } else originNumber
                    val shop = cartBean.parent as CartShop
                    // The shop's rows are expected to follow its header in the adapter list; with
                    // the header at index 4 and count 3, this takes indices 5 and 6.
                    val subList = fragment.cartAdapter.data.run {
                        val start = indexOf(shop)
                        subList(start + 1, shop.count + start)
                    }
                    shop.apply {
                        // the shop is marked short only if every item in it exceeds its stock
                        var shortage = true
                        run continuing@{
                            subList.forEach {
                                // True when the quantity exceeds the stock, with null read as 0;
                                // elvis binds tighter than the comparison.
                                val request = (it as CartBean).run { skuStore ?: 0 < num ?: 0 }
                                shortage = request && shortage
                                // The first item within stock ends the loop, since the flag can no
                                // longer become true.
                                if (!shortage) return@continuing
                            }
                        }
                        skuShortage = shortage
                    }
                    // The payload limits the refresh to this row.
                    fragment.cartAdapter.notifyItemChanged(position, R.id.tvProductNumber)
                },
                {},
                true
            )
        }
        view.findViewById<View>(R.id.tvDialogCancel).singleClick {
            view.dismiss()
        }
    }
}
