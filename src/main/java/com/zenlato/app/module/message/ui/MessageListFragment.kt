/*
 * Shows one category of in-app messages in a list, chosen by an integer type read from the
 * fragment arguments when the fragment is created. Once the view exists, it sets up a spaced
 * RecyclerView with a MessageListAdapter. It then fills the adapter either with one fixed system
 * entry or by observing a pushDao query for delivery, comment, praise or share pushes. Each
 * emission is mapped into display rows that replace the adapter contents. For the social types,
 * rows not yet marked seen are flagged and written back on the IO dispatcher.
 */
package com.zenlato.app.module.message.ui

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.message.PushDelivery
import com.zenlato.app.base.bean.message.PushVideoComment
import com.zenlato.app.base.bean.message.PushVideoCommentWithUser
import com.zenlato.app.base.bean.message.PushVideoPraise
import com.zenlato.app.base.bean.message.PushVideoPraiseWithUser
import com.zenlato.app.base.bean.message.PushVideoShare
import com.zenlato.app.base.bean.message.PushVideoShareWithUser
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.module.message.data.CommentMessageInfo
import com.zenlato.app.module.message.data.DeliveryMessageInfo
import com.zenlato.app.module.message.data.PraiseMessageInfo
import com.zenlato.app.module.message.data.ShareVideoMessageInfo
import com.zenlato.app.module.message.data.SystemMessageInfo
import com.zenlato.app.module.message.ui.adapter.MessageListAdapter
import com.zenlato.app.module.order.ui.activity.OrderDeliveryInfoActivity
import com.prinoza.hhw.android.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageListFragment : AbstractFragment() {

    companion object {

        /**
         * The bundle becomes the fragment arguments, which Android keeps across recreation;
         * onCreate reads its "message_type" int from them.
         */
        fun newInstance(bundle: Bundle): MessageListFragment {
            return MessageListFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messageListView: RecyclerView
    /**
     * Selects the source that fills the list: 1 system, 500 delivery, 201 comment, 202 praise, 203
     * share. Any other value adds nothing, so only the empty view shows.
     */
    var messageType: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 when there are no arguments or the key is absent.
        messageType = arguments?.getInt("message_type", 1) ?: 1
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_message_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        messageListView = view.findViewById(R.id.messageListView)

        val messageListAdapter = MessageListAdapter()
        // Pads every row 15dp left and right and 10dp below, and gives only adapter position 0 an
        // extra 14dp above. The list starts with a gap without doubling the space between rows. At
        // density 3.0 that is 45px sides, 30px bottom and 42px top.
        messageListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = SizeUtils.dp2px(14f)
                }
                outRect.left = KtTools.dp2px(requireContext(), 15f).toInt()
                outRect.right = KtTools.dp2px(requireContext(), 15f).toInt()
                outRect.bottom = KtTools.dp2px(requireContext(), 10f).toInt()
            }
        })

        // Only rows with msgType 500 react to a tap, passing the row's orderId with from_type 1;
        // taps on other types are ignored.
        messageListAdapter.singleClick { _, position ->
            val messageListInfo = messageListAdapter.data[position]
            // type 500 is a delivery message
            if (messageListInfo.msgType == 500) {
                run {
                    // The cast holds only while msgType 500 is produced solely by
                    // DeliveryMessageInfo; any other class with that type would throw here.
                    val realMessageListInfo = messageListInfo as DeliveryMessageInfo
                    startActivity(
                            Intent(requireContext(), OrderDeliveryInfoActivity::class.java)
                                    .putExtra("order_id", realMessageListInfo.orderId)
                                    .putExtra("from_type", 1)
                    )
                }
            }
        }
        messageListView.adapter = messageListAdapter
        // The empty layout shows whenever the adapter holds no rows, which covers unhandled types
        // as well as empty query results.
        messageListAdapter.setEmptyView(R.layout.layout_empty_message)


        if (messageType == 1) {
            // A single fixed entry, with no query or observer behind it.
            messageListAdapter.addData(SystemMessageInfo())
        } else if (messageType == 500) {
            // The query is observed only once the fragment first reaches the resumed state.
            // Observing with viewLifecycleOwner detaches the observer when the view is destroyed.
            lifecycleScope.launchWhenResumed {
                val socialDao = AppApplication.roomClient.pushDao
                socialDao.queryDelivery().observe(viewLifecycleOwner) { list: List<PushDelivery> ->
                    val infoList = arrayListOf<DeliveryMessageInfo>()
                    // Each emission carries the full result set, so it replaces the rows shown,
                    // as in the other lists.
                    list.forEach {
                        // refId is converted to Long and becomes the orderId that the click
                        // handler sends to the delivery screen.
                        val messageInfo = DeliveryMessageInfo(
                                it.refId.toLong(),
                                it.title,
                                it.content,
                                it.img
                        )
                        infoList.add(messageInfo)
                    }
                    // An empty result leaves the adapter with no rows, so the empty view appears.
                    messageListAdapter.setList(infoList)
                }
            }
        } else if (messageType == 201) {
            lifecycleScope.launchWhenResumed {
                val socialDao = AppApplication.roomClient.pushDao
                socialDao.queryVideoCommentWithUserList().observe(viewLifecycleOwner) { list: List<PushVideoCommentWithUser> ->
                    val messageList = arrayListOf<CommentMessageInfo>()
                    // Collects the rows still unseen in this emission so they can be written back
                    // in one call after the list is shown.
                    val needUpdatePushList = arrayListOf<PushVideoComment>()
                    // The observer fires on every change to the queried tables, so the new rows
                    // replace the old ones; appending would duplicate them on each refresh.
                    list.forEach {
                        val selfPush = it.comment
                        if (!selfPush.see) {
                            needUpdatePushList.add(selfPush)
                            // The object is marked before the write. If the write produces a new
                            // emission, these rows come back seen, the update list stays empty and
                            // no further write follows.
                            selfPush.see = true
                        }
                        // Makes one display row per user attached to the push. A comment with
                        // three users gives three rows; one with no users gives none but is still
                        // marked seen.
                        it.userList.forEach { user ->
                            messageList.add(CommentMessageInfo(user.nickname, user.userImg, selfPush.content, selfPush.createTime, selfPush.vodImg))
                        }
                    }
                    messageListAdapter.setList(messageList)
                    if (needUpdatePushList.isNotEmpty()) {
                        // The write runs off the main thread, and any exception is printed and
                        // dropped rather than crashing. A failed write leaves the stored rows
                        // unseen, so if the query emits them again they are collected again.
                        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
                            socialDao.updateVideoComment(needUpdatePushList)
                        }
                    }
                }
            }
        } else if (messageType == 202) {
            // Same flow as the comment list, using praise pushes and PraiseMessageInfo rows, which
            // carry no content text.
            lifecycleScope.launchWhenResumed {
                val socialDao = AppApplication.roomClient.pushDao
                socialDao.queryVideoPraiseWithUserListAsync().observe(viewLifecycleOwner) { list: List<PushVideoPraiseWithUser> ->
                    val messageList = arrayListOf<PraiseMessageInfo>()
                    val needUpdatePushList = arrayListOf<PushVideoPraise>()
                    list.forEach {
                        val selfPush = it.praise
                        if (!selfPush.see) {
                            needUpdatePushList.add(selfPush)
                            selfPush.see = true
                        }
                        it.userList.forEach { user ->
                            messageList.add(PraiseMessageInfo(user.nickname, user.userImg, selfPush.createTime, selfPush.vodImg))
                        }
                    }
                    messageListAdapter.setList(messageList)
                    if (needUpdatePushList.isNotEmpty()) {
                        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
                            // The seen-marked praise rows are handed to insertVideoPraise rather
                            // than an update call.
                            socialDao.insertVideoPraise(needUpdatePushList)
                        }
                    }
                }
            }
        } else if (messageType == 203) {
            // Same flow again for shares, producing ShareVideoMessageInfo rows.
            lifecycleScope.launchWhenResumed {
                val socialDao = AppApplication.roomClient.pushDao
                socialDao.queryVideoShareWithUserListAsync().observe(viewLifecycleOwner) { list: List<PushVideoShareWithUser> ->
                    val messageList = arrayListOf<ShareVideoMessageInfo>()
                    val needUpdatePushList = arrayListOf<PushVideoShare>()
                    list.forEach {
                        val selfPush = it.share
                        if (!selfPush.see) {
                            needUpdatePushList.add(selfPush)
                            selfPush.see = true
                        }
                        it.userList.forEach { user ->
                            messageList.add(ShareVideoMessageInfo(user.nickname, user.userImg, selfPush.createTime, selfPush.vodImg))
                        }
                    }
                    messageListAdapter.setList(messageList)
                    if (needUpdatePushList.isNotEmpty()) {
                        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
                            // The seen-marked share rows are handed to insertVideoShare, mirroring
                            // the praise branch.
                            socialDao.insertVideoShare(needUpdatePushList)
                        }
                    }
                }
            }
        }

    }

}
