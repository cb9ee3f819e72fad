/*
 * Shows one video passed in as a HomeVideoData argument and plays it with Tencent's TXVodPlayer,
 * with buttons to like it, follow the author, share it and open a paged comment sheet. The player
 * is built in onCreate and bound to the view in onViewCreated. It is started on every onResume and
 * paused on onPause, while phone calls and audio focus changes pause and resume it, and its events
 * arrive in onPlayEvent. Like and follow state lives in the app's Room database: the fragment
 * reads it to draw the icons, sends a change through VideoViewModel, and writes the new state back
 * only after the request succeeds. Follow changes are also posted to UserInfoLiveData.follow,
 * whose observers redraw the follow button, while the companion holds standalone versions of the
 * comment send and load steps that take their state as Ref boxes.
 */
package com.zenlato.app.module.media.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.bean.FollowUserId
import com.zenlato.app.base.bean.VideoId
import com.zenlato.app.base.bean.media.VideoComment
import com.zenlato.app.base.bean.media.VideoCommentResult
import com.zenlato.app.base.bean.media.VideoCommentWrapper
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.generateVideoCoverImagePath
import com.zenlato.app.base.ext.share
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.room.VideoDao
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.media.callback.OnLoadMoreVideoCommentCallback
import com.zenlato.app.module.media.ui.adapter.VideoCommentAdapter
import com.zenlato.app.module.media.view.SimplePlayerControlView
import com.zenlato.app.module.media.view.TCInputTextMsgDialog
import com.zenlato.app.module.media.viewmodel.VideoViewModel
import com.zenlato.app.module.mine.ui.UserHomeActivity
import com.zenlato.app.ui.MainActivity
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil
import com.tencent.qcloud.ugckit.module.record.AudioFocusManager
import com.tencent.qcloud.ugckit.utils.TelephonyUtil
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXPlayerAuthBuilder
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref
import java.util.Date

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment registers itself as its player's listener in onCreate, so onPlayEvent and
 * onNetStatus receive only this fragment's player events.
 */
class PlayVideoFragment : AbstractFragment(), ITXVodPlayListener {
    /**
     * Set from the "video" argument in onCreate, before any view code reads it. likeCount and
     * shareCount are changed in place on this object, so whoever holds the same instance sees the
     * new counts.
     */
    internal lateinit var mVideoData: HomeVideoData
    /**
     * Created in onCreate and set to null in onDestroy. Every call goes through ?., so player
     * calls after onDestroy do nothing.
     */
    private var mTXVodPlayer: TXVodPlayer? = null

    private lateinit var ivLiving: AppCompatImageView
    private lateinit var txCloudVideoView: TXCloudVideoView
    private lateinit var controlView: SimplePlayerControlView

    internal lateinit var tvVideoLike: TextView
    internal lateinit var tvVideoComment: TextView
    private lateinit var tvVideoShare: TextView

    private lateinit var ivVideoAuthorAvatar: QMUIRadiusImageView
    private lateinit var tvVideoAuthorName: AppCompatTextView
    private lateinit var tvVideoPublishDate: AppCompatTextView
    private lateinit var tvVideoDescription: AppCompatTextView

    private lateinit var ivVideoCover: AppCompatImageView
    /**
     * Its tag holds the follow state written by updateFollowStatus: 0 means not followed and the
     * button is shown, and 1 means followed. The click handler passes the tag to followUser.
     */
    internal lateinit var ivFollowUser: AppCompatImageView

    private var isVideoPause = true
    /**
     * Snapshot of the last reported progress, taken in onPause and sought back to in onStop.
     */
    private var mPauseProgress = 0
    /**
     * Updated by each PLAY_EVT_PLAY_PROGRESS event and reset to 0 in onDestroyView.
     */
    private var mVideoPlayProgress = 0

    private var mInputTextMsgDialog: TCInputTextMsgDialog? = null

    val videoViewModel: VideoViewModel by viewModels()

