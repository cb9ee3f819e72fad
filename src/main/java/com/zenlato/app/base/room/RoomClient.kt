package com.zenlato.app.base.room

import android.content.Context
import androidx.room.Room

object RoomClient {

    @Volatile
    private var database: HRoomDatabase? = null

    /** The one database of the process; a version change drops the cached tables and rebuilds them. */
    fun getRoomDatabase(context: Context): HRoomDatabase =
        database ?: synchronized(this) {
            // Checked again inside the lock, so two first callers never build two databases.
            // applicationContext avoids holding an activity.
            database ?: Room.databaseBuilder(context.applicationContext, HRoomDatabase::class.java, "hroom.db")
                .fallbackToDestructiveMigration()
                .build()
                .also { database = it }
        }
}
