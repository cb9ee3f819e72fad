/*
 * Binds each LookImgModel to one of three page layouts by its item type: a zoomable photo, an
 * auto-playing video, or a tappable 3D cover. Binding a video page stores its player in
 * videoPlayer, which the hosting activity then pauses, resumes and releases through this adapter.
 * Taps on a 3D cover pass the item's stereo image path to the callback registered with
 * onThreadImgClick.
 */
package com.zenlato.app.module.preview

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.generateVideoCoverImagePath
import com.zenlato.app.module.preview.data.LookImgModel
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.tencent.qcloud.tim.uikit.component.photoview.PhotoView

/**
 * 大图展示适配器
 */
@Suppress("SpellCheckingInspection")
class LookImgAdapter : BaseMultiItemQuickAdapter<LookImgModel, BaseViewHolder>() {

    /**
     * Holds only the most recently bound video player, and each bind of a type 2 item replaces it.
     * It stays null until such an item is bound.
     */
    var videoPlayer: StandardGSYVideoPlayer? = null
        private set
    private var onThreadImgClick: ((String) -> Unit)? = null

    init {
        // These keys must match the models' itemType values: 1 is a photo, 2 a video and 3 a 3D
        // cover.
        addItemType(1, R.layout.item_general_img_layout)
        addItemType(2, R.layout.item_video_layout)
        addItemType(3, R.layout.item_three_dimensional_img_layout)
    }

    /**
     * An itemType outside 1 to 3 leaves the holder's views untouched.
     */
    override fun convert(holder: BaseViewHolder, item: LookImgModel) {
        when (item.itemType) {
            1 -> {
                /**
                 * 普通大图展示
                 */
                val mPhotoView = holder.getView<PhotoView>(R.id.photoImg)
                Glide.with(context)
                    .load(generateImgPath(item.coverImg))
                    .error(R.drawable.default_placeholder)
                    .placeholder(R.drawable.default_placeholder)
                    .into(mPhotoView)
            }
            2 -> {
                /**
                 * 视频播放
                 */
                videoPlayer = holder.getView(R.id.videoPlayer)
                // Playback starts during binding, before the page is selected, which is why the
                // activity pauses the player on non-video pages.
                videoPlayer?.apply {
                    setUp(generateVideoCoverImagePath(item.videoUrl ?: ""), false, "")
                    titleTextView.visibility = View.GONE  //设置标题是否隐藏
                    backButton.visibility = View.GONE    //设置返回 是否隐藏
                    fullscreenButton.visibility = View.GONE //设置 全屏播放按钮
                    //设置失去焦点是否暂停播放 true 不暂停
                    setReleaseWhenLossAudio(true)
                    //设置全屏时是否按视频尺寸适配
                    setAutoFullWithSize(false)
                    //开始播放
                    startPlayLogic()
                    //设置播放界面是否能滑动或点击
                    setIsTouchWiget(false)
                }
            }

            3 -> {
                /**
                 *3D展示
                 */
                val ivThreeDimensional = holder.getView<AppCompatImageView>(R.id.ivThreeDimensional)
                Glide.with(context)
                    .load(generateImgPath(item.coverImg))
                    .error(R.drawable.default_placeholder)
                    .placeholder(R.drawable.default_placeholder)
                    .into(ivThreeDimensional)
                // A null stereo path is passed on as an empty string.
                ivThreeDimensional.singleClick {
                    onThreadImgClick?.invoke(item.stereoImg ?: "")
                }
            }
        }
    }

    /**
     * Releases only the tracked player; a later bind of a video page sets up and starts it again.
     */
    fun setVideoStop() {
        videoPlayer?.release()
    }

    /**
     * Returns the adapter so calls can be chained, and a later call replaces the earlier callback.
     */
    fun onThreadImgClick(call: (String) -> Unit): LookImgAdapter {
        onThreadImgClick = call
        return this
    }
}