    /**
     * Drops updates unless the host context is MainActivity. It is registered against
     * viewLifecycleOwner, so it is removed when the view is destroyed.
     */
    private val mFollowObserver: Observer<List<FollowUserId>> = Observer<List<FollowUserId>> { data ->
        if (mContext !is MainActivity) {
            return@Observer
        }
        updateFollowStatus(data)
    }

    /**
     * True whenever the fragment is not resumed, including before the first onResume. The progress
     * branch of onPlayEvent reads it to pause playback that keeps going, for example through
     * autoplay, while the fragment is paused.
     */
    private var isPause = true

    /**
     * Marks the author as followed when any entry's userId matches mVideoData.userId. For a list
     * with ids [5, 9] and author 9, the tag becomes 1 and the button hides. For an empty list, the
     * tag becomes 0 and the button shows. The method is synchronized on the fragment because both
     * the database load and the LiveData observers call it.
     */
    @Synchronized
    internal fun updateFollowStatus(data: List<FollowUserId>) {
        val userId = data.firstOrNull { it.userId == mVideoData.userId }
        if (userId == null) {
            ivFollowUser.visibility = View.VISIBLE
            ivFollowUser.tag = 0
        } else {
            ivFollowUser.tag = 1
            ivFollowUser.visibility = View.GONE
        }
    }

