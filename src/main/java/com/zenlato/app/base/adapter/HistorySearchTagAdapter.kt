/*
 * Turns search-history entries into TextView tags for a FlowLayout, each inflated from
 * adapter_history_search_tag and showing the entry's key.
 */
package com.zenlato.app.base.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.zenlato.app.base.bean.SearchKey
import com.prinoza.hhw.android.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class HistorySearchTagAdapter(val list: List<SearchKey>): TagAdapter<SearchKey>(list) {
    override fun getView(layout: FlowLayout?, p1: Int, t: SearchKey): View {
        val context = layout?.context
        // Inflating with attachToRoot false leaves adding the view to FlowLayout. A null layout
        // gives no context, so the call ends in a RuntimeException.
        context?.let {context->
            val view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_history_search_tag, layout, false) as TextView
            view.text = t.key
            return view
        }
        throw RuntimeException("context 为空")
    }

    override fun onSelected(position: Int, view: View?) {
        super.onSelected(position, view)
        (view as TextView).run {
            // Selected and unselected tags get the same background and text color, so selection
            // does not change how a tag looks.
            setBackgroundResource(R.drawable.shape_history_search_unselected)
            setTextColor(Color.parseColor("#999999"))
        }
    }
    override fun unSelected(position: Int, view: View?) {
        super.unSelected(position, view)
        (view as TextView).run {
            setBackgroundResource(R.drawable.shape_history_search_unselected)
            setTextColor(Color.parseColor("#999999"))
        }
    }
}
