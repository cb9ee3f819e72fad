/*
 * Shows one LiveDiscount in the given views: it stores the discount and its sku in shared refs,
 * writes the progress, price and name text, loads the sku image, then appends the members and -1
 * placeholder slots to GroupBookAdapter.
 */
package com.zenlato.app.module.media.live

import android.widget.TextView
import com.bumptech.glide.Glide
import com.zenlato.app.base.bean.media.LiveDiscount
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import kotlin.jvm.internal.Ref

internal class GroupBookUpdater(
    private val liveDiscount: Ref.ObjectRef<LiveDiscount?>,
    private val selectSku: Ref.ObjectRef<ProductSku?>,
    private val tvGroupProgress: TextView,
    private val tvProductPrice: TextView,
    private val tvProductName: TextView,
    private val activity: LiveWatchActivity,
    private val ivProductIcon: QMUIRadiusImageView,
    private val mGroupAdapter: GroupBookAdapter
) : (LiveDiscount) -> Unit {
    override fun invoke(bean: LiveDiscount) {
        // Writing through the refs lets the code that created them read the latest discount and
        // sku.
        liveDiscount.element = bean
        selectSku.element = bean.sku
        val grouponInfo = bean.grouponInfo
        val maxCount = grouponInfo.maxCount
        val userCount = grouponInfo.userCount
        tvGroupProgress.text =
            String.format("${userCount}/${maxCount}")
        // Price is held in hundredths, so 1999 becomes 19.99, always with two decimals.
        tvProductPrice.text = String.format("%.2f", (grouponInfo.price / 100f))
        tvProductName.text = bean.goods.name

        Glide.with(activity).load(bean.sku.skuImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder).into(ivProductIcon)

        // addData appends, so a repeated call adds to the rows already shown.
        mGroupAdapter.addData(bean.grouponUserInfos)
        // Fill the remaining group slots with placeholder users
        val leN = maxCount - userCount
        // Example: maxCount 5 and userCount 3 give 2 placeholder slots, and a full or overfull
        // group adds none.
        if (leN > 0) {
            val lastUsers = ArrayList<LiveDiscount.GrouponUser>()
            for (i in 0 until leN) {
                lastUsers.add(LiveDiscount.GrouponUser(-1, "", ""))
            }
            mGroupAdapter.addData(lastUsers)
        }
    }
}