    /**
     * requireArguments throws if the fragment has no arguments, and the cast throws if "video" is
     * not a HomeVideoData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val v = requireArguments().getSerializable("video")
        mVideoData = v as HomeVideoData
        // 创建点播对象
        mTXVodPlayer = TXVodPlayer(requireContext())

        val mPlayConfig = TXVodPlayConfig()
        // The player retries a failed connection up to 5 times, spaced by the configured interval.
        mPlayConfig.connectRetryCount = 5
        mPlayConfig.connectRetryInterval = 3000
        mTXVodPlayer?.let {
            it.config = mPlayConfig
            it.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
            // With autoplay on, the startPlay in onResume begins playback as soon as the video is
            // prepared. Registering this fragment as the listener routes events to onPlayEvent.
            it.setAutoPlay(true)
            it.setVodListener(this)
        }
        // Started here and stopped in onDestroyView. The callbacks that react to call states are
        // set in onActivityCreated.
        TelephonyUtil.getInstance().initPhoneListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_video_item, container, false)
    }

    /**
     * Every lateinit view must be bound before inflateUI and the click handlers run, because they
     * all touch these fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivLiving = view.findViewById(R.id.ivLiving)

        txCloudVideoView = view.findViewById(R.id.txCloudVideoView)
        controlView = view.findViewById(R.id.controlView)

        tvVideoLike = view.findViewById(R.id.tvVideoLike)
        tvVideoComment = view.findViewById(R.id.tvVideoComment)
        tvVideoShare = view.findViewById(R.id.tvVideoShare)

        ivVideoAuthorAvatar = view.findViewById(R.id.ivVideoAuthorAvatar)
        tvVideoAuthorName = view.findViewById(R.id.tvVideoAuthorName)
        tvVideoPublishDate = view.findViewById(R.id.tvVideoPublishDate)
        tvVideoDescription = view.findViewById(R.id.tvVideoDescription)

        ivVideoCover = view.findViewById(R.id.ivVideoCover)

        // The layout for a lost video is always hidden in this fragment.
        view.findViewById<RelativeLayout>(R.id.ivVideoLostLayout).visibility = View.GONE
        ivFollowUser = view.findViewById(R.id.ivFollowUser)

        // Attaches the player to the freshly inflated video surface. This runs on each view
        // creation because onDestroyView destroys the old surface while the player object lives
        // on.
        mTXVodPlayer?.setPlayerView(txCloudVideoView)

        inflateUI(mVideoData)
        // Liking requires a logged-in user; checkLogin runs the block only then.
        tvVideoLike.singleClick {
            requireContext().checkLogin {
                likeOrUnlike()
            }
        }
        // This observer stays registered for the view's lifetime. updateFollow may add a second
        // observer to the same LiveData.
        UserInfoLiveData.follow.observe(viewLifecycleOwner, mFollowObserver)
        ivFollowUser.singleClick {
            requireContext().checkLogin {
                // The tag is set only by updateFollowStatus. If it has not run yet the tag is null
                // and the tap is ignored.
                (ivFollowUser.tag as? Int)?.let { followUser(it) }
            }
        }
        // Compares the stored "user_id" (0 when unset) with the author id, so tapping your own
        // avatar does nothing.
        ivVideoAuthorAvatar.singleClick {
            // 点击自己的头像不跳转主页
            if (defaultMMKV?.getLong("user_id", 0L) == mVideoData.userId) {
                return@singleClick
            }
            UserHomeActivity.startFromVideoPlay(mVideoData.userId, requireContext())
        }

        tvVideoShare.singleClick {
            requireContext().checkLogin {
                shareVideo()
            }
        }

        // Opening the comment sheet needs no login. Only opening the input dialog inside the sheet
        // checks login.
        tvVideoComment.singleClick {
            showComment()
        }

        // A single tap on the control view pauses or resumes the player directly, bypassing
        // isPause.
        controlView.setOnSingleTabCallback(object : SimplePlayerControlView.OnSingleTabCallback {
            override fun pause() {
                mTXVodPlayer?.pause()
            }

            override fun resume() {
                mTXVodPlayer?.resume()
            }

        })
    }

    /**
     * Call states drive playback: ringing or an active call pauses it, and idle resumes it. For
     * audio focus, a value of 0 pauses the player and any other value resumes it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        TelephonyUtil.getInstance().setOnTelephoneListener(object : TelephonyUtil.OnTelephoneListener {
            override fun onRinging() {
                mTXVodPlayer?.pause()
            }

            override fun onOffhook() {
                mTXVodPlayer?.pause()
            }

            override fun onIdle() {
                mTXVodPlayer?.resume()
            }
        })

        AudioFocusManager.getInstance().setAudioFocusListener {
            if (it == 0) {
                mTXVodPlayer?.pause()
            } else {
                mTXVodPlayer?.resume()
            }
        }
    }

    /**
     * Only a RESULT_OK for request code 103, the one shareVideo uses, counts as a share. For
     * example, a count of 4 becomes 5 and is shown at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 103) {
            mVideoData.shareCount += 1
            tvVideoShare.text = mVideoData.shareCount.toString()
        }
    }

    /**
     * startPlay runs on every resume, not only the first, with storeId as the file id. Audio focus
     * is requested after playback is started.
     */
    override fun onResume() {
        super.onResume()
        isPause = false
        controlView.setPauseViewVisibility(false)
        val param = TXPlayerAuthBuilder()
        param.fileId = mVideoData.storeId
        // 点播应用 appId
        param.appId = 0

        mTXVodPlayer?.startPlay(param)
        mTXVodPlayer?.resume()
        AudioFocusManager.getInstance().requestAudioFocus()
    }

    /**
     * Progress is copied before seek(0) because later progress events would overwrite
     * mVideoPlayProgress with the rewound position. Focus is abandoned first, matching the request
     * in onResume.
     */
    override fun onPause() {
        super.onPause()
        AudioFocusManager.getInstance().abandonAudioFocus()
        isPause = true
        mTXVodPlayer?.pause() // 暂停播放
        mPauseProgress = mVideoPlayProgress
        mTXVodPlayer?.seek(0)
        isVideoPause = true
    }

    /**
     * Seeks back to the position saved in onPause.
     */
    override fun onStop() {
        super.onStop()
        isVideoPause = false
        mTXVodPlayer?.seek(mPauseProgress)
    }

