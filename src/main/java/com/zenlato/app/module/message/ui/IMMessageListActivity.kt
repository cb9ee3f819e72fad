/*
 * Shows one system conversation's messages as a card list, where the conversation ID doubles as
 * the message-type code ("100" to "105"). onCreate reads that code, sets up the list and click
 * routing, and then calls loadSingleConversation, logging in to IM first if needed.
 * loadSingleConversation fetches up to 100 history messages and feeds each one to
 * parseConversationInfo. parseConversationInfo turns each custom payload into one or more
 * IMMsgType rows. Item clicks then open the order, video or user screen that matches the code.
 * When the screen was opened from a notification, every exit path starts MainActivity before
 * finishing.
 */
package com.zenlato.app.module.message.ui

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.google.gson.Gson
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.message.IMCommentMsg
import com.zenlato.app.base.bean.message.IMCommentMsgWrapper
import com.zenlato.app.base.bean.message.IMDeliveryMsg
import com.zenlato.app.base.bean.message.IMFollowMsg
import com.zenlato.app.base.bean.message.IMFollowMsgWrapper
import com.zenlato.app.base.bean.message.IMMsgType
import com.zenlato.app.base.bean.message.IMPraiseMsg
import com.zenlato.app.base.bean.message.IMShareMsgWrapper
import com.zenlato.app.base.bean.message.IMShareVideoMsg
import com.zenlato.app.base.bean.message.IMSystemMsg
import com.zenlato.app.base.bean.message.IMVideoSystemMsg
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.module.media.ui.activity.PlayVideoActivity
import com.zenlato.app.module.message.ui.adapter.IMMessageListAdapter
import com.zenlato.app.module.mine.VideoAppealActivity
import com.zenlato.app.module.mine.ui.UserHomeActivity
import com.zenlato.app.module.order.ui.activity.OrderInfoActivity
import com.zenlato.app.ui.MainActivity
import com.prinoza.hhw.android.R
import com.orhanobut.logger.Logger
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMCustomElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

import org.json.JSONObject

class IMMessageListActivity : AbstractActivity() {

    val mMessageListView: RecyclerView by lazy {
        findViewById(R.id.mMessageListView)
    }
    /**
     * The adapter is shared by all callbacks; its data list is filled only once, by the
     * history-load success path.
     */
    val mMessageListAdapter: IMMessageListAdapter = IMMessageListAdapter()

