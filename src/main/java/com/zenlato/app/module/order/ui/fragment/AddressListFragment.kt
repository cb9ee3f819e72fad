/*
 * Shows the user's addresses and reports every action to the host through OnEditAddressCallback;
 * the fragment itself never selects or edits anything. The list loads once, from onViewCreated.
 * The address map is read off the main thread first, and only then is the address list requested,
 * so rows always arrive after the map.
 */
package com.zenlato.app.module.order.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.bean.order.AddressInfo
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.AddressUtils
import com.zenlato.app.base.widget.EmptyView
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.ui.adapter.AddressListAdapter
import com.prinoza.hhw.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 收货地址列表：点击地址选择，点击编辑进入编辑页，底部按钮新建地址。
 */
class AddressListFragment : AbstractFragment() {

    /**
     * Implemented by the host activity. onAttach only takes it from the context, so a host that
     * doesn't implement it receives no calls and every tap does nothing.
     */
    interface OnEditAddressCallback {
        fun selectAddress(addressInfo: AddressInfo)
        /**
         * Receives true when no address is shown at the moment of the tap.
         */
        fun createAddress(isDefaul: Boolean)
        fun onEdit(addressInfo: AddressInfo)
    }

    /**
     * Stays null unless the attached context implements the interface.
     */
    private var onEditAddressCallback: OnEditAddressCallback? = null
    private val orderViewModel by viewModels<OrderViewModel>()
    private val mAdapter by lazy { AddressListAdapter() }
    private lateinit var rvAddress: RecyclerView
    private lateinit var tvAddAddress: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnEditAddressCallback) {
            onEditAddressCallback = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_address_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvAddress = view.findViewById(R.id.rvAddress)
        tvAddAddress = view.findViewById(R.id.tvAddAddress)
        rvAddress.layoutManager = LinearLayoutManager(requireContext())
        rvAddress.adapter = mAdapter
        mAdapter.setEmptyView(EmptyView(requireContext()).setEmptyText("暂无收货地址"))

        // A tap on the row itself selects the address. Taps on tvEditAddress are handled
        // separately below.
        mAdapter.singleClick { _, position ->
            onEditAddressCallback?.selectAddress(mAdapter.data[position])
        }
        mAdapter.singleChildViewClick { v, position ->
            if (v.id == R.id.tvEditAddress) {
                onEditAddressCallback?.onEdit(mAdapter.data[position])
            }
        }
        // 第一个地址必须是默认地址
        tvAddAddress.singleClick {
            // The check uses what is shown now, so before the list has loaded it also reads as
            // empty and passes true.
            onEditAddressCallback?.createAddress(mAdapter.data.isEmpty())
        }

        loadAddressList()
    }

    private fun loadAddressList() {
        lifecycleScope.launch {
            // Only the map read runs on Dispatchers.IO; the block resumes on the main thread,
            // where the adapter is updated.
            val addressMap = withContext(Dispatchers.IO) { AddressUtils.getAddressMap(requireContext()) }
            // Set before the request so the adapter already holds the map when the rows arrive.
            mAdapter.setAddressMap(addressMap)
            launchWithNullResult2({
                orderViewModel.addressListAsync()
            }, {
                mAdapter.setList(it)
            })
        }
    }

    companion object {
        fun newInstance(bundle: Bundle) = AddressListFragment().apply {
            arguments = bundle
        }
    }
}
