/*
 * Binds a mixed cart list to rows: shop headers (type 0), cart items (1), invalid items (-1) and
 * an invalid-section header (-2), each with its own layout registered in init. convert fills a
 * whole row. It picks the check icon from the item's check and isEdit flags and, for items, from
 * quantity versus stock, and it rounds headers and items flagged lastItem with the shared 8dp
 * radius. The payload overload lets callers refresh single views by sending their view ids, which
 * updateItem turns into targeted rebinds. Clicks on the four registered child views go to the
 * adapter's child click listener.
 */
package com.zenlato.app.module.cart

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.TypedValue
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.ext.formatPriceWithoutUnit
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getShapeDrawable
import com.zenlato.app.module.cart.bean.CartBean
import com.zenlato.app.module.cart.bean.CartShop
import com.zenlato.app.module.cart.bean.ICartBean
import com.prinoza.hhw.android.R

class CartAdapter
    : BaseMultiItemQuickAdapter<ICartBean, BaseViewHolder>() {

    companion object

    // Loaded from the app's assets each time an adapter is created. Applied with fake bold to the
    // price and unit texts in both convert and updateItem.
    @JvmField
    val mFontTypeFace: Typeface =
        Typeface.createFromAsset(AppApplication.appContext.assets, "fonts/manrope-semibold-7.otf")
    // 8dp converted to pixels with the system display density, so a density of 2.0 gives 16f.
    // Every rounded corner in the rows uses this radius.
    @JvmField
    val cornerRadius8 = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 8f,
        Resources.getSystem().displayMetrics
    )

    // The item type numbers here must match the beans' itemType: 0 shop title, 1 cart item, -1
    // invalid item, -2 invalid title.
    init {
        addItemType(0, R.layout.adapter_cart_shop_title)
        addItemType(1, R.layout.adapter_cart)
        addItemType(-1, R.layout.adapter_cart_invalid)
        addItemType(-2, R.layout.adapter_invalid_title)

        // Clicks on these views go to the child click listener instead of counting as a row click.
        addChildClickViewIds(
            R.id.ivCheck,
            R.id.mEditProductNumber,
            R.id.tvSpecification,
            R.id.tvDeleteAllInvalid
        )
    }

    override fun convert(holder: BaseViewHolder, item: ICartBean) {
        if (item.itemType == 0) {
            val mShop = item as CartShop
            val mDrawable = getShapeDrawable(
                floatArrayOf(
                    cornerRadius8,
                    cornerRadius8,
                    cornerRadius8,
                    cornerRadius8,
                    0f,
                    0f,
                    0f,
                    0f
                ),
                Color.WHITE
            )
            holder.setText(R.id.tvShopTitle, mShop.shopName)
            holder.getView<ConstraintLayout>(R.id.mAdapterCartTitleRoot).background = mDrawable
            // In edit mode the header icon follows check alone. Otherwise a shop flagged
            // skuShortage shows choose_bk whatever check says.
            if (item.isEdit) {
                holder.setImageResource(
                    R.id.ivCheck,
                    if (item.check) R.drawable.choose else R.drawable.choose_wxz
                )
            } else {
                if (mShop.skuShortage) {
                    holder.setImageResource(R.id.ivCheck, R.drawable.choose_bk)
                } else {
                    holder.setImageResource(
                        R.id.ivCheck,
                        if (item.check) R.drawable.choose else R.drawable.choose_wxz
                    )
                }
            }
        } else if (item.itemType == 1) {
            val cartBean = item as CartBean
            // The plain white background set here clears a rounded drawable left on a recycled
            // view that was a last item. The rounded one is applied below only when lastItem is
            // set.
            holder
                .setText(R.id.tvProductName, cartBean.goodsName)
                .setBackgroundColor(R.id.mAdapterCartRoot, Color.WHITE)
                .setText(R.id.tvProductPrice, formatPriceWithoutUnit(cartBean.skuPrice!!))
                .setText(R.id.tvProductNumber, cartBean.num.toString())
                .setText(R.id.tvSpecification, cartBean.skuName)
            holder.getView<AppCompatTextView>(R.id.tvUnit).apply {
                typeface = mFontTypeFace
                paint.isFakeBoldText = true
            }
            holder.getView<AppCompatTextView>(R.id.tvProductPrice).apply {
                typeface = mFontTypeFace
                paint.isFakeBoldText = true
            }
            // Missing stock and missing quantity both count as 0. For example, num 3 with skuStore
            // 2 shows tvSkuShortage and hides priceLayout, while num 2 with skuStore 2 shows the
            // price.
            var skuStore = cartBean.skuStore ?: 0
            val buyNum = cartBean.num ?: 0
            if (buyNum > skuStore) {
                holder.setVisible(R.id.tvSkuShortage, true)
                holder.setGone(R.id.priceLayout, true)
            } else {
                holder.setGone(R.id.tvSkuShortage, true)
                holder.setVisible(R.id.priceLayout, true)
            }
            // A checked item always shows choose. An unchecked one shows choose_bk only outside
            // edit mode and only when quantity exceeds stock.
            if (item.check) {
                holder.setImageResource(R.id.ivCheck, R.drawable.choose)
            } else {
                if (item.isEdit) {
                    holder.setImageResource(R.id.ivCheck, R.drawable.choose_wxz)
                } else {
                    holder.setImageResource(
                        R.id.ivCheck,
                        if (buyNum > skuStore) R.drawable.choose_bk else R.drawable.choose_wxz
                    )
                }
            }

            val mDrawable: Drawable
            // Only a row flagged lastItem gets radii on its last four entries, the reverse of the
            // shop header, whose first four are rounded.
            if (cartBean.lastItem) {
                mDrawable = getShapeDrawable(
                    floatArrayOf(
                        0f,
                        0f,
                        0f,
                        0f,
                        cornerRadius8,
                        cornerRadius8,
                        cornerRadius8,
                        cornerRadius8
                    ), Color.WHITE
                )
                holder.getView<ConstraintLayout>(R.id.mAdapterCartRoot).background = mDrawable
            }

            // Glide shows default_placeholder while the image loads and keeps it if the load
            // fails.
            Glide.with(context)
                .load(generateImgPath(cartBean.skuImg))
                .error(R.drawable.default_placeholder)
                .placeholder(R.drawable.default_placeholder)
                .into(holder.getView<ImageView>(R.id.ivCartProduct))
        } else if (item.itemType == -1) {
            val cartBean = item as CartBean
            holder.setText(R.id.tvProductName, cartBean.goodsName)
                .setText(R.id.tvSpecification, cartBean.skuName)
                .setBackgroundColor(R.id.mAdapterCartRoot, Color.WHITE)

            Glide.with(context)
                .load(generateImgPath(cartBean.skuImg))
                .error(R.drawable.default_placeholder)
                .placeholder(R.drawable.default_placeholder)
                .into(holder.getView<ImageView>(R.id.ivCartProduct))

            val mDrawable: Drawable
            if (cartBean.lastItem) {
                mDrawable = getShapeDrawable(
                    floatArrayOf(
                        0f,
                        0f,
                        0f,
                        0f,
                        cornerRadius8,
                        cornerRadius8,
                        cornerRadius8,
                        cornerRadius8
                    ), "#FFFFFFFF".toColorInt()
                )
                holder.getView<ConstraintLayout>(R.id.mAdapterCartRoot).background = mDrawable
            }

            // Outside edit mode an invalid item always shows choose_bk, whatever its check flag
            // is.
            if (item.isEdit) {
                holder.setImageResource(
                    R.id.ivCheck,
                    if (item.check) R.drawable.choose else R.drawable.choose_wxz
                )
            } else {
                holder.setImageResource(R.id.ivCheck, R.drawable.choose_bk)
            }
        } else if (item.itemType == -2) {
            holder.setVisible(R.id.tvDeleteAllInvalid, true)
            // RoundRectShape reads x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the top corners are rounded.
            val radii = floatArrayOf(
                cornerRadius8,
                cornerRadius8,
                cornerRadius8,
                cornerRadius8,
                0f,
                0f,
                0f,
                0f
            )
            val roundRectShape = RoundRectShape(radii, RectF(0f, 0f, 0f, 0f), null)
            val drawable = ShapeDrawable(roundRectShape)
            drawable.paint.color = "#FFFFFFFF".toColorInt()
            drawable.paint.style = Paint.Style.FILL
            holder.getView<RelativeLayout>(R.id.mAdapterCartTitleRoot).background = drawable
        }
    }

    // Each payload is a view id or a list of view ids, and any other payload type is ignored. A
    // list element that is not an Int throws on the cast.
    override fun convert(holder: BaseViewHolder, item: ICartBean, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        payloads.forEach { payload ->
            when (payload) {
                is Int -> updateItem(payload, item, holder)
                is List<*> -> {
                    payload.forEach { p ->
                        updateItem(p as Int, item, holder)
                    }
                }
            }
        }
    }

    // The checks are independent ifs, so a call rebinds only the view whose id equals payload.
    // Every branch except ivCheck casts item to CartBean, so those ids must be sent only for rows
    // of type 1 or -1.
    fun updateItem(payload: Int, item: ICartBean, holder: BaseViewHolder) {
        if (payload == R.id.ivCheck) {
            // The invalid-title row is skipped. For other rows the icon follows check alone,
            // without the stock or edit-mode rules that convert applies.
            if (item.itemType != -2) {
                holder.setImageResource(
                    R.id.ivCheck,
                    if (item.check) R.drawable.choose else R.drawable.choose_wxz
                )
            }
        }
        if (payload == R.id.tvProductNumber) {
            holder.setText(R.id.tvProductNumber, (item as CartBean).num.toString())
        }
        if (payload == R.id.ivCartProduct) {
            Glide.with(context)
                .load(generateImgPath((item as CartBean).skuImg))
                .error(R.drawable.default_placeholder)
                .placeholder(R.drawable.default_placeholder)
                .into(holder.getView<ImageView>(R.id.ivCartProduct))
        }
        if (payload == R.id.tvProductName) {
            holder.setText(R.id.tvProductName, (item as CartBean).goodsName)
        }
        if (payload == R.id.tvSpecification) {
            holder.setText(R.id.tvSpecification, (item as CartBean).skuName)
        }
        if (payload == R.id.tvProductPrice) {
            val bean = item as CartBean
            val mPrice = holder.getView<TextView>(R.id.tvProductPrice)
            mPrice.typeface = mFontTypeFace
            mPrice.paint.isFakeBoldText = true
            // A null price is formatted as 0 here.
            mPrice.text = formatPriceWithoutUnit(bean.skuPrice ?: 0)
            val mUnit = holder.getView<TextView>(R.id.tvUnit)
            mUnit.typeface = mFontTypeFace
            mUnit.paint.isFakeBoldText = true
        }
    }

}
