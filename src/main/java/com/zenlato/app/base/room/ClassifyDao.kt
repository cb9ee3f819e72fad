/*
 * Room access to three category tables (top, middle and low). Single rows are inserted with
 * replace-on-conflict and lists are deleted by primary key. Each level can be read flat, and the
 * top and middle levels can also be read as relation types with their child rows attached.
 */
package com.zenlato.app.base.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.zenlato.app.base.bean.store.LowClassify
import com.zenlato.app.base.bean.store.MiddleClassify
import com.zenlato.app.base.bean.store.MiddleWithLowClassifyList
import com.zenlato.app.base.bean.store.TopClassify
import com.zenlato.app.base.bean.store.TopWithMiddleClassifyList

@Dao
interface ClassifyDao {


    /**
     * REPLACE deletes any row with the same primary key, then inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTopClassify(topClassify: TopClassify)

    @Delete
    fun deleteTopClassify(topClassifies: List<TopClassify>)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMiddleClassify(middleClassify: MiddleClassify)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLowClassify(lowClassify: LowClassify)


    /**
     * Rows that are not in the table are simply not affected.
     */
    @Delete
    fun deleteMiddleClassify(topClassifies: List<MiddleClassify>)

    @Delete
    fun deleteLowClassify(topClassifies: List<LowClassify>)


    @Transaction
    @Query("select * from topclassify")
    fun queryTopWithMiddleClassifyList(): List<TopWithMiddleClassifyList>


    @Query("select * from topclassify")
    fun queryTopClassifyList(): List<TopClassify>


    @Query("select * from middleclassify")
    fun queryMiddleClassifyList(): List<MiddleClassify>

    @Query("select * from lowclassify")
    fun queryLowClassifyList(): List<LowClassify>

    @Transaction
    @Query("select * from middleclassify")
    fun queryMiddleWithLowClassifyList(): List<MiddleWithLowClassifyList>
}
