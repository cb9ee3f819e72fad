/*
 * Hosts the order list pages. It builds one OrderListFragmentImpl per tab label, passing each page
 * its tab index as "order_status", and shows the pages in a ViewPager2 tied to a TabLayout.
 * initTab must run before initViewPager2, because the adapter's item count, the offscreen limit
 * and the tab titles all come from fragmentList and tabList.
 */
package com.zenlato.app.module.order.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zenlato.app.base.ui.AbstractFragment
import com.prinoza.hhw.android.R

class OrderFragment : AbstractFragment() {
    companion object {
        fun newInstance(bundle: Bundle): OrderFragment = OrderFragment().apply { arguments = bundle }
    }
    lateinit var orderViewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private val fragmentList = mutableListOf<AbstractOrderListFragment>()
    /**
     * A tab's position is also the order_status its page receives, so the order of these five
     * labels fixes the status codes 0 to 4.
     */
    private val tabList = listOf("全部","待支付","待发货","待收货","待评价")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderViewPager = view.findViewById(R.id.orderViewPager)
        tabLayout = view.findViewById(R.id.orderTabLayout)
        initTab()
        initViewPager2()
    }
    fun initTab(){
        // takeIf skips an empty label list; with the five labels, repeat runs five times with `it`
        // going from 0 to 4.
        tabList.size.takeIf { it>0 }?.let { size ->
            repeat(size) {
                val bundle = Bundle().apply { putInt("order_status",it) }
                fragmentList.add(OrderListFragmentImpl.newInstance(bundle))
            }
        }
    }
    fun initViewPager2(){
        orderViewPager.adapter =object : FragmentStateAdapter(childFragmentManager,lifecycle){
            override fun getItemCount(): Int
                = fragmentList.size

            // Returns the instance already built at that position instead of creating a new one.
            override fun createFragment(position: Int): AbstractOrderListFragment
                = fragmentList[position]
        }
        // Setting the limit to the page count keeps all five pages created, so switching tabs does
        // not rebuild them.
        orderViewPager.offscreenPageLimit = fragmentList.size
        // Titles are looked up in tabList by position, so tabList and fragmentList must be the
        // same length.
        TabLayoutMediator(tabLayout,orderViewPager){ tab,position ->
            tab.text = tabList[position]
        }.attach()
    }
}
