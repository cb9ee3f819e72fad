/*
 * Binds a list of FanInfo rows: the nickname, an avatar with a fallback image, and a follow
 * button. The button's label, background and text colour are all chosen from item.mutual. The
 * three helper methods share the same mapping of 0, 1 and 2, and the payload overload reuses them
 * to refresh only the button. Taps on the avatar and the button reach the adapter's child click
 * listener.
 */
package com.zenlato.app.module.mine.ui.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.mine.FanInfo
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.getShapeDrawable
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MyFansAdapter(
    val isFanOrFollow: Boolean, //true粉丝列表 false关注列表
    val fromSelf: Boolean, //true来自我的
    var isLogin: Boolean
) : BaseQuickAdapter<FanInfo, BaseViewHolder>(R.layout.fans_item) {
    init {
        // The child click listener must tell the avatar and the follow button apart by view id.
        addChildClickViewIds(R.id.head_img,R.id.guanzhu)
    }

    override fun convert(holder: BaseViewHolder, item: FanInfo) {
        val roundTextView = holder.getView<TextView>(R.id.guanzhu)

        // The user's own row gets no follow button.
        roundTextView.visibility = if(item.isSelf) View.GONE else View.VISIBLE
        roundTextView.text = getStateText(item.mutual)
        roundTextView.background = getStateBackground(item.mutual)
        roundTextView.setTextColor(getStateTextColor(item.mutual))

        holder.setText(R.id.name, item.nickname)

        val roudImg = holder.getView<QMUIRadiusImageView>(R.id.head_img)
        Glide.with(context)
            .load(generateImgPath(item.img))
            .placeholder(R.drawable.touxiang)
            .error(R.drawable.touxiang)
            .into(roudImg)
    }

    /**
     * Values other than 0, 1 or 2 give null, which leaves the button text empty.
     */
    fun getStateText(mutual: Int): String? {
        return when(mutual) {
            0-> "\u5df2\u5173\u6ce8"
            1-> "\u4e92\u76f8\u5173\u6ce8"
            2-> "\u5173\u6ce8"
            else -> null
        }
    }

    /**
     * Any other value yields null, which clears the button background.
     */
    fun getStateBackground(mutual: Int): Drawable? {
        return when(mutual) {
            0-> getShapeDrawable(getCorner(2f), Color.parseColor("#FFF2F2F2"))
            1-> ContextCompat.getDrawable(context, R.drawable.but_select)
            2-> getGradientDrawable(getCorner(2f), Color.parseColor("#FF2CCABF"), Color.parseColor("#FF119B8B"))
            else -> null
        }
    }

    /**
     * 状态字体颜色
     */
    fun getStateTextColor(mutual: Int): Int {
        return when (mutual) {
            0 -> Color.parseColor("#FF666666")
            1 -> Color.parseColor("#FF28C4B8")
            2 -> Color.parseColor("#FFFEFEFF")
            else -> Color.parseColor("#666666FF")
        }
    }


    /**
     * Partial rebind. When a caller notifies the item with payload R.id.guanzhu, only the button
     * is restyled from the item's current mutual value, and the avatar is not reloaded. Other
     * payloads are ignored.
     */
    override fun convert(holder: BaseViewHolder, item: FanInfo, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        for (obj in payloads) {
            when (obj) {
                R.id.guanzhu -> {
                    val roundTextView = holder.getView<TextView>(R.id.guanzhu)
                    roundTextView.text = getStateText(item.mutual)
                    roundTextView.background = getStateBackground(item.mutual)
                    roundTextView.setTextColor(getStateTextColor(item.mutual))
                }
            }
        }
    }

}
