/*
 * Shows the user's bills one page at a time. loadData fetches the first page and swaps the status
 * fragment for a BillListFragment that receives the page as JSON. loadMoreBill passes later pages
 * straight to that fragment. The shared start counter is the page index sent to billListAsync. It
 * grows only when a page is non-empty, and onRetry resets it to zero.
 */
package com.zenlato.app.module.mine.ui

import android.os.Bundle
import androidx.activity.viewModels
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlato.app.base.bean.mine.UserBill
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.module.mine.UserViewModel
import com.zenlato.app.module.mine.fragment.BillListFragment
import com.prinoza.hhw.android.R

class BillListActivity : MultiStatusActivity() {

    val userViewModel: UserViewModel by viewModels()

    /**
     * An empty or failed result leaves this unchanged, so the next call asks for the same page
     * again.
     */
    var start = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "账单"
        loadData()
    }

    override fun onRetry() {
        start = 0
        loadData()
    }

    fun showBillFragment(list: List<UserBill>?) {
        val bundle = Bundle()
        list?.apply {
            // A null list gives a bundle with no "bill" key.
            bundle.putString("bill", Gson().toJson(list, object : TypeToken<List<UserBill>>() {}.type))
        }
        val fragment = BillListFragment.newInstance(bundle)
        // The status fragment is removed so that findFragmentById in loadMoreBill finds the list
        // fragment in multiContainer.
        supportFragmentManager.beginTransaction()
                .remove(multiStatusFragment)
                .add(R.id.multiContainer, fragment)
                .commit()
    }

    fun loadData() {
        launchWithNullResult({ userViewModel.billListAsync(start) }, {
            //获取成功
            list ->
            if (!list.isNullOrEmpty()) {
                // For example, start goes from 0 to 1 after a non-empty first page, so the next
                // loadMoreBill asks for page 1.
                start++
            }
            showBillFragment(list)
        }, {
            //获取失败
            showErrorFragment()
        }, isShowLoading = false)
    }

    fun loadMoreBill() {
        launchWithNullResult({ userViewModel.billListAsync(start) }, {
            //获取成功，在fragment中设置刷新结果
            val f = supportFragmentManager.findFragmentById(R.id.multiContainer)
            when (f) {
                is BillListFragment -> {
                    if (!it.isNullOrEmpty()) {
                        start++
                        f.loadMoreSuccess(it)
                    } else {
                        // An empty page tells the fragment that no more data exists. start stays
                        // where it was.
                        f.loadMoreFinishWithNoMoreData()
                    }
                }
                else -> {
                    throw RuntimeException("fragment不是BillListFragment实例")
                }
            }
        }, {
            val f = supportFragmentManager.findFragmentById(R.id.multiContainer)
            when (f) {
                is BillListFragment -> {
                    f.loadMoreFail()
                }
                else -> {
                    throw RuntimeException("fragment不是BillListFragment实例")
                }
            }
        }, isShowLoading = false)
    }
}
