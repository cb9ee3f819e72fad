/*
 * Room database joining eleven entity tables and five DAOs. Room generates the subclass that
 * implements the abstract DAO getters. RoomTypeConverter lets Boolean fields be stored as
 * integers.
 */
package com.zenlato.app.base.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.zenlato.app.base.bean.FollowUserId
import com.zenlato.app.base.bean.SearchKey
import com.zenlato.app.base.bean.VideoId
import com.zenlato.app.base.bean.message.PushDelivery
import com.zenlato.app.base.bean.message.PushVideoComment
import com.zenlato.app.base.bean.message.PushVideoPraise
import com.zenlato.app.base.bean.message.PushVideoShare
import com.zenlato.app.base.bean.message.User
import com.zenlato.app.base.bean.store.LowClassify
import com.zenlato.app.base.bean.store.MiddleClassify
import com.zenlato.app.base.bean.store.TopClassify

/**
 * Any change to these entities or their columns needs a higher version; otherwise Room rejects the
 * stored schema when it opens the database.
 */
@Database(
        entities = [FollowUserId::class,VideoId::class,
            TopClassify::class,MiddleClassify::class,
            LowClassify::class, SearchKey::class,
            PushDelivery::class, PushVideoComment::class,
            PushVideoPraise::class, PushVideoShare::class, User::class], version = 10)
/**
 * Registered once here, the converters apply to every entity and DAO in this database.
 */
@TypeConverters(RoomTypeConverter::class)
abstract class HRoomDatabase : RoomDatabase(){
    abstract val userDao: UserDao
    abstract val videoDao: VideoDao
    abstract val classifyDao: ClassifyDao
    abstract val searchDao : SearchDao
    abstract val pushDao: PushDao
}
