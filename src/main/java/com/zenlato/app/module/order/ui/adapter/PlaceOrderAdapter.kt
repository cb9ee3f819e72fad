/*
 * Binds the order confirmation list, choosing by itemType among a shop header, goods rows and a
 * summary row. The summary shows the store discount, delivery fee, subtotal and piece count. Taps
 * on the discount text reach the host via the child click listener. After the discount changes,
 * the host can notify the item with that view's id as the payload to repaint only the discount
 * text and color.
 */
package com.zenlato.app.module.order.ui.adapter

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.PlaceOrderListModel
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.strToLong
import com.zenlato.app.base.ext.toPrice
import com.prinoza.hhw.android.R

class PlaceOrderAdapter:BaseMultiItemQuickAdapter<PlaceOrderListModel, BaseViewHolder>(null){
    init {
        addChildClickViewIds(R.id.tvStoreDiscountPrice)
        // 0: shop header, 1: goods row, 2: order summary
        addItemType(0,R.layout.item_place_order_shop_layout)
        addItemType(1,R.layout.item_place_order_good_layout)
        addItemType(2,R.layout.item_place_order_info)
    }
    override fun convert(holder: BaseViewHolder, item: PlaceOrderListModel) {
        when (item.itemType) {
            0 -> {
                shop(holder, item)
            }
            1 -> {
                good(holder, item)
            }
            2 -> {
                orderInfo(holder, item)
            }
        }
    }

    override fun convert(
        holder: BaseViewHolder,
        item: PlaceOrderListModel,
        payloads: List<Any>
    ) {
        super.convert(holder, item, payloads)
        // Only an Int payload equal to the discount view's id is handled; other payloads are
        // ignored. Its grey-or-accent color rule repeats the one in orderInfo, so the two must
        // change together.
        payloads.forEach {
            when (it) {
                is Int->{
                    if(it==R.id.tvStoreDiscountPrice){
                        val noDiscount = item.storeDiscount==context.getString(R.string.not_available)
                        val color = ContextCompat.getColor(context,if(noDiscount) R.color.text_color2 else R.color.color_FE5622)
                        holder.setText(R.id.tvStoreDiscountPrice,item.storeDiscount?:"")
                            .setTextColor(R.id.tvStoreDiscountPrice,color)
                    }
                }
            }
        }
    }


    fun shop(holder: BaseViewHolder, model: PlaceOrderListModel) {
        holder.setText(R.id.tvStoreName,model.shopName?:"")
    }

    fun good(holder: BaseViewHolder, model: PlaceOrderListModel) {
        Glide.with(context).load(model.good?.skuImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(holder.getView<ImageView>(R.id.ivProductIcon))
        // Goods fields are read through the nullable good, and name and spec fall back to empty
        // strings. The unit price uses the toPrice(false) variant.
        holder.setText(R.id.tvProductName,model.good?.goodsName?:"")
            .setText(R.id.tvProductSpecification,model.good?.skuName?:"")
            .setText(R.id.tvUnitPrice,model.good?.skuPrice.toPrice(false))
            .setText(R.id.tvProductNumber,context.getString(R.string.commodity_number_symbol)+model.good?.num)
    }

    fun orderInfo(holder: BaseViewHolder, model: PlaceOrderListModel) {
        // The discount is greyed only when its text equals the localized "not available" string.
        // Any other text, including null, uses the accent color.
        val noDiscount = model.storeDiscount==context.getString(R.string.not_available)
        val color = ContextCompat.getColor(context,if(noDiscount) R.color.text_color2 else R.color.color_FE5622)
        // A null or non-positive shipPrice shows the free-delivery text. For example, 0 shows that
        // text, while 500 shows formatPrice(500).
        val shipPriceStr = if((model.shipPrice?:0)<=0){
            context.getString(R.string.express_free)
        }else{
            formatPrice(model.shipPrice?:0)
        }
        // The delivery fee always uses text_color2, whether it is free or priced.
        val colorText = ContextCompat.getColor(context, R.color.text_color2)
        holder
            .setText(R.id.tvStoreDiscountPrice,model.storeDiscount?:"")
            .setTextColor(R.id.tvStoreDiscountPrice,color)
            .setText(R.id.tvDeliveryFee,shipPriceStr)
            .setTextColor(R.id.tvDeliveryFee,colorText)
            .setText(R.id.tvTotalPrice, model.subTotal.strToLong().toPrice())
            .setText(R.id.tvGoodNumber,String.format(context.getString(R.string.how_many_pieces_in_total),model.pieceNum))
    }

}
