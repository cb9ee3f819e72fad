/*
 * Binds CouponVo items into a layout chosen by the caller, filling in amount, expiry, type label
 * and description. The type label gets a coral background with its two left corners rounded. The
 * from value decides only whether the use button reads 领取, which happens when from is 2.
 */
package com.zenlato.app.module.order.ui.adapter

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.TypedValue

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.CouponItem
import com.zenlato.app.base.ext.formatPrice
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIVerticalTextView

class ChildCouponAdapter(layoutResId: Int, val from: Int) : BaseQuickAdapter<CouponItem.CouponVo, BaseViewHolder>(layoutResId) {

    /**
     * 8dp in pixels, converted with the system display metrics rather than the adapter's context.
     */
    private val corner8Radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics)

    init {
        addChildClickViewIds(R.id.tvUseCoupon)
    }

    override fun convert(holder: BaseViewHolder, item: CouponItem.CouponVo) {
        holder
            .setText(R.id.tvCouponValue, item.amount.formatPrice())
            .setText(R.id.tvEndTime, String.format("有效期至 %s", item.endTime))
            .setText(R.id.tvCouponTypeName, when (item.useType) {
                2 -> "店铺劵"
                3 -> "商品券"
                else -> "新人券"
            })
            .setText(R.id.tvCouponLimitDesc, item.descriptions)

        // RoundRectShape reads four x/y radius pairs clockwise from the top-left, so only the
        // top-left and bottom-left corners get the 8dp radius. A new drawable is built on every
        // bind.
        val outerRadius =
            floatArrayOf(corner8Radius, corner8Radius, 0f, 0f, 0f, 0f, corner8Radius, corner8Radius)
        val roundRectShape = RoundRectShape(outerRadius, null, null)
        val backgroundDrawable = ShapeDrawable(roundRectShape)
        val paint = backgroundDrawable.paint  //set painter
        paint.color = Color.parseColor("#FA9386")
        holder.getView<QMUIVerticalTextView>(R.id.tvCouponTypeName).background = backgroundDrawable

        if (from == 2) {
            holder.setText(R.id.tvUseCoupon, "领取")
        }
    }
}
