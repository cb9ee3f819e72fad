/*
 * Stores ids of followed users. Single or batch inserts replace rows with the same key, removal
 * matches by key, and the whole table can be read in no set order.
 */
package com.zenlato.app.base.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zenlato.app.base.bean.FollowUserId

@Dao
interface UserDao {


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFollowUserId(followUserIds: MutableList<FollowUserId>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFollowUserId(followUserId: FollowUserId)

    @Delete
    fun removeFollowUser(followUserId: FollowUserId)

    @Query("select * from followuserid")
    fun queryAllFollowUsers():MutableList<FollowUserId>
}
