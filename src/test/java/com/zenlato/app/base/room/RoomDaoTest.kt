/*
 * Exercises the Room DAOs on AppApplication.roomClient directly: search history, liked videos,
 * followed users and comment notices. Writes and plain reads run through onIo on a worker thread.
 * The comment-notice query returns LiveData, so it is observed on the main thread, and the test
 * waits until it emits a non-empty list.
 */
package com.zenlato.app.base.room

import androidx.lifecycle.Observer
import com.zenlato.app.AppTest
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.FollowUserId
import com.zenlato.app.base.bean.SearchKey
import com.zenlato.app.base.bean.VideoId
import com.zenlato.app.base.bean.message.PushVideoComment
import com.zenlato.app.base.bean.message.PushVideoCommentWithUser
import com.zenlato.app.base.bean.message.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RoomDaoTest : AppTest() {

    @Test
    fun searchHistoryKeepsTheLastFiveNewestFirstAndClears() {
        val dao = AppApplication.roomClient.searchDao
        val history = onIo {
            // Seven inserts with 耳机 twice. The expected history holds five keys with 耳机 once, in
            // second place, so re-inserting a key moves it up instead of adding a copy, and 口红,
            // the oldest, falls outside the five.
            listOf("口红", "耳机", "外套", "跑鞋", "茶叶", "耳机", "台灯").forEach { dao.insertSearchKey(SearchKey(it)) }
            dao.querySearchHistoryListAsync()
        }
        assertEquals(listOf("台灯", "耳机", "茶叶", "跑鞋", "外套"), history.map { it.key })

        val left = onIo {
            // Deleting the five listed keys still leaves 口红, so the five-key limit is applied when
            // querying, not by dropping older rows.
            dao.deleteAllSearchHistory(history)
            dao.querySearchHistoryListAsync()
        }
        assertEquals(listOf("口红"), left.map { it.key })
    }

    @Test
    fun likedVideosAndFollowedUsersAreStoredAndRemoved() {
        val videos = AppApplication.roomClient.videoDao
        onIo {
            videos.insertVideoId(mutableListOf(VideoId(7), VideoId(8)))
            // Inserting 7 a second time must not fail, and one removal clears it, leaving only 8.
            videos.insertVideoId(VideoId(7))
            assertNotNull(videos.findVideoId(7))
            videos.removeLikeVideoId(VideoId(7))
            assertNull(videos.findVideoId(7))
            assertEquals(listOf(8L), videos.queryVodIdList()!!.map { it.vodId })
        }

        val users = AppApplication.roomClient.userDao
        val followed = onIo {
            users.insertFollowUserId(mutableListOf(FollowUserId(1001), FollowUserId(1002)))
            users.removeFollowUser(FollowUserId(1001))
            users.queryAllFollowUsers()
        }
        assertEquals(listOf(1002L), followed.map { it.userId })
    }

    @Test
    fun aCommentNoticeIsListedWithItsUsers() {
        val dao = AppApplication.roomClient.pushDao
        onIo {
            dao.insertVideoComment(PushVideoComment(0, 201, "阿强", "a.png", "2026-12-01 10:00:00", 55, 9, "v.png", "好看"))
            // User 1003 is stored too, yet only 1002, whose row carries the same 55 as the
            // comment, is expected in the notice's userList.
            dao.insertVideoCommentUser(mutableListOf(User("阿强", 1002, "a.png", 55), User("别人", 1003, "b.png", 56)))
        }

        var listed: List<PushVideoCommentWithUser>? = null
        // The LiveData emits asynchronously, so the looper is run until a non-empty list arrives.
        dao.queryVideoCommentWithUserList().observeForever(Observer { listed = it })
        waitFor { listed?.isNotEmpty() == true }

        val notice = listed!!.single()
        assertEquals("好看", notice.comment.content)
        assertEquals(listOf(1002L), notice.userList.map { it.userId })
        // A newly stored notice starts out unseen.
        assertTrue(!notice.comment.see)
    }
}