    /**
     * Tears down the video surface and stops playback, but keeps the player object, so a recreated
     * view is bound to the same player in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        TelephonyUtil.getInstance().uninitPhoneListener()
        txCloudVideoView.onDestroy()
        mTXVodPlayer?.stopPlay(true)
        isVideoPause = true
        mVideoPlayProgress = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        mTXVodPlayer = null
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Dispatches player events by code. Codes not listed here are ignored.
     */
    override fun onPlayEvent(player: TXVodPlayer?, event: Int, param: Bundle?) {
        when (event) {
            TXLiveConstants.PLAY_ERR_NET_DISCONNECT -> {
                // 网络断开，播放失败
                showToast("网络开小差了，请检查网络连接")

            }
            // 收到首帧，隐藏封面
            TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME -> ivVideoCover.visibility = View.GONE

            // Resumes once the video is prepared, so playback starts even if the player held back
            // after startPlay.
            TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED -> { //2013 视频准备完成
                mTXVodPlayer?.resume()
            }

            TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> { //2005 视频播放进度

                // A missing bundle or key yields 0.
                val progress = param?.getInt("EVT_PLAY_PROGRESS") ?: 0
                val duration = param?.getInt("EVT_PLAY_DURATION") ?: 0

                // When the fragment is not resumed, any playback still running is paused, which
                // stops autoplay from continuing in the background.
                if (isPause) {
                    if (mTXVodPlayer != null && mTXVodPlayer!!.isPlaying) {
                        mTXVodPlayer?.pause()
                    }
                }
                mVideoPlayProgress = progress
            }

            // Rewinds and resumes at the end, so the video loops.
            TXLiveConstants.PLAY_EVT_PLAY_END -> { //2006 视频播放结束
                mTXVodPlayer?.seek(0)
                mTXVodPlayer?.resume()
            }
        }
    }

    override fun onNetStatus(player: TXVodPlayer?, param: Bundle?) {

    }

