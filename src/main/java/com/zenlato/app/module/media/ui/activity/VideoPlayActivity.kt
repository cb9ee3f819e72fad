/*
 * Opens a video pager over a user's own or liked videos and loads more pages of that list. The
 * launcher stores the start index, the source, the user id and the Gson-encoded list as extras.
 * onCreate copies the source and the user id into isSelfOrLike and userId. initVideoFragment
 * writes isSelfOrLike into each fragment's arguments, and loadMore passes both fields with
 * pageIndex to userViewModel.myVideoListAsync. New fragments go onto the end of fragmentList and
 * only that range is reported to the adapter, so earlier pages keep their positions.
 */
package com.zenlato.app.module.media.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.google.gson.Gson
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.module.mine.UserViewModel

class VideoPlayActivity : AbstractVideoPlayActivity() {

    private val userViewModel by viewModels<UserViewModel>()

    /**
     * Source code read from video_from, 2 when the extra is missing. It is both the tag on every
     * fragment and the first argument of the list request.
     */
    private var isSelfOrLike = 0
    private var userId: Long = 0

    /**
     * The extras are read before super.onCreate, which builds the fragments through
     * initVideoFragment, so every fragment gets the source from the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        isSelfOrLike = intent.getIntExtra("video_from", 2)
        // A missing user_id leaves userId at 0, and that 0 is what loadMore then sends.
        userId = intent.getLongExtra("user_id", 0)
        super.onCreate(savedInstanceState)
    }

    companion object {
        fun startFromMyVideoList(videoList: List<HomeVideoData>, startPlayIndex:Int, videoFrom: Int, userId: Long, context: Context) {
            val intent = Intent(context,
                    VideoPlayActivity::class.java)
            intent.putExtra("video_playing_index", startPlayIndex)
            //可根据下列字段重新加载视频列表数据
            val bundle = Bundle()
            bundle.putInt("video_from", videoFrom)
            bundle.putLong("user_id", userId)
            bundle.putString("video_list", Gson().toJson(videoList))
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun initVideoFragment(dataList: List<HomeVideoData>) {
        val dataCount = dataList.size
        if (dataCount > 0) {
            for (i in dataList.indices) {
                val fragment = VideoPlayFragment()
                val bundle = Bundle()
                bundle.putInt("video_from", isSelfOrLike)
                bundle.putSerializable("video", dataList[i])
                fragment.arguments = bundle
                fragmentList.add(fragment)
            }
        }
    }

    override fun loadMore() {
        launchWithNullResult2(
                { userViewModel.myVideoListAsync(isSelfOrLike,userId, pageIndex) },
                { videoList ->
                    videoList?.let {
                        if (it.isNotEmpty()) {
                            // pageIndex grows only after a page that has items, so a null or empty
                            // reply asks for the same page again next time.
                            pageIndex++
                            val dataCount = it.size
                                //适配器的内部fragmentList集合
                                val startIndex = fragmentList.size
                                initVideoFragment(it)
                                // startIndex is taken before the append, so 8 existing fragments
                                // plus 4 new videos report positions 8 to 11.
                                mPagerAdapter.notifyItemRangeInserted(startIndex, dataCount)
                            }
                        }
                    },
                { },
                false)
    }
}
