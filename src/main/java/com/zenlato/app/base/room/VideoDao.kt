/*
 * Stores video ids: inserts one or many with replace-on-conflict, deletes by key, and reads either
 * every row or the one matching a vodId.
 */
package com.zenlato.app.base.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zenlato.app.base.bean.VideoId

@Dao
interface VideoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideoId(likeVideoId: MutableList<VideoId>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideoId(videoId: VideoId)

    @Delete
    fun removeLikeVideoId(videoId: VideoId)

    /**
     * Returns null when no row has that vodId.
     */
    @Query("select * from videoid where vodId = :videoId")
    fun findVideoId(videoId : Long):VideoId?


    @Query("select * from videoid")
    fun queryVodIdList(): MutableList<VideoId>?


}
