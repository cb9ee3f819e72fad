/*
 * Inflates the shared order-list layout and nothing else. Binding its views and loading data is
 * left to subclasses.
 */
package com.zenlato.app.module.order.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.ui.AbstractFragment
import com.prinoza.hhw.android.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 订单列表页的基类：提供下拉刷新的列表布局，子类在 onViewCreated 中取得
 * [orderRefreshLayout] 和 [orderListView] 并加载数据。
 */
abstract class AbstractOrderListFragment : AbstractFragment() {

    /**
     * Never assigned here: a subclass must set both from the inflated view before use. Reading an
     * unassigned lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var orderRefreshLayout: SmartRefreshLayout
    lateinit var orderListView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_list, container, false)
    }
}
