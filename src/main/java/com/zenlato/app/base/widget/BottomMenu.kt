/*
 * Wraps a BottomSheetDialog that holds a vertical menu list and a cancel button. The constructor
 * builds the sheet, list and adapter once. showMenu then stores the click callback, loads entries
 * and icons, and shows the sheet. Tapping an entry passes its position to the callback and
 * dismisses the sheet.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.adapter.BottomMenuAdapter
import com.prinoza.hhw.android.R

class BottomMenu(context: Context) {
    var bottom: BottomSheetDialog
    lateinit var bottomMenuAdapter: BottomMenuAdapter
    /**
     * Assigned by showMenu, so an entry can only be clicked safely after showMenu has run.
     */
    lateinit var item:(Int)->Unit
    init {
        bottom = BottomSheetDialog(context, R.style.BottomSheetDialog)
        bottom.setContentView(R.layout.bottom_menu)
        bottom.findViewById<RecyclerView>(R.id.recyclerview)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            bottomMenuAdapter = BottomMenuAdapter()
            adapter = bottomMenuAdapter
            // Keeps a second divider from stacking onto the list.
            if (itemDecorationCount == 0) {
                addItemDecoration(ItemDecorationPowerful(RecyclerView.VERTICAL, ContextCompat.getColor(context, R.color.line_color1), 4))
            }
        }

        bottom.findViewById<TextView>(R.id.cancel)?.let {
            it.setOnClickListener {
                bottom.dismiss()
            }
        }
        // bottomMenuAdapter is assigned only inside the block above, so this needs the layout to
        // contain the recyclerview.
        bottomMenuAdapter.setOnItemClickListener { adapter, view, position ->
            item(position)
            bottom.dismiss()
        }

    }
    fun showMenu(list:List<String>,iconList:List<Int>?,itemClick:(Int) -> Unit){
        item = itemClick
        bottomMenuAdapter.setIconList(iconList)
        bottomMenuAdapter.addData(list)
        bottom.show()
    }

}
