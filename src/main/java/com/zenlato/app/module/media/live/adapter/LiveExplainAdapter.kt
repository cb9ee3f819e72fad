/*
 * Binds product rows for a live explain list with title, price, order number, image, a
 * request-explain button and a buy button. The request button gets a state-list background, a gold
 * gradient when enabled and flat grey when disabled, and it is enabled only when status is 0. The
 * product image gets a gold 1dp border while isExplain is true. A payload bind reruns only the
 * button or image styling through foreach, which repeats the full-bind code, so the two paths must
 * be changed together.
 */
package com.zenlato.app.module.media.live.adapter

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.media.LiveExplainGood1
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.getShapeDrawable
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class LiveExplainAdapter :
    BaseQuickAdapter<LiveExplainGood1, BaseViewHolder> (R.layout.adapter_live_explain_product) {

    init {
        // Taps on both buttons go to the adapter's child-click listener.
        addChildClickViewIds(R.id.btnBuy, R.id.btnRequestExplain)
    }

    override fun convert(holder: BaseViewHolder, item: LiveExplainGood1) {
        holder.setText(R.id.tvExplainProductName, item.title)
        // The price is stored in hundredths, so 1999 shows as "19.99". String.format uses the
        // default locale, so the decimal separator can differ.
        val price = String.format("%.2f", item.goodsPrice / 100f)
        holder.setText(R.id.tvProductPrice, price)
            .setText(R.id.tvProductOrderNumber, item.sortNo.toString())

        Glide.with(context).load(item.img.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(holder.getView<ImageView>(R.id.ivProductIcon))
        // 如果回是可点击  如果是不可点击状态 应该是个灰色的背景
        val stateList = StateListDrawable()
        // The 10dp radius is converted with the system display metrics, while the image radius
        // further down uses the context's metrics.
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10f,
            Resources.getSystem().displayMetrics
        )
        val enableBg = getGradientDrawable(
            radius, Color.parseColor("#FDD24D"),
            Color.parseColor("#FFAC1B")
        )
        val unableBg = getShapeDrawable(
            radius, Color.parseColor("#E8E8E8")
        )
        // A negative attribute in a state set means "not enabled", so the grey shape applies
        // whenever the button is disabled.
        stateList.addState(
            intArrayOf(
                -android.R.attr.state_enabled
            ), unableBg
        )
        stateList.addState(intArrayOf(android.R.attr.state_enabled), enableBg)
        (holder.getView<TextView>(R.id.btnRequestExplain)).background = stateList
        // Status 0 gives an enabled gold button; any other status gives a grey, disabled one.
        holder.setEnabled(R.id.btnRequestExplain, item.status == 0)

        val cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 13f,
            Resources.getSystem().displayMetrics
        )
        val buyWithFG = getGradientDrawable(
            cornerRadius,
            Color.parseColor("#FE9546"), Color.parseColor("#FF612E")
        )
        (holder.getView<TextView>(R.id.btnBuy)).background = buyWithFG
        // 已经讲解
        holder.setGone(R.id.tvExplainState, !item.isExplain)
        // Radius and border are set on every bind because holders are reused across rows.
        val iv = holder.getView<QMUIRadiusImageView>(R.id.ivProductIcon)
        iv.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            8f, context.resources.displayMetrics).toInt())
        // The else branch resets the width to 0. Without it, a recycled row would keep the gold
        // border from an explained product.
        if (item.isExplain) {
            iv.setBorderColor(Color.parseColor("#FDCA42"))
            iv.setBorderWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1f, context.resources.displayMetrics).toInt())
        } else {
            iv.setBorderWidth(0)
        }
    }

    /**
     * A partial refresh that restyles views without reloading the image or rewriting the text.
     */
    override fun convert(
        holder: BaseViewHolder,
        item: LiveExplainGood1,
        payloads: List<Any>
    ) {
        super.convert(holder, item, payloads)

        payloads.forEach {
            if (it is List<*>) {
                // Only List payloads are handled, and any other payload is skipped.
                foreach(it, holder, item)
            }
        }
    }

    /**
     * Elements that are not Int are skipped, and ids other than the two below are ignored. For
     * example, a payload of listOf(R.id.ivProductIcon) restyles only the image border.
     */
    fun foreach(list: List<*>, holder: BaseViewHolder, good: LiveExplainGood1) {
        list.forEach { field ->
            if (field is Int) {
                if (field == R.id.btnRequestExplain) {
                    // 如果回是可点击  如果是不可点击状态 应该是个灰色的背景
                    val stateList = StateListDrawable()
                    val radius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10f,
                        Resources.getSystem().displayMetrics
                    )
                    val enableBg = getGradientDrawable(
                        radius, Color.parseColor("#FDD24D"),
                        Color.parseColor("#FFAC1B")
                    )
                    val unableBg = getShapeDrawable(
                        radius, Color.parseColor("#E8E8E8")
                    )
                    stateList.addState(intArrayOf(-android.R.attr.state_enabled), unableBg)
                    stateList.addState(intArrayOf(android.R.attr.state_enabled), enableBg)
                    (holder.getView<TextView>(R.id.btnRequestExplain)).background = stateList
                    // The enabled state is taken from the item's current status, so status has to
                    // be updated before the refresh.
                    holder.setEnabled(R.id.btnRequestExplain, good.status == 0)
                }
                if (field == R.id.ivProductIcon) {
                    // This follows the same radius and border rules as the full bind, including
                    // the reset to 0 for items that are not explained.
                    val iv = holder.getView<QMUIRadiusImageView>(R.id.ivProductIcon)
                    iv.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        8f, context.resources.displayMetrics).toInt())
                    if (good.isExplain) {
                        iv.setBorderColor(Color.parseColor("#FDCA42"))
                        iv.setBorderWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            1f, context.resources.displayMetrics).toInt())
                    } else {
                        iv.setBorderWidth(0)
                    }
                }
            }
        }
    }
}
