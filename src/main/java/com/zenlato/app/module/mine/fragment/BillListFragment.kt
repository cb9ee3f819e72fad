/*
 * Shows the user's bills. The first page is parsed from the "bill" JSON argument, and
 * pull-to-refresh is off. Pulling up asks the host BillListActivity for more, and the activity
 * reports back through loadMoreSuccess, loadMoreFinishWithNoMoreData or loadMoreFail, each of
 * which ends the load-more state.
 */
package com.zenlato.app.module.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinoza.hhw.android.R
import com.zenlato.app.base.bean.mine.UserBill
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.mine.ui.BillListActivity

/**
 * 账单列表。arguments："bill"，第一页账单的JSON；上拉加载更多由 [BillListActivity.loadMoreBill] 请求
 */
class BillListFragment : AbstractFragment() {

    companion object {
        fun newInstance(bundle: Bundle) = BillListFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Assigned in onViewCreated; the load-more result methods must not be called before then.
     */
    private lateinit var smartRefresh: DefaultSmartRefreshLayout
    private lateinit var recyclerview: RecyclerView

    private val billAdapter = object : BaseQuickAdapter<UserBill, BaseViewHolder>(R.layout.item_bill) {
        override fun convert(holder: BaseViewHolder, item: UserBill) {
            holder.setText(R.id.tvBillInfo, item.info)
                .setText(R.id.tvBillTime, item.createTime)
                .setText(R.id.tvBillMoney, item.money.formatPrice())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bill_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        smartRefresh = view.findViewById(R.id.smartRefresh)
        recyclerview = view.findViewById(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(requireContext())
        recyclerview.adapter = billAdapter
        billAdapter.setEmptyView(R.layout.layout_bill_empty)
        smartRefresh.setEnableRefresh(false)
        // Only a BillListActivity host is asked for more; under any other host nothing ends the
        // load-more state.
        smartRefresh.setOnLoadMoreListener {
            (activity as? BillListActivity)?.loadMoreBill()
        }
        val json = arguments?.getString("bill")
        // A missing or empty argument yields null, which leaves the list empty; malformed JSON
        // makes Gson throw here.
        val list: List<UserBill>? = if (json.isNullOrEmpty()) null
        else Gson().fromJson(json, object : TypeToken<List<UserBill>>() {}.type)
        billAdapter.setList(list)
        // An empty first page turns load-more off, so the empty view stays without a pull-up
        // trigger.
        if (list.isNullOrEmpty()) {
            smartRefresh.setEnableLoadMore(false)
        }
    }

    /** 加载更多成功 */
    fun loadMoreSuccess(list: List<UserBill>) {
        // New bills are appended after those already shown.
        billAdapter.addData(list)
        smartRefresh.finishLoadMore(true)
    }

    /** 没有更多账单 */
    fun loadMoreFinishWithNoMoreData() {
        // Marks the end of the list, so further pull-ups do not ask the activity again.
        smartRefresh.finishLoadMoreWithNoMoreData()
    }

    /** 加载更多失败 */
    fun loadMoreFail() {
        // Ends the load-more state marked as failed, with the bills already shown left in place.
        smartRefresh.finishLoadMore(false)
    }
}
