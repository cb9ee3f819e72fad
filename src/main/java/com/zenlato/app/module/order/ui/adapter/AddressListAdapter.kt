/*
 * Binds AddressInfo rows to adapter_address_info. Each address line is built from a region-name
 * map keyed by area id, and the default address gets a leading image.
 */
package com.zenlato.app.module.order.ui.adapter

import android.graphics.BitmapFactory
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.order.AddressInfo
import com.zenlato.app.base.utils.KtTools
import com.prinoza.hhw.android.R

class AddressListAdapter : BaseQuickAdapter<AddressInfo, BaseViewHolder>(R.layout.adapter_address_info) {

    /**
     * Maps an area id to region names. convert reads the first three entries of each list, so
     * every list needs at least three.
     */
    var mAddressMap = hashMapOf<Int, ArrayList<String>>()

    init {
        addChildClickViewIds(R.id.tvEditAddress)
    }

    override fun convert(holder: BaseViewHolder, item: AddressInfo) {
        val addressTv = holder.getView<TextView>(R.id.tvAddress)
        item.areaId?.let {
            // With entry A, B, C and address D this gives ABCD. With no entry it gives
            // item.address alone. With a null areaId nothing is written to the address view.
            val address = mAddressMap[it]?.let { it[0] + it[1] + it[2] + item.address } ?: item.address
            if(item.isDefault){
                addressTv.text = KtTools.getImageText(context, BitmapFactory.decodeResource(context.resources, R.drawable.moren), "   $address")
            }else{
                addressTv.text = address
            }
        }

        holder.setText(R.id.tvUsername, item.name)
            .setText(R.id.tvPhone, item.mobile)
    }

    fun setAddressMap(map : HashMap<Int, ArrayList<String>> ){
        mAddressMap = map
    }
}
