/*
 * Plays one video in a swipeable feed with the Tencent VOD player and overlays the author, like,
 * share, follow and comment controls for it. onCreate builds and starts the player only when the
 * video's status is 1, with autoplay off, so the video only begins once the PREPARED event arrives
 * while the fragment is resumed. onViewCreated binds the views and attaches the player, and
 * onActivityCreated wires phone and audio-focus pausing before filling the UI through inflateUI.
 * mVideoData is shared by every handler and its like, share and comment counts are changed in
 * place as the user acts. The like and follow state is read from Room tables, while the comment
 * sheet keeps its own page index and liked-comment list for as long as it is open.
 */
package com.zenlato.app.module.media.ui.activity

import com.zenlato.app.base.entity.HomeVideoData
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.bean.FollowUserId
import com.zenlato.app.base.bean.VideoId
import com.zenlato.app.base.bean.media.VideoComment
import com.zenlato.app.base.bean.media.VideoCommentResult
import com.zenlato.app.base.bean.media.VideoCommentWrapper
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.generateVideoCoverImagePath
import com.zenlato.app.base.ext.share
import com.zenlato.app.base.ext.setDrawableStart
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.room.VideoDao
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.NumUtils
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

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Receives the player's callbacks through onPlayEvent and onNetStatus as the registered vod
 * listener.
 */
class VideoPlayFragment : AbstractFragment(), ITXVodPlayListener {

