/*
 * Shows one order's delivery details. In onCreate it reads a DeliveryInfo from the fragment
 * arguments. In onViewCreated it puts the carrier name, tracking number and route list on screen,
 * with the routes shown in a RecyclerView through DeliveryInfoAdapter. Before the routes go to the
 * adapter, they get position flags (lastIndex, middle, firstIndex). A copy button puts the shown
 * tracking number on the clipboard; the clipboard manager is fetched on the first click and
 * released in onDestroyView.
 */
package com.zenlato.app.module.order.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenlato.app.base.bean.order.DeliveryInfo
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.order.ui.adapter.DeliveryInfoAdapter
import com.prinoza.hhw.android.R

class OrderDeliveryInfoFragment : AbstractFragment() {
    companion object {
        fun newInstance(bundle: Bundle): OrderDeliveryInfoFragment =
            OrderDeliveryInfoFragment().apply { arguments = bundle }
    }
    /**
     * This stays null when the "delivery_info_list" argument is missing or is not a DeliveryInfo,
     * and onViewCreated then shows the empty layout instead of the details.
     */
    private var deliveryInfo: DeliveryInfo? =null
    private lateinit var tvDeliveryName: TextView
    private lateinit var tvDeliveryNumber:TextView
    private lateinit var deliveryListView:RecyclerView
    private lateinit var tvCopyDeliveryNumber:AppCompatTextView
    private lateinit var tvDeliveryStatus:TextView
    private var mClipboardManager: ClipboardManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `as?` gives null for a wrong type instead of throwing, but requireArguments throws if no
        // bundle was set, so the fragment should be built with newInstance.
        deliveryInfo = requireArguments().get("delivery_info_list") as? DeliveryInfo
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_delivery_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvDeliveryName = view.findViewById(R.id.tvDeliveryName)
        deliveryListView = view.findViewById(R.id.deliveryListView)
        tvDeliveryNumber = view.findViewById(R.id.tvDeliveryNumber)
        tvCopyDeliveryNumber = view.findViewById(R.id.tvCopyDeliveryNumber)
        tvDeliveryStatus = view.findViewById(R.id.tvDeliveryStatus)
        deliveryListView.layoutManager =  LinearLayoutManager(requireContext())
        val deliveryInfoAdapter = DeliveryInfoAdapter()
        deliveryListView.adapter = deliveryInfoAdapter
        // The number is read from the TextView, not from deliveryInfo, so the copied text is
        // whatever is on screen; a missing or blank number ends the click with no copy and no
        // toast.
        tvCopyDeliveryNumber.singleClick{
            if (mClipboardManager == null) {
                mClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            }

            val deliveryNumber = tvDeliveryNumber.text?.toString()?.trim()
            if (deliveryNumber.isNullOrBlank()) return@singleClick
            val clipData = ClipData.newPlainText("", deliveryNumber)
            mClipboardManager?.setPrimaryClip(clipData)
            showToast("复制成功")
        }
        if (null == deliveryInfo) {
            deliveryInfoAdapter.setEmptyView(R.layout.layout_no_delivery_info)
        } else {
            tvDeliveryName.text = deliveryInfo?.companyName
            tvDeliveryNumber.text =deliveryInfo?.deliveryNo
            deliveryInfo?.routes?.takeIf { it.isNotEmpty() }?.let {
                // Routes are assumed newest first: index 0 supplies the current status and is
                // marked as the last step. An empty list is skipped here.
                tvDeliveryStatus.text =  it[0].statusCN
                it[0].lastIndex =true
                // Only the first route in list order whose status is 4 or 5 is marked middle; if
                // no route matches, none is marked.
                it.firstOrNull { p-> p.status == 4 || p.status == 5 }?.apply { middle =true}
                // With a single route, index 0 and size-1 are the same item, so that route carries
                // both lastIndex and firstIndex.
                it[it.size-1].firstIndex =true
                // The flags are set on the route objects themselves before addData, so the adapter
                // receives them already marked.
                deliveryInfoAdapter.addData(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clearPrimaryClip exists only from API 28 (P); on older versions the copied number stays
        // on the clipboard and only the manager reference is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mClipboardManager?.clearPrimaryClip()
        } // 清理剪贴板
        mClipboardManager = null
    }
}
