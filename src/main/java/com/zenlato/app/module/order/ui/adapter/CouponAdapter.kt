/*
 * Multi-type coupon list adapter that renders group headers, usable coupons and two kinds of
 * unusable coupons, each type with its own layout. The items of one group are drawn as a single
 * white card: the header rounds its top corners, and the item flagged lastGroupItem rounds its
 * bottom corners and adds bottom padding. Because views are recycled, every coupon bind first
 * restores the layout's saved default style before this card styling is applied. The constructor's
 * from value picks the header text scheme and whether the use button is relabelled.
 */
package com.zenlato.app.module.order.ui.adapter

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.TypedValue
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.CouponItemWrapper
import com.zenlato.app.base.ext.formatPrice
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIVerticalTextView

class CouponAdapter(val from: Int) : BaseMultiItemQuickAdapter<CouponItemWrapper, BaseViewHolder>() {

    /**
     * Item type values matched by convert. Each must be distinct, because both addItemType and the
     * separate if blocks in convert select by exact value.
     */
    companion object {
        //店铺优惠券的头部
        const val SHOP_COUPON_TITLE = 0
        //可用优惠券
        const val COMMON_COUPON = 1
        //无效优惠券
        const val VALID_ORDER_COUPON = -1
        //用户无效优惠券
        const val VALID_USER_COUPON = -2
    }

    init {
        addItemType(SHOP_COUPON_TITLE, R.layout.layout_coupon_title)
        addItemType(COMMON_COUPON, R.layout.adapter_normal_coupon)
        addItemType(VALID_ORDER_COUPON, R.layout.adapter_invalid_order_coupon)
        addItemType(VALID_USER_COUPON, R.layout.adapter_invalid_user_coupon)

        // Clicks on tvUseCoupon go to the adapter's child click listener instead of the row click.
        addChildClickViewIds(R.id.tvUseCoupon)
    }

