/*
 * Room access interface for a province, city and area address hierarchy. Each level has its own
 * insert and its own query that returns every row of its table. Two more queries map every
 * province or city row into the ProvinceWithCityList and CityWithAreaList types.
 */
package com.zenlato.app.base.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.zenlato.app.base.bean.order.Area
import com.zenlato.app.base.bean.order.City
import com.zenlato.app.base.bean.order.CityWithAreaList
import com.zenlato.app.base.bean.order.Province
import com.zenlato.app.base.bean.order.ProvinceWithCityList

@Dao
interface AddressDao {
    /**
     * These are plain inserts with no conflict strategy, so Room's default ABORT applies and
     * inserting a row whose primary key already exists fails.
     */
    @Insert
    fun insertProvince(province: Province)
    @Insert
    fun insertCity(city: City)
    @Insert
    fun insertArea(area: Area)


    @Query(value = "select * from province")
    fun queryProvinceList():MutableList<Province>
    @Query(value = "select * from city")
    fun queryCityList():MutableList<City>

    @Query(value = "select * from area")
    fun queryAreaList():MutableList<Area>

    @Query(value = "select * from area where id = :areaId")
    fun queryArea(areaId:Int): Area


    @Query(value = "select * from province")
    fun queryProvinceWithCityList():MutableList<ProvinceWithCityList>

    @Query(value = "select * from city")
    fun queryCityWithAreaList():MutableList<CityWithAreaList>

}
