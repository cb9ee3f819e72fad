/*
 * Shows logistics info for an order, a refund or a logistics record, chosen by the from_type
 * extra. onCreate maps the type to its matching extra to get refId and requests the delivery info
 * with refId and type. On success, showDeliveryInfo replaces the multi-status placeholder with an
 * OrderDeliveryInfoFragment.
 */
package com.zenlato.app.module.order.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import com.zenlato.app.base.bean.order.DeliveryInfo
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.ui.fragment.OrderDeliveryInfoFragment
import com.prinoza.hhw.android.R

class OrderDeliveryInfoActivity : MultiStatusActivity() {

    /**
     * Id for the lookup; it stays 0 when its extra is missing or when type is not 1, 2 or 3.
     */
    var refId: Long = 0L
    val orderViewModel by viewModels<OrderViewModel>()
    var deliveryId: String = ""

    var type = 1

    companion object {
        const val ORDER_ID = "order_id"
        const val REFUND_ID = "refund_id"
        const val LOGISTICS_ID = "logistics_id"
        const val FROM_TYPE = "from_type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarTitle.text = "物流信息"
        // A missing extra defaults to 1, so refId is then read from ORDER_ID.
        type = intent.getIntExtra(FROM_TYPE, 1)
        if (type == 1)
            refId = intent.getLongExtra(ORDER_ID, 0L)
        if (type == 2)
            refId = intent.getLongExtra(REFUND_ID, 0L)
        if (type == 3)
            // This id arrives as a string and is parsed. A missing extra gives 0, and a
            // non-numeric string makes toLong throw.
            refId = intent.getStringExtra(LOGISTICS_ID)?.toLong() ?: 0L

        launchWithNullResult2(
            {
                orderViewModel.deliveryInfoAsync(refId, type)
            },
            { deliveryInfoList ->
                showDeliveryInfo(deliveryInfoList)
            },
            { showErrorFragment() },
            false
        )
    }

    /**
     * info may be null and is stored as it is. The same type value is passed on so the fragment
     * gets the source kind along with the data.
     */
    fun showDeliveryInfo(info: DeliveryInfo?) {
        val fragmentArgs = Bundle().apply {
            putInt(FROM_TYPE, type)
            putSerializable("delivery_info_list", info)
        }
        val newFragment = OrderDeliveryInfoFragment.newInstance(fragmentArgs)
        supportFragmentManager.beginTransaction()
            .remove(multiStatusFragment)
            .add(R.id.multiContainer, newFragment)
            .commit()
    }

}
