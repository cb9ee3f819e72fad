/*
 * Groups one City with its list of Area entries.
 */
package com.zenlato.app.base.bean.order

public data class CityWithAreaList(
        val city: City,
        val areaList: List<Area>
)
