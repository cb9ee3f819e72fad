/*
 * Binds HomeVideoData items into a list of video cards showing counts, author, cover, avatar,
 * follow state and like state. On the first bind of a vodId, convert creates a TXVodPlayer on that
 * row's TXCloudVideoView, starts it with autoplay off, and keeps it with its item in a map keyed
 * by vodId. getPlayerInfo reads that map, and onViewRecycled stops the player and drops the entry.
 * Follow and like state are read from Room on an IO coroutine and applied on the main thread. For
 * a partial rebind, notifyChildViewChanged passes a view id as the payload, and that id picks
 * which views the payload convert refreshes.
 */
package com.zenlato.app.module.media.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.generateVideoCoverImagePath
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.media.HomeVideoWrapper
import com.prinoza.hhw.android.R
import com.tencent.rtmp.TXPlayerAuthBuilder
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Tencent VOD application id
private const val MEDIA_APP_ID = 0L

class HomeVideoAdapter(private val fragment: AbstractFragment) :
    BaseQuickAdapter<HomeVideoData, BaseViewHolder>(R.layout.home_video_item), LoadMoreModule {

    /**
     * An entry lives from a vodId's first bind until its row is recycled or destroyPlayerInfo
     * removes it, and while it exists convert builds no second player for that id.
     */
    private val homeVideoWrapperMap = mutableMapOf<Long, HomeVideoWrapper>()

    init {
        // These ids reach the adapter's child-click callback, and three of them (like, follow,
        // comment) are also the payload ids that the payload convert handles.
        addChildClickViewIds(
            R.id.tvVideoLike,
            R.id.tvFollow,
            R.id.tvVideoComment,
            R.id.tvVideoShare,
            R.id.ivVideoAuthorAvatar
        )
    }

    /**
     * Null when no row with this vodId has been bound since it was last recycled or removed.
     */
    fun getPlayerInfo(videoId: Long): HomeVideoWrapper? {
        return homeVideoWrapperMap[videoId]
    }

    /**
     * Drops only the map entry and leaves the player itself untouched.
     */
    fun destroyPlayerInfo(videoId: Long) {
        homeVideoWrapperMap.remove(videoId)
    }

    override fun convert(helper: BaseViewHolder, item: HomeVideoData) {
        helper.setText(R.id.tvVideoLike, item.likeCount.toString())
            .setText(R.id.tvVideoComment, item.commentCount.toString())
            .setText(R.id.tvVideoShare, item.shareCount?.toString() ?: 0.toString())
            .setText(R.id.tvVideoAuthorName, item.nickname ?: "未知用户")
            .setText(R.id.tvVideoDescription, item.title)
            .setText(R.id.tvVideoPublishDate,item.publictime?.substringAfter("-")?.substringBeforeLast(":"))

        // onViewRecycled reads this tag to find which wrapper belongs to the row.
        helper.itemView.setTag(R.id.txCloudVideoView, item.vodId)
        //创建播放器
        if (homeVideoWrapperMap[item.vodId] == null) {
            val player = TXVodPlayer(context).apply {
                setRenderMode(1)
                // With autoplay off, startPlay below prepares the video without playing it, so
                // playback has to be started later through the wrapper.
                setAutoPlay(false)
            }
            player.setPlayerView(helper.getView<TXCloudVideoView>(R.id.txCloudVideoView))
            val playerAuthBuilder = TXPlayerAuthBuilder().apply {
                // The file is addressed by the item's storeId, together with MEDIA_APP_ID narrowed
                // to Int.
                setFileId(item.storeId)
                setAppId(MEDIA_APP_ID.toInt())
            }

            player.startPlay(playerAuthBuilder)

            homeVideoWrapperMap[item.vodId] = HomeVideoWrapper(item, player)
        }

        //加载封面
        val ivVideoCover = helper.getView<ImageView>(R.id.ivVideoCover)
        // A null img becomes an empty string before the path helper, and the placeholder is shown
        // both while the image loads and when it fails.
        Glide.with(ivVideoCover)
            .load((item.img ?: "").generateVideoCoverImagePath())
            .error(R.drawable.video_cover_placeholder)
            .placeholder(R.drawable.video_cover_placeholder)
            .into(ivVideoCover)

        // Both calls return at once, and their views change only after their database reads
        // finish.
        updateFollow(helper, item)
        updateLike(helper, item)


        //load avatar
        val ivAvatar = helper.getView<CircleImageView>(R.id.ivVideoAuthorAvatar)
        Glide.with(ivAvatar)
            .load((item.userImg ?: "").generateImgPath())
            .error(R.drawable.touxiang)
            .placeholder(R.drawable.touxiang)
            .into(ivAvatar)

    }

    fun updateFollow(helper: BaseViewHolder, data: HomeVideoData) {
        val tvFollow = helper.getView<TextView>(R.id.tvFollow)
        // The stored user id defaults to 0, so on a match the author is the current user and the
        // follow button is hidden for the rest of this bind.
        if (
            AppApplication.sp?.getLong("user_id", 0) == (data.userId)
        ) {
            tvFollow.visibility = View.GONE
            return
        }
        tvFollow.visibility = View.VISIBLE
        // Each bind starts a new coroutine that reads the follow table once.
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ ->
        }) {
            // The whole follow table is read, and the author is found by matching userId.
            val followUserList = AppApplication.roomClient.userDao.queryAllFollowUsers()
            withContext(Dispatchers.Main) {
                // Tag 0 marks not followed and tag 1 marks followed.
                followUserList.let { followUserIdList ->
                    if (followUserIdList?.firstOrNull { it.userId == data.userId } == null) {
                        tvFollow.tag = 0
                        tvFollow.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.shape_unfollow_user
                        )
                        tvFollow.setTextColor(Color.parseColor("#ffffffff"))
                        tvFollow.text = "关注"
                    } else {
                        tvFollow.tag = 1
                        tvFollow.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.shape_follow_user
                        )
                        tvFollow.text = "已关注"
                        tvFollow.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
                    }
                }
            }
        }
    }

    fun updateLike(helper: BaseViewHolder, data: HomeVideoData) {

        // The id is read here, before the coroutine runs, for the list lookup below.
        val videoId = data.vodId
        val tvLike = helper.getView<TextView>(R.id.tvVideoLike)
        val likeActive = ContextCompat.getDrawable(context, R.drawable.video_like_active)
        // setCompoundDrawables draws with the drawable's current bounds, so without these
        // setBounds calls the icons would have empty bounds and not appear.
        likeActive?.setBounds(0, 0, likeActive.minimumWidth, likeActive.minimumHeight)
        val like = ContextCompat.getDrawable(context, R.drawable.video_like)
        like?.setBounds(0, 0, like.minimumWidth, like.minimumHeight)
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, error ->
            error.printStackTrace()
        }) {
            // The icon shows as active only when videoId appears in this list.
            val likeVodIdList = AppApplication.roomClient.videoDao.queryVodIdList()
            withContext(Dispatchers.Main) {
                likeVodIdList.let { list ->
                    if (list?.firstOrNull { it.vodId == videoId } == null) {
                        tvLike.setCompoundDrawables(null, like, null, null)
                    } else {
                        tvLike.setCompoundDrawables(null, likeActive, null, null)

                    }
                    // The count is taken from the item, not from the database.
                    tvLike.text = data.likeCount.toString()
                }
            }
        }

    }


    /**
     * Each payload is cast to Int, so any payload that is not a view id throws ClassCastException,
     * and a payload may match none of the branches below.
     */
    override fun convert(holder: BaseViewHolder, item: HomeVideoData, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        payloads.forEach {
            val viewId = it as Int
            if (viewId == R.id.tvVideoLike) {
                updateLike(holder, item)
            }
            if (viewId == R.id.tvFollow) {
                updateFollow(holder, item)
            }
            if (viewId == R.id.tvVideoComment) {
                holder.setText(R.id.tvVideoComment, item.commentCount.toString())
            }
        }

    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        // The vodId is read from the tag set on bind, since adapterPosition is -1 once the item has
        // left the data set.
        val position = holder.adapterPosition
        println("onViewRecycled: $position")
        // Rows without a Long tag are skipped, because there is no vodId to look up.
        val vodId = holder.itemView.getTag(R.id.txCloudVideoView) as? Long ?: return
        val homeVideoWrapper = getPlayerInfo(vodId)
        // Both the view and the player are stopped, and then the entry is removed, so binding this
        // vodId again creates a new player.
        holder.getView<TXCloudVideoView>(R.id.txCloudVideoView).apply {
            stop(true)
            onDestroy()
        }
        homeVideoWrapper?.player?.stopPlay(false)
        homeVideoWrapperMap.remove(vodId)
    }

    /**
     * The payload is a view id and ends up in the payload convert overload.
     */
    fun notifyChildViewChanged(payload: Int, pos: Int) {
        notifyItemChanged(pos, payload)
    }

}
