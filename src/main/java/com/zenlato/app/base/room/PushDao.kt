/*
 * Room access to push-message tables: deliveries, plus video comment, praise and share notices
 * with the User rows they relate to. Writers store notices and their users through separate calls.
 * Readers get LiveData that reruns its query and emits again whenever a watched table changes,
 * newest first. Users stored alongside comments are kept if already present, while praise and
 * share users overwrite existing rows.
 */
package com.zenlato.app.base.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.zenlato.app.base.bean.message.PushDelivery
import com.zenlato.app.base.bean.message.PushVideoComment
import com.zenlato.app.base.bean.message.PushVideoCommentWithUser
import com.zenlato.app.base.bean.message.PushVideoPraise
import com.zenlato.app.base.bean.message.PushVideoPraiseWithUser
import com.zenlato.app.base.bean.message.PushVideoShare
import com.zenlato.app.base.bean.message.PushVideoShareWithUser
import com.zenlato.app.base.bean.message.User

@Dao
interface PushDao {

    /**
     * Ordered by createTime descending, so the latest delivery comes first.
     */
    @Query("select * from pushdelivery order by createTime desc")
    fun queryDelivery(): LiveData<List<PushDelivery>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPushDelivery(pushDelivery: PushDelivery)

    /**
     * IGNORE leaves an existing user with the same key untouched and skips the new one.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertVideoCommentUser(users: MutableList<User>)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideoComment(pushVideoComment: PushVideoComment)

    /**
     * Updates match rows by primary key; list items with no stored row change nothing.
     */
    @Update
    fun updateVideoComment(pushVideoComments: MutableList<PushVideoComment>)


    @Transaction
    @Query("select * from pushvideocomment order by commentId desc" )
    fun queryVideoCommentWithUserList(): LiveData<MutableList<PushVideoCommentWithUser>>



    //点赞
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideoPraise(pushVideoPraises: MutableList<PushVideoPraise>)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideoPraiseUser(users: MutableList<User>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideoPraise(pushVideoPraise: PushVideoPraise)

    @Transaction
    @Query("select * from pushvideopraise order by id desc" )
    fun queryVideoPraiseWithUserListAsync(): LiveData<MutableList<PushVideoPraiseWithUser>>


    //分享
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideoShare(pushVideoShares: MutableList<PushVideoShare>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideoShareUser(users: MutableList<User>)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideoShare(pushVideoShare: PushVideoShare)

    @Transaction
    @Query("select * from pushvideoshare order by id desc" )
    fun queryVideoShareWithUserListAsync(): LiveData<MutableList<PushVideoShareWithUser>>
}
