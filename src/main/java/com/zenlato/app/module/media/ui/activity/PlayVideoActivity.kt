/*
 * Shows a single video looked up by the id passed as video_id in the launching intent. onCreate
 * asks VideoViewModel.homeVideoInfoAsync for the video, and the result handler branches on its
 * status. Status 1 hides the error layout and mounts PlayVideoFragment with the video as its
 * argument. Every other status shows the error layout with a message.
 */
package com.zenlato.app.module.media.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.media.ui.fragment.PlayVideoFragment
import com.zenlato.app.module.media.viewmodel.VideoViewModel
import com.prinoza.hhw.android.R

class PlayVideoActivity:AbstractActivity(){
    override fun getLayout(): Int = R.layout.activity_play_video

    val videoViewModel:VideoViewModel by viewModels()
    val ivVideoLostLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.ivVideoLostLayout) }
    val tvPlayError: AppCompatTextView by lazy { findViewById(  R.id.tvPlayError) }
    private var vodId:Long = 0L

    override fun initImmersionBar() {
        with(ImmersionBar.with(this)) {
            transparentStatusBar()
            statusBarDarkFont(false)
            init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        vodId = intent.getLongExtra("video_id",0L)
        // vodId is 0 when the intent carries no video_id extra; the second lambda handles the
        // loaded HomeVideoData.
        launchWithNonResult1(
            {videoViewModel.homeVideoInfoAsync(vodId)},
            { it: HomeVideoData ->
                when(it.status){
                    1->{
                        ivVideoLostLayout.visibility = View.GONE

                        // The video goes to the fragment as a Serializable under the key video,
                        // and the fragment is added to mVideoLayout with the same tag.
                        val fragment: Fragment = PlayVideoFragment()
                        val b = Bundle()
                        b.putSerializable("video",it)
                        fragment.arguments = b
                        supportFragmentManager.beginTransaction().add(R.id.mVideoLayout, fragment, "video").commit()
                    }
                    // Statuses 2, 3, 100 and 5 each get their own message (publishing in progress,
                    // set invisible, locked, taken down). Any other value, including 4 and 0,
                    // falls through to the generic playback-failure text.
                    2->{
                        ivVideoLostLayout.visibility = View.VISIBLE
                        tvPlayError.text = "后台发布中"
                    }
                    3->{
                        ivVideoLostLayout.visibility = View.VISIBLE
                        tvPlayError.text =  "视频被设置为不可见"
                    }
                    100->{
                        ivVideoLostLayout.visibility = View.VISIBLE
                        tvPlayError.text = "视频被锁定"
                    }
                    5->{
                        ivVideoLostLayout.visibility = View.VISIBLE
                        tvPlayError.text = "视频被下架"
                    }
                    else-> {
                        ivVideoLostLayout.visibility = View.VISIBLE
                        tvPlayError.text = "视频播放失败"
                    }
                }

            }
            ,{},
            true
        )
    }


    fun closeVideo(view: View) {
        finish()
    }
}