    override fun getLayout(): Int {
        return R.layout.activity_list_view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras may be missing, so an empty Bundle is used and the defaults apply: type "100"
        // and a null title.
        val bundle = intent.extras ?: Bundle()
        // This string is used both as the type code for click routing and parsing and as the C2C
        // conversation/user ID passed to the IM SDK.
        val messageType = bundle.getString("message_type", "100")
        toolbarTitle.text = bundle.getString("title")
        mMessageListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Only the first row gets extra top space (14dp). Every row gets 15dp side insets
                // and a 10dp gap below.
                val position = parent.getChildAdapterPosition(view)
                if (position == 0) outRect.top = SizeUtils.dp2px(14f)
                outRect.left = KtTools.dp2px(this@IMMessageListActivity, 15f).toInt()
                outRect.right = KtTools.dp2px(this@IMMessageListActivity, 15f).toInt()
                outRect.bottom = KtTools.dp2px(this@IMMessageListActivity, 10f).toInt()
            }
        })
        mMessageListView.adapter = mMessageListAdapter
        // A loading view shows until a load path replaces it with the empty-message layout or adds
        // data.
        mMessageListAdapter.setEmptyView(R.layout.layout_loading)
        // Routing uses the screen-level messageType rather than the clicked item's class, because
        // a screen shows only one conversation's kind of rows.
        mMessageListAdapter.singleClick { _, position ->
            val imMsgType: IMMsgType = mMessageListAdapter.data[position]
            when (messageType) {
                "100" -> { //系統消息

                }
                "101" -> { // 交付
                    // For code "101", parseConversationInfo builds only IMDeliveryMsg rows, so
                    // this cast matches those items; from_type 1 is passed on unchanged to
                    // OrderInfoActivity.
                    val bean = imMsgType as IMDeliveryMsg
                    val intent = Intent(this, OrderInfoActivity::class.java)
                        .putExtra("order_id", bean.refId)
                        .putExtra("from_type", 1)
                    startActivity(intent)
                }
                "102" -> { // 点赞
                    val bean = imMsgType as IMShareVideoMsg
                    val intent = Intent(this, PlayVideoActivity::class.java)
                        .putExtra("video_id", bean.vodId)
                    startActivity(intent)
                }
                "103" -> { // 评论
                    val bean = imMsgType as IMCommentMsg
                    val intent = Intent(this, PlayVideoActivity::class.java)
                        .putExtra("video_id", bean.vodId)
                    startActivity(intent)
                }
                "104" -> { // 分享
                    val bean = imMsgType as IMShareVideoMsg
                    val intent = Intent(this, PlayVideoActivity::class.java)
                        .putExtra("video_id", bean.vodId)
                    startActivity(intent)
                }
                "105" -> { // 关注
                    // The user ID may be null when the row's user field was not set; putExtra then
                    // stores a null string.
                    val bean = imMsgType as IMFollowMsg
                    val intent = Intent(
                        this,
                        UserHomeActivity::class.java
                    ).putExtra("user_id", bean.user?.userId)
                    startActivity(intent)
                }
            }
        }

        // Child clicks are told apart by view ID, and both checks run for every child click.
        mMessageListAdapter.singleChildViewClick { view, position ->
            if (view.id == R.id.content13) {
                // IMVideoSystemMsg rows come only from conversation "100" with payload type 301 or
                // 302; their refId is sent as "vodId" to VideoAppealActivity.
                val bean = mMessageListAdapter.data[position] as IMVideoSystemMsg
                val intent = Intent(this, VideoAppealActivity::class.java)
                    .putExtra("vodId", bean.refId)
                startActivity(intent)
            }
            if (view.id == R.id.ivCommentUserIcon) {
                val bean = mMessageListAdapter.data[position]
                // The type check skips the avatar click for any row that is not a comment message.
                if (bean is IMCommentMsg) {
                    UserHomeActivity.startFromMessageList(bean.user?.userId, this@IMMessageListActivity)
                }
            }
        }

        // Loading needs an active IM login; if the login is already active, no new login is made.
        if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            loadSingleConversation(messageType)
        } else {
            AppApplication.appContext.loginIM(onSuccess = {
                loadSingleConversation(messageType)
            }, onFail = {
                if(intent.getBooleanExtra("from_notification",false)){
                    // A failed login on a notification-opened screen leaves no screen beneath it,
                    // so MainActivity is started in a new task before this one closes.
                    startActivity(Intent(this,MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                finish()
            })
        }

    }

    /**
     * Loading happens in two steps: getConversation must succeed before the history request is
     * sent. The conversation object is only logged. Any failure at either step swaps the loading
     * view for the empty-message layout.
     */
    fun loadSingleConversation(conversationId: String) {
        V2TIMManager.getConversationManager().getConversation(
            conversationId,
            object : V2TIMValueCallback<V2TIMConversation> {
                override fun onSuccess(v2TIMConversation: V2TIMConversation) {
                    Logger.d("onSuccess,V2TIMConversation===>$v2TIMConversation")
                    // Fetches the newest 100 C2C messages (no paging anchor: the first page).
                    V2TIMManager.getMessageManager().getC2CHistoryMessageList(
                        conversationId,
                        100,
                        null,
                        object : V2TIMValueCallback<List<V2TIMMessage>> {
                            override fun onError(code: Int, desc: String) {
                                Logger.d("onError==========>code: $code,desc: $desc")
                                mMessageListAdapter.setEmptyView(R.layout.layout_empty_message)
                            }

                            // A null list gives a null iterator, so the loop is skipped and the
                            // empty view shows. Example: 3 messages, where one has no custom
                            // element and one is a share with 2 users, give 2 rows.
                            override fun onSuccess(p0: List<V2TIMMessage>?) {
                                val list = arrayListOf<IMMsgType>()
                                val iterator = p0?.iterator()
                                while (iterator?.hasNext() == true) {
                                    // Null entries are skipped, so the parser below never receives
                                    // a null message.
                                    val next = iterator.next() ?: continue
                                    parseConversationInfo(conversationId, next, list)
                                }
                                if (list.isEmpty()) {
                                    mMessageListAdapter.setEmptyView(R.layout.layout_empty_message)
                                } else {
                                    // addData appends once after parsing, so rows keep the order
                                    // the SDK returned.
                                    mMessageListAdapter.addData(list)
                                }
                            }

                        }
                    )
                }

                override fun onError(code: Int, desc: String) {
                    Logger.d("onError==========>code: $code,desc: $desc")
                    mMessageListAdapter.setEmptyView(R.layout.layout_empty_message)
                }
            }
        )
    }


    /**
     * Appends zero or more rows to list for one message. Messages without a custom payload or
     * without a "data" object add nothing and return before the read receipt. The same messageType
     * string selects the bean class and is the user ID that gets marked as read.
     */
    fun parseConversationInfo(
        messageType: String,
        message: V2TIMMessage?,
        list: MutableList<IMMsgType>
    ) {
        if (message == null) return
        var customElem = message.customElem
        // The custom payload may be attached after a text element
        if (customElem == null) {
            // When the message is a text element, its chained next element is checked for a custom
            // payload; any other type there is ignored.
            customElem = message.textElem?.nextElem as? V2TIMCustomElem
        }
        customElem ?: return

        // The payload bytes are decoded with the platform default charset before JSON parsing.
        val messageContent = String(customElem.data)
        val messages = JSONObject(messageContent)
        var jSONObject: JSONObject? = null
        try {
            jSONObject = messages.getJSONObject("data")
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // A missing or non-integer "type" falls back to 0, which sends a "100" message down the
        // IMSystemMsg branch.
        var type = try {
            messages.getInt("type")
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }

        when (messageType) {
            "100" -> {
                // Types 301 and 302 become IMVideoSystemMsg rows. The bean keeps the type so the
                // adapter can tell the two apart; the JSON "data" alone does not carry it.
                if (type == 301 || type == 302) {
                    val msg = Gson().fromJson(jSONObject.toString(), IMVideoSystemMsg::class.java)
                    msg.type = type
                    list.add(msg)
                } else {
                    val msg = Gson().fromJson(jSONObject.toString(), IMSystemMsg::class.java)
                    list.add(msg)
                }
            }
            "101" -> {
                val msg = Gson().fromJson(jSONObject.toString(), IMDeliveryMsg::class.java)
                list.add(msg)
            }
            "102" -> {
                // The wrapper parse is only used for its users list. Each user yields its own row,
                // parsed again from the same "data" with user replaced. Example: 3 users give 3
                // rows that differ only in user, and a null list gives none.
                val msgW: IMShareMsgWrapper =
                    Gson().fromJson(jSONObject.toString(), IMShareMsgWrapper::class.java)
                msgW.users?.forEach {
                    val msg = Gson().fromJson(jSONObject.toString(), IMPraiseMsg::class.java)
                    msg.user = it
                    list.add(msg)
                }
            }
            "103" -> {
                val msgW: IMCommentMsgWrapper =
                    Gson().fromJson(jSONObject.toString(), IMCommentMsgWrapper::class.java)
                msgW.users?.forEach {
                    val msg = Gson().fromJson(jSONObject.toString(), IMCommentMsg::class.java)
                    msg.user = it
                    list.add(msg)
                }
            }
            "104" -> {
                val msgW: IMShareMsgWrapper =
                    Gson().fromJson(jSONObject.toString(), IMShareMsgWrapper::class.java)
                msgW.users?.forEach {
                    val msg = Gson().fromJson(jSONObject.toString(), IMShareVideoMsg::class.java)
                    msg.user = it
                    list.add(msg)
                }
            }
            "105" -> {
                val msgW: IMFollowMsgWrapper =
                    Gson().fromJson(jSONObject.toString(), IMFollowMsgWrapper::class.java)
                msgW.users?.forEach {
                    val msg = Gson().fromJson(jSONObject.toString(), IMFollowMsg::class.java)
                    msg.user = it
                    list.add(msg)
                }
            }
        }
        // The read receipt is sent for each message that got past the payload checks, even when
        // the type code matched no branch and no row was added.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(messageType, object : V2TIMCallback {
            override fun onSuccess() {
                Logger.d("processHistoryMsgs setReadMessage success")
            }

            override fun onError(code: Int, desc: String) {
                Logger.d("processHistoryMsgs setReadMessage failed, code = $code, desc = $desc")
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Backing out of a screen opened from a notification restarts MainActivity so the app does
        // not close outright.
        if(intent.getBooleanExtra("from_notification",false)){
            startActivity(Intent(this,MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        finish()
    }

    /**
     * The toolbar's close path applies the same notification rule as the back button.
     */
    override fun finishCurrentActivity() {
        super.finishCurrentActivity()
        if(intent.getBooleanExtra("from_notification",false)){
            startActivity(Intent(this,MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        finish()
    }


    companion object

}
