/*
 * Stores Boolean as 1 or 0; on read, only positive integers mean true, so -1 reads as false.
 */
package com.zenlato.app.base.room

import androidx.room.TypeConverter

class RoomTypeConverter {

    @TypeConverter
    fun convertBooleanToInt(value : Boolean): Int {
       return if (value) 1 else 0
    }


    @TypeConverter
    fun convertIntToBoolean(value : Int): Boolean {
        return value > 0
    }

}
