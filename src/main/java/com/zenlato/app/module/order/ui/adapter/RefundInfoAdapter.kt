/*
 * Binds the refund history timeline of one order, one row per RefundInfo.History entry, using four
 * layouts shared among seventeen type codes. The init block maps each code to a layout and
 * registers three clickable child views. convert then fills each row in the branch that matches
 * item.type, and the two mutable fields change what some branches show. refundInfo must be
 * assigned before any row of type 201 is bound, and setRefundType decides how the seller-agree
 * rows treat their order-number button.
 */
package com.zenlato.app.module.order.ui.adapter

import android.annotation.SuppressLint
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.CommentPicture
import com.zenlato.app.base.bean.order.RefundInfo
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.widget.CommentPictureListView
import com.zenlato.app.module.order.info.data.refundReasonDesc
import com.prinoza.hhw.android.R

class RefundInfoAdapter : BaseMultiItemQuickAdapter<RefundInfo.History, BaseViewHolder>() {
    /**
     * Starts at 0, but init sets it to 1, so 1 is the mode until setRefundType is called; the
     * seller-agree branch only acts on the values 1 and 2.
     */
    private var refundType: Int = 0
    /**
     * Order-level refund data read only by the 201 text; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var refundInfo: RefundInfo

    init {
        // Clicks on these child views are routed to the adapter's item child click listener rather
        // than to the row click.
        addChildClickViewIds(
            R.id.tvPlatformJoin,
            R.id.tvViewLogistics,
            R.id.tvInputOrderNumber
        )
        // A type code with no addItemType call here has no layout, so it cannot be displayed.
        addItemType(201, R.layout.adapter_apply_refund_from_customer)

        addItemType(202, R.layout.adapter_apply_refund_from_customer)

        addItemType(207, R.layout.adapter_apply_refund_from_customer)

        addItemType(203, R.layout.adapter_apply_platform_join)

        addItemType(204, R.layout.adapter_apply_platform_join)

        // Codes that share a layout fall into the same branch of convert; for example 205, 302,
        // 303 and 401 all use the seller-agree layout and the branch that fills ivShopIcon.
        addItemType(205, R.layout.adapter_agree_to_refund_from_seller)

        addItemType(206, R.layout.adapter_apply_platform_join)

        addItemType(301, R.layout.adapter_reject_by_seller)

        addItemType(302, R.layout.adapter_agree_to_refund_from_seller)

        addItemType(303, R.layout.adapter_agree_to_refund_from_seller)

        addItemType(304, R.layout.adapter_apply_platform_join)

        addItemType(305, R.layout.adapter_reject_by_seller)

        addItemType(306, R.layout.adapter_apply_refund_from_customer)

        addItemType(401, R.layout.adapter_agree_to_refund_from_seller)

        addItemType(402, R.layout.adapter_reject_by_seller)

        addItemType(403, R.layout.adapter_reject_by_seller)

        addItemType(404, R.layout.adapter_apply_platform_join)
        // Set last in init, after the type table; a later setRefundType call overrides it.
        refundType = 1
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: RefundInfo.History) {

        holder.setText(R.id.tvRefundTime, item.createtime)

        when (val type = item.type) {
            201,
            207,
            306,
            202 -> {
                holder.setText(R.id.tvRefundTypeDesc, item.typeCN)
                // Placeholder and error use the same avatar drawable, so a recycled row never
                // keeps the previous row's image while loading or after a failed load.
                Glide.with(context)
                    .load(item.portraitImg.generateImgPath())
                    .error(R.drawable.touxiang)
                    .placeholder(R.drawable.touxiang)
                    .into(holder.getView<ImageView>(R.id.ivCustomerAvatar))

                holder.getView<AppCompatTextView>(R.id.tvRefundDesc).apply {
                    visibility = VISIBLE
                    // Only the 201 row builds its text from refundInfo: the formatted amount, the
                    // reason looked up in refundReasonDesc by refundInfo.reason, and a fixed
                    // fallback when remark is null; 202, 207 and 306 show the entry's own remark.
                    text =
                        if (type == 201) "退款金额：${refundInfo.amount.formatPrice()},退款原因：${refundReasonDesc[refundInfo.reason]},退款描述：${refundInfo.remark ?: "无"}" else item.remark
                }

                val commentPictureListView = holder.getView<CommentPictureListView>(R.id.mPictureListView)
                // Empty or null imgs hide the picture list, so a recycled row doesn't keep another
                // entry's pictures.
                if (!item.imgs.isNullOrEmpty()) {
                    // Each image path becomes one CommentPicture, so three paths give a list of
                    // three.
                    val pics = mutableListOf<CommentPicture>().apply {
                        item.imgs!!.forEach {
                            add(CommentPicture(1, it, 0, null))
                        }
                    }
                    commentPictureListView.visibility = VISIBLE
                    commentPictureListView.setData(pics)
                } else {
                    commentPictureListView.visibility = GONE
                }
            }

            205,
            302,
            303,
            401 -> {
                // Mode 1 hides the order-number button on every row of this group.
                if (refundType == 1) {
                    holder.setGone(R.id.tvInputOrderNumber, true)
                        .setText(R.id.tvRefundTypeDesc, item.typeCN)
                }
                if (refundType == 2) {
                    // Mode 2 shows the button only on the row at adapter position 0, so position 0
                    // shows it and position 2 hides it; when that first row is type 205, the
                    // button's label is replaced with the view-logistics text.
                    holder.setGone(R.id.tvInputOrderNumber, holder.adapterPosition > 0)
                        .setText(R.id.tvRefundTypeDesc, item.typeCN).apply {
                            if (type == 205) {
                                setText(R.id.tvInputOrderNumber, "查看物流")
                            }
                        }
                }
                Glide.with(context).load(item.portraitImg.generateImgPath()).error(R.drawable.touxiang)
                    .placeholder(R.drawable.touxiang)
                    .into(holder.getView<ImageView>(R.id.ivShopIcon))
            }

            402,
            403,
            301,
            305 -> {
                holder.setText(R.id.tvRefundTypeDesc, item.typeCN)
                Glide.with(context).load(item.portraitImg.generateImgPath()).error(R.drawable.touxiang)
                    .placeholder(R.drawable.touxiang)
                    .into(holder.getView<ImageView>(R.id.ivCustomerAvatar))

                holder.getView<AppCompatTextView>(R.id.tvRefundDesc).apply {
                    // Blank or null remarks collapse the description view instead of leaving empty
                    // space; visibility is set both ways because holders are reused.
                    if (item.remark.isNullOrBlank()) {
                        visibility = GONE
                    } else {
                        visibility = VISIBLE
                        text = item.remark
                    }
                }
            }

            203,
            204,
            206,
            304,
            404 -> {
                // These rows carry only the time, the type description and the avatar.
                holder.setText(R.id.tvRefundTypeDesc, item.typeCN)
                Glide.with(context).load(item.portraitImg.generateImgPath()).error(R.drawable.touxiang)
                    .placeholder(R.drawable.touxiang)
                    .into(holder.getView<ImageView>(R.id.ivCustomerAvatar))
            }
        }
    }

    /**
     * Rows already bound keep the mode they were drawn with until they are rebound.
     */
    fun setRefundType(refundType: Int) {
        this.refundType = refundType
    }
}
