/*
 * Binds each label string to a bottom_menu_item row and sets an icon beside it when one exists at
 * the same position.
 */
package com.zenlato.app.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prinoza.hhw.android.R

/**
 *  底部菜单Adapter
 */
class BottomMenuAdapter(): BaseQuickAdapter<String, BaseViewHolder>(R.layout.bottom_menu_item){

    private var iconList = ArrayList<Int>()
    /**
     * Appends rather than replaces, so repeated calls grow the list; null is ignored.
     */
    fun setIconList(iconList: List<Int>?){
        if(iconList!=null) this.iconList.addAll(iconList)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.item_text, item)

        // With 3 icons and 5 labels, rows 3 and 4 keep the layout's own image.
        if (holder.adapterPosition < iconList.size&&iconList.size>0) holder.setImageResource(
            R.id.img_icon,
            iconList[holder.adapterPosition]
        )
    }
}
