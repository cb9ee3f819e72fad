package com.zenlato.app.base.bean.order

/**
 * 对应返回数据的list
 */
data class ProvinceWithCityList(
        val province: Province,
        val cityList: MutableList<City>
)