    // 布局初始化
    private fun inflateUI(mVideoData: HomeVideoData) {
        // liveStatus 1 shows the live badge and gives the avatar a thicker colored border; any
        // other value gives a thin white border.
        ivLiving.visibility = if (mVideoData.liveStatus == 1) View.VISIBLE else View.GONE
        if (mVideoData.liveStatus == 1) {
            // Converts dp to pixels. At density 3.0, the 3 dp border becomes 9 px and the 1 dp
            // border becomes 3 px.
            ivVideoAuthorAvatar.setBorderWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics).toInt())
            ivVideoAuthorAvatar.borderColor = Color.parseColor("#FF7CFFE5")
        } else {
            ivVideoAuthorAvatar.setBorderWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics).toInt())
            ivVideoAuthorAvatar.borderColor = Color.parseColor("#FFFFFFFF")
        }
        tvVideoLike.text = mVideoData.likeCount.toString()
        tvVideoShare.text = mVideoData.shareCount.toString()
        tvVideoComment.text = mVideoData.commentCount.toString()
        tvVideoAuthorName.text = mVideoData.nickname.toString()
        tvVideoPublishDate.text = DateTimeUtil.getTimeFormatText(mVideoData.publictime)
        tvVideoDescription.text = mVideoData.title

        // The same drawable serves as placeholder while loading and as fallback on error.
        Glide.with(ivVideoAuthorAvatar).load(generateImgPath(mVideoData.userImg)).error(R.drawable.touxiang)
                .placeholder(R.drawable.touxiang).into(ivVideoAuthorAvatar)

        Glide.with(requireContext()).load(generateVideoCoverImagePath(mVideoData.img)).error(R.drawable.video_cover_placeholder)
                .placeholder(R.drawable.video_cover_placeholder).into(ivVideoCover)

        // 关注、点赞初始化
        updateFollow()
        // Both icon states are read from the local database, not from mVideoData.
        updateLike()
    }

    /**
     * Runs the Room query on IO in a scope not tied to the fragment's lifecycle. The empty handler
     * swallows failures, so on an error the icon keeps its layout default. The result is applied
     * on Main because it touches views.
     */
    internal fun updateLike() {
        val mVodId = mVideoData.vodId
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { coroutineContext, ex ->
        }) {
            val likeList = AppApplication.roomClient.videoDao.queryVodIdList()
            withContext(Dispatchers.Main) {
                updateLike(likeList.orEmpty().any { it.vodId == mVodId })
            }
        }
    }

    /**
     * Hides the follow button on your own video. Otherwise it shows the button, loads the stored
     * follow list once, and then follows live updates.
     */
    private fun updateFollow() {
        if (defaultMMKV?.getLong("user_id", 0L) == mVideoData.userId) {
            ivFollowUser.visibility = View.GONE
        } else {
            ivFollowUser.visibility = View.VISIBLE

            // Uses the fragment's lifecycleScope, so the query is cancelled when the fragment is
            // destroyed.
            lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { coroutineContext, ex ->
            }) {
                val list = AppApplication.roomClient.userDao.queryAllFollowUsers()
                withContext(Dispatchers.Main) {
                    updateFollowStatus(list)
                }
            }

            // Unlike mFollowObserver, this observer updates the button whatever the host activity
            // is.
            UserInfoLiveData.follow.observe(viewLifecycleOwner) { data ->
                updateFollowStatus(data)
            }
        }
    }

    /**
     * Decides the direction from the local database: likeOrUnLike is true when vodId is not stored
     * yet, so the request is a like. For example, an unstored id sends a like, the count goes from
     * 12 to 13, the active icon is shown and the id is inserted. Nothing changes locally if the
     * request fails.
     */
    internal fun likeOrUnlike() {
        val vId = mVideoData.vodId
        // Assigned inside the request block before the request is made, so it is set whenever the
        // success block runs.
        lateinit var videoDao: VideoDao
        var likeOrUnLike = false
        launchWithNullResult2({
            withContext(Dispatchers.IO) {
                videoDao = AppApplication.roomClient.videoDao
                likeOrUnLike = videoDao.queryVodIdList().orEmpty().none { it.vodId == vId }
            }
            videoViewModel.videoLikeAsync(vId, likeOrUnLike)
        }, {
            if (likeOrUnLike) {
                mVideoData.likeCount = mVideoData.likeCount + 1
            } else {
                mVideoData.likeCount = mVideoData.likeCount - 1
            }
            updateLike(likeOrUnLike)
            tvVideoLike.text = mVideoData.likeCount.toString()
            // The database is written only after the UI changes, keeping local state unchanged
            // when the request fails.
            withContext(Dispatchers.IO) {
                if (likeOrUnLike) videoDao.insertVideoId(VideoId(vId)) else videoDao.removeLikeVideoId(VideoId(vId))
            }
        }, {
        }, false)
    }

    /**
     * Draws the like icon above the text, active when newLike is true.
     */
    internal fun updateLike(newLike: Boolean) {
        if (!newLike) {
            val imgLikeDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.video_like)
            // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
            // minimum size first.
            imgLikeDrawable?.setBounds(0, 0, imgLikeDrawable.minimumWidth, imgLikeDrawable.minimumHeight)
            tvVideoLike.setCompoundDrawables(null, imgLikeDrawable, null, null)
        } else {
            val imgLikeDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.video_like_active)
            imgLikeDrawable?.setBounds(0, 0, imgLikeDrawable.minimumWidth, imgLikeDrawable.minimumHeight)
            tvVideoLike.setCompoundDrawables(null, imgLikeDrawable, null, null)
        }
    }

    /**
     * tag 0 sends a follow request and stores the author; any other tag sends an unfollow and
     * removes them.
     */
    internal fun followUser(tag: Int) {
        val mAuthorId = mVideoData.userId
        launchWithNullResult2({
            videoViewModel.followAsync(mAuthorId.toString(), tag == 0)
        }, {
            withContext(Dispatchers.IO) {
                val userDao = AppApplication.roomClient.userDao
                if (tag == 0) {
                    userDao.insertFollowUserId(FollowUserId(mAuthorId))
                } else {
                    userDao.removeFollowUser(FollowUserId(mAuthorId))
                }
                // Posting the fresh list from the IO thread triggers the follow observers, which
                // redraw the button through updateFollowStatus.
                UserInfoLiveData.follow.postValue(userDao.queryAllFollowUsers())
            }
        }, {
        }, false)
    }

    /**
     * 展示评论框
     */
    private fun showComment() {
        // All sheet state (page index, liked comment ids, comment count) is local to this call.
        // Reopening the sheet starts again from page 0 with no liked comments.
        val commentDialog = requireContext().showBottomDialog(R.layout.popup_home_video_comment)
        val likeCommentIdList = mutableListOf<Long>()
        var pageIndex = 0
        // 1.准备数据
        val mVodId = mVideoData.vodId
        val tvCommentNumber = commentDialog.findViewById<TextView>(R.id.tvCommentNumber)

        fun updateCommentNumberText(textView: TextView?, count: Int) {
            textView!!.text = "评论（${count}条）"
        }

        // A local copy, so sending comments changes neither mVideoData.commentCount nor
        // tvVideoComment.
        var commentCount = mVideoData.commentCount
        updateCommentNumberText(tvCommentNumber, commentCount)
        val commentAdapter = VideoCommentAdapter()
        // Requests the page at pageIndex. If the first load returned 10 comments, pageIndex is 1.
        // A next page of 4 comments raises it to 2 and ends loading. An empty page ends loading
        // without advancing.
        commentAdapter.loadMoreModule.setOnLoadMoreListener {
            loadVideoCommentList(mVodId, pageIndex, object : OnLoadMoreVideoCommentCallback {
                override fun onLoadSuccess(entity: VideoCommentWrapper?) {
                    val list = entity?.comments
                    val cl = entity?.likeCommentIds
                    if (list.isNullOrEmpty()) {
                        commentAdapter.loadMoreModule.loadMoreEnd(true)
                        return
                    }
                    pageIndex++
                    if (list.size < 10) {
                        commentAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        commentAdapter.loadMoreModule.loadMoreComplete()
                    }
                    // Passes the liked ids to the adapter before the new rows are added.
                    commentAdapter.setLikeCommentIdList(likeCommentIdList)
                    commentAdapter.addData(list)
                }

                override fun onFail(e: Throwable) {
                    commentAdapter.loadMoreModule.loadMoreEnd(false)
                }
            })
        }
        // 2.设置 RecyclerView
        val commentListView = commentDialog.findViewById<RecyclerView>(R.id.commentListView)
        val layoutManager = LinearLayoutManager(requireContext())
        commentListView!!.layoutManager = layoutManager
        commentListView.adapter = commentAdapter
        // With auto load off, the next page is requested only when the load-more item is
        // triggered.
        commentAdapter.loadMoreModule.isAutoLoadMore = false
        // Shows a loading view until the first page arrives or is found empty.
        commentAdapter.setEmptyView(R.layout.layout_loading)
        commentAdapter.singleChildViewClick { v, position ->
            when (v.id) {
                R.id.ivCommentLike -> {
                    val dataItem = commentAdapter.getItem(position)
                    val likeSet = likeCommentIdList
                    // Toggles the comment's id in the local liked list only; no request is sent.
                    // Tapping twice restores the original state.
                    likeSet.takeIf { !it.contains(dataItem.commentId) }?.let {
                        likeSet.add(dataItem.commentId)
                    } ?: run {
                        likeSet.remove(dataItem.commentId)
                    }
                    commentAdapter.notifyItemChanged(position)
                    commentAdapter.setLikeCommentIdList(likeCommentIdList)
                }
                R.id.ivReplyComment -> {
                    showInputMsgDialog()
                }
                else -> {
                }
            }
        }

        val etInputComment = commentDialog.findViewById<TextView>(R.id.etInputComment)

        // Reads the text from the sheet's input field. Empty text only shows a toast. On success,
        // it clears the field, inserts a locally built comment at the top, scrolls to it and
        // raises the header count by one.
        fun sendMsg() {
            val content = etInputComment!!.text.toString()
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShort("评论内容不能为空")
                return
            }
            launchWithNullResult2({
                videoViewModel.commentVideoAsync(mVodId, content)
            }, { result ->
                etInputComment.text = ""
                commentAdapter.addData(0, generateVideoCommentResult(content, result))
                commentListView.scrollToPosition(0)
                commentCount++
                updateCommentNumberText(tvCommentNumber, commentCount)
            }, {
            }, true)
        }

        // A new input dialog is created for each sheet and released when the sheet is dismissed.
        mInputTextMsgDialog = TCInputTextMsgDialog(requireContext())
        mInputTextMsgDialog?.setInputHint("留下你的评论吧~")
        mInputTextMsgDialog?.setmOnTextSendListener { msg, _ ->
            // sendMsg reads the sheet's field, so the dialog text is copied there first.
            etInputComment?.text = msg
            sendMsg()
        }

        // Opening the input dialog requires login; the send button below calls sendMsg without a
        // login check.
        etInputComment!!.singleClick {
            requireContext().checkLogin {
                showInputMsgDialog()
            }
        }

        val tvSendComment = commentDialog.findViewById<View>(R.id.tvSendComment)!!
        tvSendComment.singleClick {
            sendMsg()
        }
        // Closing the sheet also closes and releases the input dialog, so showInputMsgDialog must
        // not run after this.
        commentDialog.setOnDismissListener {
            mInputTextMsgDialog?.dismiss()
            mInputTextMsgDialog = null
        }

        // Loads the first page. Unlike the load-more listener, it neither checks the size of 10
        // nor marks loading complete. When the page is empty, the loading view is removed and
        // loading ends.
        fun load() {
            loadVideoCommentList(mVodId, pageIndex, object : OnLoadMoreVideoCommentCallback {
                override fun onLoadSuccess(entity: VideoCommentWrapper?) {
                    val list = entity?.comments
                    if (list.isNullOrEmpty()) {
                        commentAdapter.removeEmptyView()
                        commentAdapter.loadMoreModule.loadMoreEnd(true)
                        return
                    }
                    pageIndex++
                    commentAdapter.addData(list)
                }

                override fun onFail(e: Throwable) {
                    commentAdapter.loadMoreModule.loadMoreEnd(false)

                }
            })
        }

        // The first page is requested before the sheet is shown.
        load()
        commentDialog.show()
    }

    /**
     * Must run only while a comment sheet is open: mInputTextMsgDialog is null otherwise, and the
     * !! on its window throws.
     */
    internal fun showInputMsgDialog() {
        val wManager = requireActivity().windowManager
        val outMetrics = wManager.defaultDisplay
        val params = mInputTextMsgDialog?.window?.attributes
        // Stretches the dialog to the full width of the display.
        params?.width = outMetrics.width
        mInputTextMsgDialog?.window!!.attributes = params
        mInputTextMsgDialog?.setCancelable(true)
        // Asks for the soft keyboard to be visible when the dialog appears.
        mInputTextMsgDialog?.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        mInputTextMsgDialog?.show()
    }

    /**
     * Builds the row shown for a comment the user just sent. It uses the id from the server reply,
     * or -1 when the reply is null, and stamps the current local time.
     */
    internal fun generateVideoCommentResult(videoCommentText: String, reply: VideoCommentResult?): VideoComment {
        val videoCommentId = reply?.idVal ?: -1L
        // Produces text such as 2020-01-31 14:05:09 in the device's default locale and time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val currentTimeMillis = System.currentTimeMillis()
        val format = dateFormat.format(Date(currentTimeMillis))
        // The author fields come from the stored "nickname", "user_id" and "avatar", defaulting to
        // "", 0 and "". The Long user id is truncated to Int.
        return VideoComment(videoCommentId, format, null, 0, defaultMMKV?.getString("nickname", "")
                ?: "", videoCommentText, defaultMMKV?.getLong("user_id", 0L)?.toInt()
                ?: 0, defaultMMKV?.getString("avatar", "")
                ?: "")
    }

    /**
     * Runs the paged request for one video and forwards success or failure to the callback.
     * Callers own the page index.
     */
    private fun loadVideoCommentList(mVodId: Long, pageIndex: Int, callback: OnLoadMoreVideoCommentCallback) {
        launchWithNonResult1({
            videoViewModel.videoCommentListAsync(mVodId, pageIndex)
        }, {
            callback.onLoadSuccess(it)
        }, {
            callback.onFail(it)
        }, false)
    }

    /**
     * Shares the current video; 103 is both the share type and the request code that
     * onActivityResult counts.
     */
    internal fun shareVideo() {
        share(mVideoData.vodId, 103)
    }

    companion object {

        /**
         * Does the same checks as the local sendMsg in showComment, but takes its views and
         * counter as parameters. commentCount is passed as a Ref.IntRef so that changes made in
         * onCommentSent are visible to the caller. Empty text shows a toast and sends nothing.
         */
        fun showCommentSendMsg(
            etInputComment: TextView,
            fragment: PlayVideoFragment,
            vodId: Long,
            videoCommentAdapter: VideoCommentAdapter,
            videoCommentListView: RecyclerView,
            commentCount: Ref.IntRef,
            tvCommentNumber: TextView
        ) {
            val comment = etInputComment.text.toString()
            if (TextUtils.isEmpty(comment)) {
                ToastUtils.showShort("评论内容不能为空")
                return
            }
            fragment.launchWithNonResult1({
                sendCommentRequest(fragment, vodId, comment)
            }, {
                onCommentSent(it, etInputComment, fragment, comment, videoCommentAdapter, videoCommentListView, commentCount, tvCommentNumber)
            }, SendCommentErrorHandler(), true)
        }

        /**
         * Requests the page at videoCommentPageIndex.element. The same Ref is handed to
         * VideoCommentLoadCallback, so the page index can be advanced there.
         */
        fun showCommentLoad(
            fragment: PlayVideoFragment,
            vodId: Long,
            videoCommentPageIndex: Ref.IntRef,
            likeCommentIdList: MutableList<Long>,
            videoCommentAdapter: VideoCommentAdapter
        ) {
            fragment.loadVideoCommentList(
                vodId,
                videoCommentPageIndex.element,
                VideoCommentLoadCallback(likeCommentIdList, videoCommentAdapter, videoCommentPageIndex, fragment, vodId)
            )
        }

        /**
         * Uses the same header format as the local helper in showComment.
         */
        fun showCommentUpdateCommentNumberText(tvCommentNumber: TextView, count: Int) {
            tvCommentNumber.text = "评论（${count}条）"
        }

        /**
         * Loads the page at max and appends it; comments already added locally (tmpComment) are
         * not added a second time. max advances only when a page has comments.
         */
        fun loadMoreComments(
            fragment: PlayVideoFragment,
            vodId: Long,
            max: Ref.IntRef,
            commentAdapter: VideoCommentAdapter,
            tmpComment: List<Any?>
        ) {
            fragment.loadVideoCommentList(vodId, max.element, object : OnLoadMoreVideoCommentCallback {
                override fun onLoadSuccess(videoCommentWrapper: VideoCommentWrapper?) {
                    val list = videoCommentWrapper?.comments
                    if (list.isNullOrEmpty()) {
                        commentAdapter.loadMoreModule.loadMoreEnd(true)
                        return
                    }
                    // The page counter advances before filtering, so a page made only of
                    // duplicates still moves on to the next page.
                    max.element++
                    val added = tmpComment.filterIsInstance<VideoComment>().map { it.commentId }
                    commentAdapter.addData(list.filter { it.commentId !in added })
                    // The end check uses the size of the unfiltered page, so a full page of 10
                    // with one duplicate still allows more loading.
                    if (list.size < 10) {
                        commentAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        commentAdapter.loadMoreModule.loadMoreComplete()
                    }
                }

                override fun onFail(throwable: Throwable) {
                    // Marks this load as failed, whereas the instance version in showComment ends
                    // loading on failure.
                    commentAdapter.loadMoreModule.loadMoreFail()
                }
            })
        }
    }
}
