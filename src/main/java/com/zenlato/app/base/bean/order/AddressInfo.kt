/*
 * Mutable, Serializable address record; isDefault is false unless given, and other fields are
 * nullable.
 */
package com.zenlato.app.base.bean.order

import java.io.Serializable

data class AddressInfo(
    var name: String?,
    var mobile :String?,
    var address:String?,
    var areaId:Int?,
    var isDefault:Boolean = false,
    var addressId: Long?,
) : Serializable
