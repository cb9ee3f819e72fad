/*
 * Holds a shipment's tracking data as a Serializable value, with its route steps as list items
 * whose view type comes from their position flags and status.
 */
package com.zenlato.app.base.bean.order

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class DeliveryInfo(
    val cityFromId: Int,
    val status: Int,
    val statusCN: String,
    val cityFromName: String,
    val cityToId: Int,
    val cityToName: String,
    val companyId: Long,
    val companyName: String,
    val deliveryNo: String,
    val idVal: Long,
    val routeLastRemark: String,
    val routeLastTime: String,
    val routes: MutableList<Route>?
) : Serializable {

    data class Route(
        val city: String,
        val cityNext: String?,
        val createtime: String,
        val idVal: Int,
        val phone: String?,
        val remark: String,
        val station: String,
        val stationNext: String?,
        val status: Int,
        val statusCN: String,
        var lastIndex: Boolean = false,
        var firstIndex: Boolean = false,
        var middle: Boolean = false
    ) : Serializable, MultiItemEntity {
        /**
         * The last step always gets the green type; statuses 4 and 5 are orange only when middle
         * is set and grey otherwise; every other status is orange.
         */
        override val itemType: Int
            get() = if (lastIndex) DeliveryGreenStatus.status
            else when (status) {
                4, 5 -> if (middle) DeliveryOrangeStatus.status else DeliveryGreyStatus.status
                else -> DeliveryOrangeStatus.status
            }
    }
}