    /**
     * Built anew each time the comment sheet opens, and dismissed and nulled when that sheet is
     * dismissed.
     */
    private var mInputTextMsgDialog: TCInputTextMsgDialog? = null
    /**
     * At most one sheet is kept: showComment dismisses and replaces it, and releaseCommentDialog
     * dismisses and clears it.
     */
    private var mCommentDialog: BottomSheetDialog? = null
    /**
     * Deserialized from the "video" argument; its likeCount, shareCount and commentCount are
     * updated in place by the handlers.
     */
    internal lateinit var mVideoData: HomeVideoData
    private lateinit var txCloudVideoView: TXCloudVideoView
    private lateinit var ivVideoCover: AppCompatImageView
    private lateinit var controlView: SimplePlayerControlView
    private lateinit var ivLiving: AppCompatImageView
    private lateinit var tvVideoLike: TextView
    private lateinit var tvVideoShare: TextView
    private lateinit var tvVideoComment: TextView
    private lateinit var ivVideoLostLayout: RelativeLayout
    private lateinit var ivVideoAuthorAvatar: QMUIRadiusImageView
    private lateinit var tvVideoAuthorName: AppCompatTextView
    private lateinit var tvVideoPublishDate: AppCompatTextView
    private lateinit var tvVideoDescription: AppCompatTextView
    /**
     * The tag holds the follow state: 0 means not followed and 1 means followed, set by
     * updateFollowStatus and read at click time.
     */
    internal lateinit var ivFollowUser: AppCompatImageView
    internal val videoViewModel: VideoViewModel by viewModels()
    /**
     * Only created when status is 1, so it stays null for unplayable videos and is set back to
     * null in onDestroy.
     */
    private var mTXVodPlayer: TXVodPlayer? = null
    /**
     * Snapshot of mVideoPlayProgress taken in onPause and sought back to in onStop.
     */
    private var mPauseProgress: Int = 0
    private var isVideoPause: Boolean = true
    /**
     * True from onPause until the onResume coroutine runs; while it is set, progress events pause
     * the player again if it is still playing.
     */
    private var isPause = false
    /**
     * Last value reported by PLAY_EVT_PLAY_PROGRESS, or 0 when the event carries no bundle.
     */
    private var mVideoPlayProgress: Int = 0
    /**
     * Set by the PREPARED event and cleared in onDestroy; onResume only resumes once it is true.
     */
    private var isPrepared = false
    /**
     * A value of 2, which is also the default, hides the publish date in onViewCreated.
     */
    private var videoFrom: Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments are required: a missing bundle throws on the !! here, and "video" must
        // hold a serialized HomeVideoData.
        videoFrom = arguments?.getInt("video_from", 2)!!
        mVideoData = requireArguments().getSerializable("video") as HomeVideoData
        // Only status 1 gets a player; every other status shows the error layout set up in
        // onViewCreated.
        if (mVideoData.status == 1) {
            val config = TXVodPlayConfig()
            config.connectRetryCount = 5
            config.connectRetryInterval = 3000
            // The cache is used only if the txcache folder under the app cache already exists;
            // this code never creates it.
            val sdcardDir = File(mContext.cacheDir.absolutePath + "/txcache")
            if (sdcardDir.exists()) {
                config.cacheFolderPath = sdcardDir.path
                config.maxCacheItems = 20
            }
            mTXVodPlayer = TXVodPlayer(mContext)
            mTXVodPlayer!!.setConfig(config)
            // With autoplay off, startPlay only loads the video, and playback begins from the
            // PREPARED branch of onPlayEvent.
            mTXVodPlayer!!.isAutoPlay = false
            mTXVodPlayer!!.setRenderMode(1)
            mTXVodPlayer!!.setVodListener(this)
            // Playback is requested by file id through the auth builder, using the video's storeId
            // and the app id constant.
            val sign = TXPlayerAuthBuilder()
            sign.setFileId(mVideoData.storeId)
            sign.setAppId(TX_VOD_APP_ID)
            mTXVodPlayer!!.startPlay(sign)
        }
        // Initialized here and released in onDestroyView; the ringing, off-hook and idle callbacks
        // are attached in onActivityCreated.
        TelephonyUtil.getInstance().initPhoneListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.home_video_item, container, false)
    }

    /**
     * Runs on the main thread from updateFollow and from mFollowObserver; it locks on the fragment
     * instance.
     */
    @Synchronized
    internal fun updateFollowStatus(follows: List<FollowUserId>) {
        // The author counts as followed when any entry in the list has the same user id.
        val follow = follows.firstOrNull { it.userId == mVideoData.userId }
        if (follow == null) {
            ivFollowUser.visibility = View.VISIBLE
            ivFollowUser.tag = 0
        } else {
            ivFollowUser.tag = 1
            ivFollowUser.visibility = View.GONE
        }
    }

    /**
     * Uses the signed-in id stored in MMKV, with a default of 0. A null MMKV or a different id
     * loads the follow table, while the author's own video hides the button.
     */
    private fun updateFollow() {
        val userId = defaultMMKV?.decodeLong("user_id", 0L)
        //判断只有在别人作品中才显示
        if (userId == null || userId != mVideoData.userId) {
            ivFollowUser.visibility = View.VISIBLE

            // Reads the follow table on IO and applies it on Main; any error is dropped by the
            // empty handler and leaves the button visible.
            lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
                val followList = AppApplication.roomClient.userDao.queryAllFollowUsers()
                withContext(Dispatchers.Main) {
                    updateFollowStatus(followList.toList())
                }
            }
        } else {
            ivFollowUser.visibility = View.GONE
        }
    }

    /**
     * Marks the video as liked when its vodId is in the local liked-id table. A null list is
     * treated as empty, so the icon then shows as not liked.
     */
    private fun updateLike() {
        val vodId = mVideoData.vodId
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
            val likes = AppApplication.roomClient.videoDao.queryVodIdList()
            withContext(Dispatchers.Main) {
                val like = likes.orEmpty().any { it.vodId == vodId }
                updateLike(like)
            }
        }
    }

    /**
     * Binds every view before the player or the click handlers use them, so inflateUI in
     * onActivityCreated can rely on these lateinit fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivVideoLostLayout = view.findViewById(R.id.ivVideoLostLayout)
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
        val mPlayLayout = view.findViewById<ConstraintLayout>(R.id.mPlayLayout)
        val tvPlayError = view.findViewById<AppCompatTextView>(R.id.tvPlayError)
        ivFollowUser = view.findViewById(R.id.ivFollowUser)

        // Gives the player its render surface; this does nothing for non-playable videos because
        // the player is null.
        mTXVodPlayer?.setPlayerView(txCloudVideoView)

        if (videoFrom == 2) {
            tvVideoPublishDate.visibility = View.GONE
        } else {
            tvVideoPublishDate.visibility = View.VISIBLE
        }

        // Statuses 2, 3, 5 and 100 each get their own message; any other status other than 1 gets
        // the generic playback-failure text.
        if (mVideoData.status != 1) {
            mPlayLayout.visibility = View.GONE
            ivVideoLostLayout.visibility = View.VISIBLE
            when (mVideoData.status) {
                2 -> {
                    tvPlayError.text = "后台发布中"
                }
                3 -> {
                    tvPlayError.text = "视频被设置为不可见"
                }
                5 -> {
                    tvPlayError.text = "视频被下架"
                }
                100 -> {
                    tvPlayError.text = "视频被锁定"
                }
                else -> {
                    tvPlayError.text = "视频播放失败"
                }
            }
        } else {
            mPlayLayout.visibility = View.VISIBLE
            ivVideoLostLayout.visibility = View.GONE
        }

        // Bound to the view lifecycle and also removed explicitly in onDestroyView.
        UserInfoLiveData.follow.observe(viewLifecycleOwner, mFollowObserver)

        // The like, follow, share and comment taps do nothing unless status is 1, and all of them
        // except comment go through checkLogin first.
        tvVideoLike.singleClick {
            if (mVideoData.status != 1) return@singleClick
            checkLogin(requireContext(), {
                likeOrUnlike()
            })
        }
        ivFollowUser.singleClick {
            if (mVideoData.status != 1) return@singleClick
            checkLogin(requireContext(), {
                // A tag that is not an Int, for example one never set by updateFollowStatus, makes
                // the tap do nothing.
                val tag = ivFollowUser.tag
                (tag as? Int)?.let { followUser(it) }
            })
        }
        // The avatar tap is not gated by status. On the user's own video it finishes the host if
        // that host is VideoPlayActivity. Otherwise it opens the right menu when the host is
        // MainActivity, or the author's home page in any other host.
        ivVideoAuthorAvatar.singleClick {
            val userId = defaultMMKV?.getLong("user_id", 0L)
            if (userId == mVideoData.userId) {
                (mContext as? VideoPlayActivity)?.finish()
            } else {
                if (mContext is MainActivity) {
                    (mContext as? MainActivity)?.openRightMenu()
                } else {
                    UserHomeActivity.startFromVideoPlay(mVideoData.userId, requireContext())
                }
            }
        }
        tvVideoShare.singleClick {
            if (mVideoData.status != 1) return@singleClick
            checkLogin(requireContext(), {
                // Request code 103 is matched in onActivityResult to increase the share counter.
                share(mVideoData.vodId, 103)
            })
        }
        tvVideoComment.singleClick {
            if (mVideoData.status != 1) return@singleClick
            showComment()
        }

        // Taps on the control view pause or resume playable videos; the null-safe calls cover a
        // player that has already been released.
        controlView.setOnSingleTabCallback(object : SimplePlayerControlView.OnSingleTabCallback {
            override fun pause() {
                if (mVideoData.status == 1)
                    mTXVodPlayer?.pause()
            }

            override fun resume() {
                if (mVideoData.status == 1)
                    mTXVodPlayer?.resume()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A ringing or off-hook call pauses playback and returning to idle resumes it; the
        // listener reaches the player through this fragment.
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
        //音频焦点抢占监听
        AudioFocusManager.getInstance().setAudioFocusListener { focusChange ->
            if (focusChange == 0) {
                mTXVodPlayer?.pause()
            } else {
                mTXVodPlayer?.resume()
            }
        }
        // Runs after onViewCreated has bound the views that inflateUI fills.
        inflateUI(mVideoData)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful share only changes the local count; for example a shareCount of 4 becomes 5
        // and the label is reformatted.
        if (resultCode == AppCompatActivity.RESULT_OK && requestCode == 103) {
            mVideoData.shareCount++
            tvVideoShare.text = NumUtils.format("{0}", "转发", mVideoData.shareCount.toLong())
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        //主播音频可用
        AudioFocusManager.getInstance().requestAudioFocus()
        // Posted to Main so the avatar border and the resume run after the current frame. A live
        // author gets a 3dp teal border and anyone else a 1dp white one, for example 6px versus
        // 2px at density 2.0.
        lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, _ -> }) {
            ivLiving.visibility = if (mVideoData.liveStatus == 1) View.VISIBLE else View.GONE
            if (mVideoData.liveStatus == 1) {
                ivVideoAuthorAvatar.borderWidth =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        3f,
                        resources.displayMetrics
                    ).toInt()
                ivVideoAuthorAvatar.borderColor = Color.parseColor("#FF7CFFE5")
            } else {
                ivVideoAuthorAvatar.borderWidth =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1f,
                        resources.displayMetrics
                    ).toInt()
                ivVideoAuthorAvatar.borderColor = Color.parseColor("#FFFFFFFF")
            }
            controlView.setPauseViewVisibility(false)
            // Before PREPARED the player is not resumed here; the PREPARED handler starts it
            // instead once the fragment is resumed.
            if (mVideoData.status == 1 && isPrepared) {
                mTXVodPlayer?.resume()
            }
            isPause = false
        }
    }

    /**
     * Releases audio focus, pauses the player, saves the position and rewinds to the start. The
     * position is saved before the seek so the rewind does not overwrite it.
     */
    override fun onPause() {
        super.onPause()
        //主播释放音频焦点
        AudioFocusManager.getInstance().abandonAudioFocus()

        isPause = true
        if (null != mTXVodPlayer) {
            if (mVideoData.status == 1)
                mTXVodPlayer!!.pause()
        }
        mPauseProgress = mVideoPlayProgress

        if (mVideoData.status == 1)
            mTXVodPlayer?.seek(0)
        isVideoPause = true
    }

    /**
     * Seeks back to the position saved in onPause. For example, progress 12 is rewound to 0 in
     * onPause and returned to 12 here, while a saved 0 leaves the video at the start.
     */
    override fun onStop() {
        super.onStop()
        isVideoPause = false

        if (mVideoData.status == 1)
            if (mPauseProgress > 0) {
                mTXVodPlayer?.seek(mPauseProgress)
            }
    }

    /**
     * The video surface is released along with the view; the player is stopped and dropped in
     * onDestroy, so a later view is attached to the same player.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the initPhoneListener call made in onCreate.
        TelephonyUtil.getInstance().uninitPhoneListener()
        releaseCommentDialog()
        UserInfoLiveData.follow.removeObserver(mFollowObserver)
        txCloudVideoView.onDestroy()
        isVideoPause = true
    }

    /**
     * Stops playback for status 1 and clears the player and progress state, so a re-created
     * fragment starts from a new player.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mVideoData.status == 1) {
            mTXVodPlayer?.stopPlay(true)
        }
        mTXVodPlayer = null
        mVideoPlayProgress = 0
        isPrepared = false
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Toggles the like on IO: an existing row in the liked table is removed and a missing one is
     * inserted, and vlike records the new state. That state is then sent through videoLikeAsync,
     * and on success the count and icon are updated. For example, 10 likes with no row gives an
     * insert, vlike true and a count of 11.
     */
    internal fun likeOrUnlike() {
        val id = mVideoData.vodId
        // BooleanRef lets the request block and the success handler share the state the toggle
        // produced.
        val vlike = Ref.BooleanRef()
        var dao: VideoDao? = null
        launchWithNullResult2({
            dao = withContext(Dispatchers.IO) {
                var dao = AppApplication.roomClient.videoDao
                if (dao.findVideoId(id) != null) {
                    dao.removeLikeVideoId(VideoId(id))
                    vlike.element = false
                } else {
                    dao.insertVideoId(VideoId(id))
                    vlike.element = true
                }
                dao
            }
            videoViewModel.videoLikeAsync(id, vlike.element)
        }, {
            if (vlike.element) {
                mVideoData.apply { likeCount++ }
            } else {
                mVideoData.apply { likeCount-- }
            }
            tvVideoLike.text = mVideoData.likeCount.toString()
            updateLike(vlike.element)
            // Writes the row for the new state again on IO after the request succeeds; dao is
            // still null if the first block failed before assigning it.
            withContext(Dispatchers.IO) {
                if (vlike.element) {
                    dao?.insertVideoId(VideoId(id))
                } else {
                    dao?.removeLikeVideoId(VideoId(id))
                }
            }
        }, {
            Timber.e(it.message)
        }, false)
    }

    /**
     * Shows the active or inactive heart as the top drawable. Bounds are set first because
     * setCompoundDrawables draws a drawable with the bounds it already has.
     */
    private fun updateLike(like: Boolean) {
        var likeSvgIcon: Drawable?
        if (!like) {
            likeSvgIcon = ContextCompat.getDrawable(requireContext(), R.drawable.video_like)
            likeSvgIcon?.setBounds(0, 0, likeSvgIcon.minimumWidth, likeSvgIcon.minimumHeight)
            tvVideoLike.setCompoundDrawables(null, likeSvgIcon, null, null)
        } else {
            likeSvgIcon = ContextCompat.getDrawable(requireContext(), R.drawable.video_like_active)
            likeSvgIcon?.setBounds(0, 0, likeSvgIcon.minimumWidth, likeSvgIcon.minimumHeight)
            tvVideoLike.setCompoundDrawables(null, likeSvgIcon, null, null)
        }
    }

    private val mFollowObserver: Observer<List<FollowUserId>> =
        Observer { followUserIds ->
            // The follow icon stays hidden on the user's own video.
            if (defaultMMKV?.decodeLong("user_id", 0L) == mVideoData.userId) return@Observer
            // Passes a copy of the list, so updateFollowStatus does not hold the list that was
            // posted.
            updateFollowStatus(followUserIds.toList())
        }

    /**
     * A tag of 0 sends a follow request, any other value an unfollow. The local follow table
     * changes only after a non-null result.
     */
    internal fun followUser(tag: Int) {
        val userId = mVideoData.userId
        launchWithNullResult2({
            // The user id is sent as a string and tag 0 requests a follow; errors are only logged
            // and leave the tag unchanged.
            videoViewModel.followAsync(userId.toString(), tag == 0)
        }, { result ->
            if (result == null) {
                showToast("用户不存在")
            } else {
                // Writes the follow table and posts it, so mFollowObserver hides or shows the button.
                UserInfoLiveData.updateFollow(userId, tag == 0)
            }
        }, {
            Timber.e(it.message)
        }, false)
    }

    /**
     * Builds a new bottom sheet each time it is called. commentFlag is the page index and starts
     * at 0; it advances after every non-empty page. commentLikeList gathers the ids of comments
     * the user has liked, and the adapter uses it to show those likes.
     */
    private fun showComment() {
        if (null != mCommentDialog && mCommentDialog!!.isShowing) {
            mCommentDialog!!.dismiss()
        }
        mCommentDialog = null
        mCommentDialog = showBottomDialog(requireContext(), R.layout.popup_home_video_comment)
        val commentLikeList = ArrayList<Long>()
        val commentFlag = Ref.IntRef()
        val vodId: Long = mVideoData.vodId

        val commentNumber = mCommentDialog!!.findViewById<TextView>(R.id.tvCommentNumber)
        updateCommentNumberText(commentNumber, mVideoData.commentCount)

        val commentAdapter = VideoCommentAdapter()
        // A load-more page with fewer than 10 comments ends paging, so 7 comments call
        // loadMoreEnd(true). A full page of 10 marks the load complete and advances the page
        // index.
        commentAdapter.loadMoreModule.setOnLoadMoreListener {
            loadVideoCommentList(
                vodId,
                commentFlag.element,
                object : OnLoadMoreVideoCommentCallback {
                    override fun onFail(throwable: Throwable) {
                        commentAdapter.loadMoreModule.loadMoreEnd(false)
                    }

                    override fun onLoadSuccess(videoCommentWrapper: VideoCommentWrapper?) {
                        val videoComments = videoCommentWrapper?.comments
                        val commentLikeIds = videoCommentWrapper?.likeCommentIds
                        if (!videoComments.isNullOrEmpty()) {
                            commentFlag.element++
                            if (videoComments.size < 10) {
                                commentAdapter.loadMoreModule.loadMoreEnd(true)
                            } else {
                                commentAdapter.loadMoreModule.loadMoreComplete()
                            }

                            commentAdapter.apply {
                                setLikeCommentIdList(commentLikeList)
                                addData(videoComments)
                            }
                        } else {
                            commentAdapter.loadMoreModule.loadMoreEnd(true)
                        }
                    }
                }
            )
        }
        val videoCommentRv = mCommentDialog!!.findViewById<RecyclerView>(R.id.commentListView)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        videoCommentRv!!.layoutManager = linearLayoutManager
        videoCommentRv.adapter = commentAdapter
        // Further pages load only when the user triggers the footer, never when the list is
        // scrolled to the end.
        commentAdapter.loadMoreModule.isAutoLoadMore = false
        // The loading layout stays until the first page returns, which replaces it with the list,
        // an empty layout or a failure layout.
        commentAdapter.setEmptyView(R.layout.layout_loading)

        // A tap on a comment's like counter toggles its like through the TextView tag, where 1
        // means liked. For example, 4 likes with tag 0 become 5, the id is added to
        // commentLikeList, the like request is sent with true and the tag becomes 1.
        commentAdapter.singleChildViewClick { view, position ->
            if (view.id == R.id.tvCommentNumber) {
                checkLogin(mContext, {
                    val comment: VideoComment = commentAdapter.data[position]
                    val commentId = comment.commentId

                    (view as TextView).also {
                        val tag = it.tag
                        if (tag == 1) {
                            it.setDrawableStart(R.drawable.camera_menu_beauty_switch_shape)
                            val likeCount = comment.likeCount
                            comment.likeCount = likeCount - 1
                            commentLikeList.remove(commentId)
                            // The request is fired without waiting for it; any error is dropped by
                            // the empty handler and the local count stays as changed.
                            lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                                videoViewModel.likeVideoCommentAsync(commentId, vodId, false)
                            }
                            it.tag = 0
                        } else {
                            it.setDrawableStart(R.drawable.camera_menu_beauty_switch_active_shape)
                            val likeCount = comment.likeCount
                            comment.likeCount = likeCount + 1
                            commentLikeList.add(commentId)
                            lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                                videoViewModel.likeVideoCommentAsync(commentId, vodId, true)
                            }
                            it.tag = 1
                        }

                        it.text = comment.likeCount.let { like ->
                            "$like"
                        }

                        // The view id is passed as the payload so the adapter can rebind only that
                        // part of the row.
                        commentAdapter.notifyItemChanged(position, R.id.tvCommentNumber)

                    }
                })
            } else if (view.id == R.id.ivCommentAvatar) {
                // The sheet is dismissed before leaving for the commenter's home page.
                releaseCommentDialog()
                val comment: VideoComment = commentAdapter.data[position]
                UserHomeActivity.startVideoComment(
                    comment.userId,
                    mContext
                )
            }
        }
        // This field only shows the text; typing happens in TCInputTextMsgDialog, which copies the
        // trimmed text back into it.
        val etInputComment = mCommentDialog!!.findViewById<TextView>(R.id.etInputComment)
        mInputTextMsgDialog = TCInputTextMsgDialog(requireContext())
        mInputTextMsgDialog?.setInputHint("留下你的评论吧~")
        mInputTextMsgDialog?.setmOnTextSendListener(object : TCInputTextMsgDialog.OnTextSendListener {
            override fun onTextSend(msg: String?, cancel: Boolean) {
                //点击发送按钮后，回调此方法，msg为输入的值
                val text = msg?.trim()
                // Blank or whitespace-only input is ignored, and the text is sent only when cancel
                // is false.
                if (TextUtils.isEmpty(text)) return

                text?.run { etInputComment?.text = this }

                if (!cancel) {
                    showCommentSendMsg(etInputComment, vodId, commentAdapter, videoCommentRv, commentNumber)
                }
            }
        })

        // Opening the input dialog needs login, while the send button below calls
        // showCommentSendMsg without a login check.
        etInputComment!!.singleClick {
            checkLogin(requireContext(), {
                showInputMsgDialog()
            })
        }

        val tvSendComment = mCommentDialog!!.findViewById<View>(R.id.tvSendComment)!!
        tvSendComment.singleClick {
            showCommentSendMsg(etInputComment, vodId, commentAdapter, videoCommentRv, commentNumber)
        }

        // Dismissing the sheet also tears down the input dialog, so the next sheet creates a fresh
        // one.
        mCommentDialog?.setOnDismissListener {
            mInputTextMsgDialog?.dismiss()
            mInputTextMsgDialog = null
        }

        // The first page uses index 0. A failure shows the failure layout, while an empty list
        // shows the empty-comment layout and leaves the index at 0.
        loadVideoCommentList(
            vodId,
            commentFlag.element,
            object : OnLoadMoreVideoCommentCallback {
                override fun onFail(throwable: Throwable) {
                    commentAdapter.setEmptyView(R.layout.layout_loading_failure)
                }

                override fun onLoadSuccess(videoCommentWrapper: VideoCommentWrapper?) {
                    val videoComment = videoCommentWrapper?.comments
                    val videoCommentLikeIds = videoCommentWrapper?.likeCommentIds

                    // When the wrapper or its comments is null, isEmpty is null rather than true,
                    // so the empty layout is skipped and setList receives null.
                    val isEmpty = videoComment?.isNullOrEmpty()
                    if (isEmpty == true) {
                        commentAdapter.setEmptyView(R.layout.layout_comment_is_empty)
                        return
                    }

                    videoCommentLikeIds?.also {
                        commentLikeList.addAll(it)
                    }
                    commentAdapter.setLikeCommentIdList(commentLikeList)
                    commentAdapter.apply {
                        setList(videoComment)
                        //滚动到第一个位置
                        videoCommentRv.smoothScrollToPosition(0)
                    }

                    commentFlag.element++
                }
            }
        )
        // The sheet is shown right away while the first page loads in the background.
        mCommentDialog?.show()
    }

    /**
     * Updates two labels: the feed counter always reads mVideoData.commentCount, and the sheet
     * header uses i, which every caller passes as that same count.
     */
    @SuppressLint("SetTextI18n")
    private fun updateCommentNumberText(commentNumber: TextView?, i: Int) {
        tvVideoComment.text = NumUtils.format("{0}", "评论", mVideoData.commentCount.toLong())
        commentNumber!!.text = NumUtils.format("评论({0}条)", "评论", i.toLong())
    }

    /**
     * Sends the text currently in the field. An empty field only shows a toast and sends no
     * request. On success it builds a local comment from the result, closes the sheet, adds the
     * comment to the list and raises commentCount by one.
     */
    private fun showCommentSendMsg(etInputComment: TextView?, vodId: Long, commentAdapter: VideoCommentAdapter, videoCommentRv: RecyclerView, commentNumber: TextView?) {
        val commentStr = etInputComment!!.text.toString()
        if (TextUtils.isEmpty(commentStr)) {
            ToastUtils.showShort("评论内容不能为空")
            return
        }

        launchWithNullResult2<VideoCommentResult?>({
            //评论视频
            videoViewModel.commentVideoAsync(vodId, commentStr)
        }, {
            //构造一条评论的Bean
            val videoComment = generateVideoCommentResult(commentStr, it)

            releaseCommentDialog()

            // Adds to the existing list when the adapter has items, and otherwise replaces the
            // list with the new comment alone.
            if (commentAdapter.itemCount > 0) {
                commentAdapter.addData(videoComment)
                videoCommentRv.smoothScrollToPosition(0)
            } else {
                commentAdapter.setList(listOf(videoComment))
                videoCommentRv.smoothScrollToPosition(0)
            }
            // 评论次数+1
            mVideoData.commentCount++

            updateCommentNumberText(commentNumber, mVideoData.commentCount)
            releaseCommentDialog()
        }, {
            Timber.e(it.message)
            showToast("评论失败")
        }, true)
    }

    /**
     * Can be called repeatedly: once the sheet is null it only reassigns null.
     */
    private fun releaseCommentDialog() {
        if (null != mCommentDialog) {
            mCommentDialog!!.dismiss()
        }
        mCommentDialog = null
    }

    /**
     * Needs mInputTextMsgDialog to exist, which holds only while a comment sheet is open;
     * otherwise the !! throws. It widens the dialog to the display width and asks for the soft
     * keyboard.
     */
    internal fun showInputMsgDialog() {
        val windowManager =
            requireActivity().windowManager
        val d = windowManager.defaultDisplay
        val lp = mInputTextMsgDialog!!.window!!.attributes
        lp.width = d.width
        mInputTextMsgDialog!!.window!!.attributes = lp
        mInputTextMsgDialog!!.setCancelable(true)
        mInputTextMsgDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        mInputTextMsgDialog!!.show()
    }

    /**
     * A network disconnect only shows a toast and skips the other handling.
     */
    override fun onPlayEvent(player: TXVodPlayer?, event: Int, param: Bundle?) {
        if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
            showToast("网络开小差了，请检查网络连接")
            return
        }
        when (event) {
            // launchWhenResumed holds the resume until the fragment is resumed, so a video
            // prepared off-screen starts only when it becomes visible.
            TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED -> {
                isPrepared = true
                lifecycleScope.launchWhenResumed {
                    if (mVideoData.status == 1)
                        mTXVodPlayer?.resume()
                }
            }
            // The cover image stays over the video until the first frame is rendered.
            TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME -> ivVideoCover.visibility = View.GONE
            TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
                val progress = param?.getInt(TXLiveConstants.EVT_PLAY_PROGRESS)
                val duration = param?.getInt(TXLiveConstants.EVT_PLAY_DURATION)
                // Progress events keep arriving after onPause, so this pauses the player again if
                // something restarted it while the fragment is paused.
                if (isPause) {
                    if (mTXVodPlayer?.isPlaying == true) {
                        if (mVideoData.status == 1)
                            mTXVodPlayer?.pause()
                    }
                }

                mVideoPlayProgress = progress ?: 0
            }
            // Loops playback by rewinding and resuming when the video ends.
            TXLiveConstants.PLAY_EVT_PLAY_END -> {
                if (mVideoData.status == 1) {
                    mTXVodPlayer?.seek(0)
                    mTXVodPlayer?.resume()
                }
            }
        }

    }

    /**
     * Required by ITXVodPlayListener; network statistics are ignored.
     */
    override fun onNetStatus(player: TXVodPlayer?, status: Bundle?) {

    }

    /**
     * Fills the counters through NumUtils and the publish time through DateTimeUtil, then loads
     * the avatar and cover with Glide using placeholder and error images. Last, it reads the
     * follow and like state from Room.
     */
    @SuppressLint("CheckResult")
    private fun inflateUI(data: HomeVideoData) {
        tvVideoLike.text = NumUtils.format("{0}", "点赞", data.likeCount.toLong())
        tvVideoShare.text = NumUtils.format("{0}", "转发", data.shareCount.toLong())
        tvVideoComment.text = NumUtils.format("{0}", "评论", data.commentCount.toLong())
        tvVideoAuthorName.text = data.nickname
        tvVideoPublishDate.text = DateTimeUtil.getTimeFormatText(data.publictime)
        tvVideoDescription.text = data.title

        Glide.with(ivVideoAuthorAvatar)
            .load(generateImgPath(data.userImg))
            .error(R.drawable.touxiang)
            .placeholder(R.drawable.touxiang)
            .into(ivVideoAuthorAvatar)

        Glide.with(requireContext())
            .load(generateVideoCoverImagePath(data.img))
            .error(R.drawable.video_cover_placeholder)
            .placeholder(R.drawable.video_cover_placeholder)
            .into(ivVideoCover)

        updateFollow()
        updateLike()
    }

    /**
     * Builds the comment shown locally after a post. Its id comes from the result, or -1 when
     * there is none, and its time is now, formatted in the device's default time zone. The
     * nickname, user id and avatar are read from MMKV, and the user id is narrowed to Int.
     */
    internal fun generateVideoCommentResult(
        commentStr: String,
        result: VideoCommentResult?
    ): VideoComment {
        val uniqueId: Long = result?.idVal ?: -1L
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
            Date(System.currentTimeMillis())
        )
        val mmkv = defaultMMKV
        val nickname = mmkv?.getString("nickname", "") ?: ""
        val userId = (mmkv?.getLong(
            "user_id",
            0L
        ) ?: 0L).toInt()
        val uImg = mmkv?.getString("avatar", "") ?: ""
        return VideoComment(
            uniqueId,
            date,
            null,
            0,
            nickname,
            commentStr,
            userId,
            uImg
        )
    }

    /**
     * Requests the given page for the video and forwards the result, or the error, to the
     * callback.
     */
    private fun loadVideoCommentList(
        vodId: Long,
        commentFlag: Int,
        callback: OnLoadMoreVideoCommentCallback
    ) {
        launchWithNonResult1<VideoCommentWrapper?>({
            videoViewModel.videoCommentListAsync(vodId, commentFlag)
        }, {
            callback.onLoadSuccess(it)
        }, {
            callback.onFail(it)
        }, false)
    }

    /**
     * Static counterparts of the comment steps that take the fragment as an argument and call its
     * internal members.
     */
    companion object {
        // Tencent Cloud VOD application id (placeholder)
        private const val TX_VOD_APP_ID = 0

        /**
         * Checks for an empty comment as the instance version does, then passes the request,
         * success and error handler objects to the fragment's launchWithNullResult2.
         */
        fun showCommentSendMsg(
            etInputComment: TextView,
            fragment: VideoPlayFragment,
            vodId: Long,
            videoCommentAdapter: VideoCommentAdapter,
            videoCommentListView: RecyclerView,
            tvCommentNumber: TextView
        ) {
            val comment = etInputComment.text.toString()
            if (TextUtils.isEmpty(comment)) {
                ToastUtils.showShort("评论内容不能为空")
                return
            }
            fragment.launchWithNullResult2(
                VideoPlayFragmentShowCommentSendMsg1(fragment, vodId, comment),
                VideoPlayFragmentShowCommentSendMsg2(etInputComment, fragment, comment, videoCommentAdapter, videoCommentListView, tvCommentNumber),
                VideoPlayFragmentShowCommentSendMsg3,
                true
            )
        }

        /**
         * Loads the page at the current index of the shared IntRef and hands the result to a
         * VideoPlayFragmentShowCommentLoad1 handler.
         */
        fun showCommentLoad(
            fragment: VideoPlayFragment,
            vodId: Long,
            videoCommentPageIndex: Ref.IntRef,
            likeCommentIdList: MutableList<Long>,
            videoCommentAdapter: VideoCommentAdapter
        ) {
            fragment.loadVideoCommentList(
                vodId,
                videoCommentPageIndex.element,
                VideoPlayFragmentShowCommentLoad1(likeCommentIdList, videoCommentAdapter, videoCommentPageIndex, fragment, vodId)
            )
        }

        /**
         * Forwards to updateCommentNumberText, so the feed counter still reads
         * mVideoData.commentCount.
         */
        fun showCommentUpdateCommentNumberText(fragment: VideoPlayFragment, tvCommentNumber: TextView, count: Int) {
            fragment.updateCommentNumberText(tvCommentNumber, count)
        }
    }
}