    /**
     * Radii and padding in pixels, from the system display metrics: 15dp for the card corners, 8dp
     * for the type label and 14dp for the gap below a group.
     */
    private val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics)
    private val corner8Radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics)
    private val bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, Resources.getSystem().displayMetrics)

    /**
     * Saves or restores a layout's default background and padding in a tag keyed by the layout's
     * own id. The first call on a fresh view records the style and changes nothing. Later calls on
     * a recycled view put that style back, undoing any rounded background and bottom padding left
     * by an earlier last-in-group item. It must run before convert restyles the layout, or the
     * snapshot would capture the modified style.
     */
    private fun restoreDefaultStyle(layout: FrameLayout) {
        val saved = layout.getTag(layout.id) as? Array<*>
        if (saved == null) {
            layout.setTag(layout.id, arrayOf(layout.background, layout.paddingLeft, layout.paddingTop, layout.paddingRight, layout.paddingBottom))
            return
        }
        layout.background = saved[0] as? Drawable
        // The casts assume the array was written by the branch above, in this order: background,
        // then left, top, right and bottom padding.
        layout.setPadding(saved[1] as Int, saved[2] as Int, saved[3] as Int, saved[4] as Int)
    }


    override fun convert(holder: BaseViewHolder, wrapper: CouponItemWrapper) {
        // Read for every type, header included, because the header uses its status to pick its
        // text.
        val couponVo = wrapper.couponItem.couponVo
        if (wrapper.itemType == SHOP_COUPON_TITLE) {
            // Only the top-left and top-right corners are rounded, opening the white group card
            // that the last item closes.
            val outerRadiusN = floatArrayOf(
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0f, 0f, 0f, 0f
            )

            val roundRectShape = RoundRectShape(outerRadiusN, null, null)
            val backgroundDrawable = ShapeDrawable(roundRectShape)
            val paint = backgroundDrawable.paint  //set painter
            paint.color = Color.parseColor("#ffffffff")
            holder.getView<ConstraintLayout>(R.id.mShopTitleLayout).background = backgroundDrawable

            // When from is 0, the group is titled by shop name, falling back to 平台券 when the name
            // is null. Any other from shows a usable or unusable label chosen by the coupon
            // status, with status 0 meaning usable, plus the group's itemCount.
            val shopName = if (from == 0) {
                wrapper.couponItem.couponGoodsVo.shopName ?: "平台券"
            } else {
                if (couponVo.status == 0) {
                    "可使用优惠券(${wrapper.itemCount})"
                } else {
                    "不可使用优惠券(${wrapper.itemCount})"
                }
            }

            holder.setText(R.id.tvShopTitle, shopName)
        }

        if (wrapper.itemType == COMMON_COUPON) {
            //左侧的颜色控制
            val outerRadius =
                floatArrayOf(corner8Radius, corner8Radius, 0f, 0f, 0f, 0f, corner8Radius, corner8Radius)
            val roundRectShape = RoundRectShape(outerRadius, null, null)
            val backgroundDrawable = ShapeDrawable(roundRectShape)
            val paint = backgroundDrawable.paint  //set painter
            paint.color = Color.parseColor("#FA9386")
            holder.getView<QMUIVerticalTextView>(R.id.tvCouponTypeName).background = backgroundDrawable
            //item 背景处理
            val layout = holder.getView<FrameLayout>(R.id.mNormalCouponLayout)
            // Restore first, so a recycled row that was last in a group loses its rounded
            // background and padding before the check below.
            restoreDefaultStyle(layout)
            if (wrapper.lastGroupItem) {
                val outerRadiusN = floatArrayOf(
                    0f, 0f,
                    0f, 0f,
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius
                )
                val roundRectShapeN = RoundRectShape(outerRadiusN, null, null)
                val backgroundDrawableN = ShapeDrawable(roundRectShapeN)
                val paint = backgroundDrawableN.paint  //set painter
                paint.color = Color.parseColor("#ffffffff")
                layout.background = backgroundDrawableN

                // bottomMargin is truncated to whole pixels, so 14dp at density 2.75 gives 38.5
                // and then 38.
                layout.setPadding(0, 0, 0, bottomMargin.toInt())
            }

            holder
                .setText(R.id.tvCouponValue, couponVo.amount.formatPrice())
                .setText(R.id.tvEndTime, String.format("有效期至 %s", couponVo.endTime))
                .setText(R.id.tvCouponTypeName, when (couponVo.useType) {
                    //1:新人券,2 店铺券,3商品券
                    2 -> "店铺劵"
                    3 -> "商品券"
                    else -> "新人券"
                })
                .setText(R.id.tvCouponLimitDesc, couponVo.descriptions)
            // Only from 1 relabels the button to 使用; otherwise the layout's own text stays.
            if (from == 1) {
                holder.setText(R.id.tvUseCoupon, "使用")
            }
        }

        // Unusable order coupons get the same card handling as usable ones, but in the invalid
        // layout, with a paler label colour and no change to the button text.
        if (wrapper.itemType == VALID_ORDER_COUPON) {
            //左侧的颜色控制
            val outerRadius =
                floatArrayOf(corner8Radius, corner8Radius, 0f, 0f, 0f, 0f, corner8Radius, corner8Radius)
            val roundRectShape = RoundRectShape(outerRadius, null, null)
            val backgroundDrawable = ShapeDrawable(roundRectShape)
            val paint = backgroundDrawable.paint  //set painter
            paint.color = Color.parseColor("#FDD4CF")
            holder.getView<QMUIVerticalTextView>(R.id.tvCouponTypeName).background = backgroundDrawable
            //item 背景处理
            val layout = holder.getView<FrameLayout>(R.id.mInvalidCouponLayout)
            restoreDefaultStyle(layout)
            if (wrapper.lastGroupItem) {
                val outerRadiusN = floatArrayOf(
                    0f, 0f,
                    0f, 0f,
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius
                )
                val roundRectShapeN = RoundRectShape(outerRadiusN, null, null)
                val backgroundDrawableN = ShapeDrawable(roundRectShapeN)
                val paint = backgroundDrawableN.paint  //set painter
                paint.color = Color.parseColor("#ffffffff")
                layout.background = backgroundDrawableN

                layout.setPadding(0, 0, 0, bottomMargin.toInt())
            }

            holder.setText(R.id.tvCouponValue, couponVo.amount.formatPrice())
                .setText(R.id.tvEndTime, String.format("有效期至 %s", couponVo.endTime))
                .setText(R.id.tvCouponTypeName, when (couponVo.useType) {
                    2 -> "店铺劵"
                    3 -> "商品券"
                    else -> "新人券"
                })
                .setText(R.id.tvCouponLimitDesc, couponVo.descriptions)
        }

        // Unusable user coupons share the invalid layout and the card handling, with a grey label.
        if (wrapper.itemType == VALID_USER_COUPON) {
            val outerRadius =
                floatArrayOf(corner8Radius, corner8Radius, 0f, 0f, 0f, 0f, corner8Radius, corner8Radius)
            val roundRectShape = RoundRectShape(outerRadius, null, null)
            val backgroundDrawable = ShapeDrawable(roundRectShape)
            val paint = backgroundDrawable.paint  //set painter
            paint.color = Color.parseColor("#CFCFCF")
            holder.getView<QMUIVerticalTextView>(R.id.tvCouponTypeName).background = backgroundDrawable
            //item 背景处理
            val layout = holder.getView<FrameLayout>(R.id.mInvalidCouponLayout)
            restoreDefaultStyle(layout)
            if (wrapper.lastGroupItem) {
                val outerRadiusN = floatArrayOf(
                    0f, 0f,
                    0f, 0f,
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius
                )
                val roundRectShapeN = RoundRectShape(outerRadiusN, null, null)
                val backgroundDrawableN = ShapeDrawable(roundRectShapeN)
                val paint = backgroundDrawableN.paint  //set painter
                paint.color = Color.parseColor("#ffffffff")
                layout.background = backgroundDrawableN

                layout.setPadding(0, 0, 0, bottomMargin.toInt())
            }
            // Unlike the other coupon types, an unknown useType falls back to 平台券 here.
            holder.setText(R.id.tvCouponValue, couponVo.amount.formatPrice())
                .setText(R.id.tvEndTime, String.format("有效期至 %s", couponVo.endTime))
                .setText(R.id.tvCouponTypeName, when (couponVo.useType) {
                    2 -> "店铺劵"
                    3 -> "商品券"
                    else -> "平台券"
                })
                .setText(R.id.tvCouponLimitDesc, couponVo.descriptions)
        }

    }
}
