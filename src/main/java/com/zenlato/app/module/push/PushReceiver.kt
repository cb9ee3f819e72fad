/*
 * Handles callbacks from the XG push SDK and turns displayed notifications into stored records.
 * Pass-through text messages are only logged, and most other callbacks do nothing. When a
 * notification is shown with non-empty custom content, that JSON is parsed on an IO coroutine. Its
 * "type" field decides what happens next. It can start a server logout followed by a local logout,
 * or write comment, praise, share or delivery rows through AppApplication.roomClient.pushDao. Any
 * exception while parsing is caught and printed.
 */
package com.zenlato.app.module.push

import android.content.Context
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.message.PushDelivery
import com.zenlato.app.base.bean.message.PushVideoComment
import com.zenlato.app.base.bean.message.PushVideoPraise
import com.zenlato.app.base.bean.message.PushVideoShare
import com.zenlato.app.base.bean.message.User
import com.zenlato.app.base.http.RetrofitClient
import com.zenlato.app.base.utils.AppTools
import com.orhanobut.logger.Logger
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import java.util.ArrayList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class PushReceiver : XGPushBaseReceiver() {

    override fun onRegisterResult(context: Context?, errorCode: Int, message: XGPushRegisterResult?) {
        message?.token
        message?.otherPushToken
    }

    override fun onUnregisterResult(context: Context?, errorCode: Int) {
    }

    override fun onSetTagResult(context: Context?, errorCode: Int, err: String?) {
    }

    override fun onDeleteTagResult(context: Context?, errorCode: Int, err: String?) {
    }

    /**
     * Text messages are logged and dropped, and nothing here reaches parseMessage or the DAO.
     */
    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {
        val content = message?.customContent
        val value = message?.content
        val pushChannel = message?.pushChannel
        val title = message?.title
        Logger.d(
            "customContent: $content,content: $value,pushChannel:$pushChannel,title:$title"
        )
    }

    override fun onNotificationClickedResult(context: Context?, message: XGPushClickedResult?) {
    }

    /**
     * This is the only callback that feeds parseMessage, so records are written when a
     * notification is displayed, not when it is clicked.
     */
    override fun onNotificationShowedResult(context: Context?, message: XGPushShowedResult?) {
        val content = message?.content
        val customContent = message?.customContent
        val pushChannel = message?.pushChannel
        val title = message?.title
        Logger.d(
            "customContent: $customContent,content: $content,pushChannel:$pushChannel,title:$title"
        )
        // isNullOrEmpty also smart-casts customContent to a non-null String, which lets it be
        // passed to parseMessage.
        if (customContent.isNullOrEmpty()) return
        // Parsing and DAO writes run on Dispatchers.IO, off the receiver's callback thread, and
        // anything escaping the coroutine is printed by this handler.
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { context, throwable ->
            throwable.printStackTrace()
        }) {
            parseMessage(customContent)
        }
    }

    /**
     * Reads the shared fields with strict getters before the when. If type, content, refId, title,
     * img, createTime or extra is missing or has the wrong type, the call throws before any insert
     * and the outer catch prints it. A type value not matched below passes through with no effect.
     */
    fun parseMessage(value: String) {
        try {
            val jsonObject = JSONObject(value)
            val type = jsonObject.getInt("type")
            val content = jsonObject.getString("content")
            val refId = jsonObject.getInt("refId")
            val title = jsonObject.getString("title")
            // If title2 is missing, the exception is swallowed here so parsing goes on with the
            // remaining fields.
            try {
                jsonObject.getString("title2")
            } catch (_: Exception) {
            }
            val img = jsonObject.getString("img")
            val createTime = jsonObject.getString("createTime")
            val jsonExtra = jsonObject.getJSONObject("extra")
            val pushDao = AppApplication.roomClient.pushDao
            // For example, {"type":500,"refId":7,…,"extra":{}} skips every extra lookup and
            // inserts a single PushDelivery row.
            when (type) {
                101 -> {
                    //注销并退出登录
                    CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { context, throwable ->
                    }) {
                        // If logoutAsync throws, the coroutine ends at await, its empty handler
                        // swallows the error, and AppTools.logout is not reached.
                        RetrofitClient.userApi().logoutAsync().await()
                        AppTools.logout {

                        }
                    }
                }
                201 -> {
                    // commentId becomes the link key that every user in this payload carries.
                    val commentId = jsonExtra.getInt("commentId")
                    val vodId = jsonExtra.getLong("vodId")
                    val vodImg = jsonExtra.getString("vodImg")
                    val jsonArray = jsonExtra.getJSONArray("users")
                    val size = jsonArray.length()
                    val userList = ArrayList<User>()
                    // An empty users array gives an empty list, and that list is still passed to
                    // insertVideoCommentUser.
                    if (size > 0) {
                        var index = 0
                        while (index < size) {
                            val obj = jsonArray.getJSONObject(index)
                            val userImg = obj.getString("userImg")
                            val nickname = obj.getString("nickname")
                            val userId = obj.getLong("userId")
                            // For example, commentId 42 with two entries in users gives two User
                            // rows, both keyed 42.
                            userList.add(User(nickname, userId, userImg, commentId))
                            index++
                        }
                    }
                    // Both inserts come after the loop. If any user entry lacks userImg, nickname
                    // or userId, neither the comment nor its users are stored.
                    pushDao.insertVideoComment(
                        PushVideoComment(
                            refId,
                            type,
                            title,
                            img,
                            createTime,
                            commentId,
                            vodId,
                            vodImg,
                            content
                        )
                    )
                    pushDao.insertVideoCommentUser(userList)
                }
                202 -> {
                    val vodId = jsonExtra.getLong("vodId")
                    val vodImg = jsonExtra.getString("vodImg")

                    val jsonArray = jsonExtra.getJSONArray("users")
                    val size = jsonArray.length()
                    val userList = ArrayList<User>()
                    if (size > 0) {
                        var index = 0
                        while (index < size) {
                            val obj = jsonArray.getJSONObject(index)
                            val userImg = obj.getString("userImg")
                            val nickname = obj.getString("nickname")
                            val userId = obj.getLong("userId")
                            // vodId is narrowed to Int to fill the same User link field that
                            // commentId fills in the 201 case.
                            userList.add(User(nickname, userId, userImg, vodId.toInt()))
                            index++
                        }
                    }
                    // Unlike the comment and share records, the praise record carries no refId and
                    // no content.
                    pushDao.insertVideoPraise(
                        PushVideoPraise(
                            type,
                            title,
                            img,
                            createTime,
                            vodId,
                            vodImg
                        )
                    )
                    // The praise record is inserted before its users, the same order as the
                    // comment case.
                    pushDao.insertVideoPraiseUser(userList)
                }
                203 -> {
                    val vodId = jsonExtra.getLong("vodId")
                    val vodImg = jsonExtra.getString("vodImg")
                    val jsonArray = jsonExtra.getJSONArray("users")
                    val size = jsonArray.length()
                    val userList = ArrayList<User>()
                    if (size > 0) {
                        var index = 0
                        while (index < size) {
                            val obj = jsonArray.getJSONObject(index)
                            val userImg = obj.getString("userImg")
                            val nickname = obj.getString("nickname")
                            val userId = obj.getLong("userId")
                            // Share users are linked by vodId, the share record's relation key, as
                            // praise users are.
                            userList.add(User(nickname, userId, userImg, vodId.toInt()))
                            index++
                        }
                    }
                    // The share record keeps content, which the praise record drops, and it is
                    // written before its users.
                    pushDao.insertVideoShare(
                        PushVideoShare(
                            type,
                            title,
                            img,
                            createTime,
                            vodId,
                            vodImg,
                            content
                        )
                    )
                    pushDao.insertVideoShareUser(userList)
                }
                500 -> {
                    // A delivery reads nothing from extra. It is stored with the literal type 500
                    // and false as its last argument.
                    pushDao.insertPushDelivery(
                        PushDelivery(
                            refId,
                            500,
                            title,
                            content,
                            img,
                            false
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // A failure here leaves behind any inserts that had already finished for this message.
            e.printStackTrace()
        }
    }

    /**
     * The attribute and account callbacks do nothing.
     */
    override fun onSetAttributeResult(context: Context?, errorCode: Int, err: String?) {
    }

    override fun onDeleteAttributeResult(context: Context?, errorCode: Int, err: String?) {
    }

    override fun onSetAccountResult(context: Context?, errorCode: Int, err: String?) {
    }

    override fun onDeleteAccountResult(context: Context?, errorCode: Int, err: String?) {
    }

}
