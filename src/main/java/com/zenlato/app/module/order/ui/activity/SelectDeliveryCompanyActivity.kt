/*
 * Shows a fixed list of delivery companies and returns the one the user taps to the calling
 * activity as a result. The list is built once in onCreate, and a click puts the chosen item in
 * the result under "delivery_company" and closes the screen. Leaving by back sets no result, so
 * the caller sees the default cancelled code.
 */
package com.zenlato.app.module.order.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.order.bean.BAST
import com.zenlato.app.module.order.bean.DEPPON
import com.zenlato.app.module.order.bean.DeliveryCompany
import com.zenlato.app.module.order.bean.EMS
import com.zenlato.app.module.order.bean.EMS_BG
import com.zenlato.app.module.order.bean.JD
import com.zenlato.app.module.order.bean.JT
import com.zenlato.app.module.order.bean.OTHER
import com.zenlato.app.module.order.bean.SF
import com.zenlato.app.module.order.bean.STO
import com.zenlato.app.module.order.bean.TIAN_TIAN
import com.zenlato.app.module.order.bean.UCE
import com.zenlato.app.module.order.bean.YTO
import com.zenlato.app.module.order.bean.YUN_DA
import com.zenlato.app.module.order.bean.ZTO
import com.zenlato.app.module.order.ui.adapter.DeliveryCompanyAdapter
import com.prinoza.hhw.android.R

class SelectDeliveryCompanyActivity : AbstractActivity() {

    val deliveryCompanyListView: RecyclerView by lazy { findViewById(R.id.deliveryCompanyListView) }

    override fun getLayout() = R.layout.activity_select_delivery_company

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarTitle.text = "物流选择"

        val adapter = DeliveryCompanyAdapter()
        deliveryCompanyListView.adapter = adapter
        // The list order here is the display order, with OTHER last.
        adapter.addData(
            listOf<DeliveryCompany>(
                JD(),
                EMS(),
                EMS_BG(),
                YTO(),
                STO(),
                ZTO(),
                BAST(),
                SF(),
                YUN_DA(),
                TIAN_TIAN(),
                UCE(),
                DEPPON(),
                JT(),
                OTHER(),
            )
        )

        // The position indexes adapter.data, which holds exactly the list added above.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            // For putExtra to accept the item, the DeliveryCompany subclasses must be Parcelable
            // or Serializable. The caller reads the item under this key only when the result is
            // RESULT_OK.
            setResult(Activity.RESULT_OK, Intent().putExtra("delivery_company", item))
            finish()
        }
    }

    companion object {

    }
}
