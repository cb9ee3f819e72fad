/*
 * Keeps search keywords: inserts replace by key, and reads return at most the five rows with the
 * highest id.
 */
package com.zenlato.app.base.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zenlato.app.base.bean.SearchKey

@Dao
interface SearchDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSearchKey(searchKey: SearchKey)

    @Query("select * from searchKey order by id desc limit 5 offset 0")
    fun querySearchHistoryListAsync(): MutableList<SearchKey>

    /**
     * Deletes only the rows passed in, matched by primary key.
     */
    @Delete
    fun deleteAllSearchHistory(searchKeys: MutableList<SearchKey>)

}
