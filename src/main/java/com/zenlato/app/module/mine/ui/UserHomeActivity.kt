/*
 * Hosts MainRightFragment for another user's home page under a transparent status bar, with the
 * base toolbar and status bar view hidden. Every public start method ends in the private start and
 * only differs in how the id arrives. The id travels as the "user_id" extra and then as the
 * fragment's "user_id" argument.
 */
package com.zenlato.app.module.mine.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.ui.MainRightFragment

/**
 * 他人主页，内容由 [MainRightFragment] 展示。extra "user_id"
 */
class UserHomeActivity : AbstractActivity() {

    companion object {
        private fun start(userId: Long, context: Context) {
            val intent = Intent(context, UserHomeActivity::class.java).putExtra("user_id", userId)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
            // the platform rejects the call.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** 从视频播放页点作者头像 */
        fun startFromVideoPlay(userId: Long, context: Context) = start(userId, context)

        /** 从店铺页点店主 */
        fun startFromShop(userId: Long, context: Context) = start(userId, context)

        /** 从直播间点主播 */
        fun startFromLiveRoom(userId: Long, context: Context) = start(userId, context)

        /** 从消息列表点用户头像；没有用户id时不打开 */
        fun startFromMessageList(userId: Long?, context: Context) {
            // A null id opens nothing.
            userId?.let { start(it, context) }
        }

        /** 从视频评论点评论者头像 */
        fun startVideoComment(userId: Int, context: Context) = start(userId.toLong(), context)
    }

    override fun getLayout(): Int = R.layout.activity_user_home

    override fun initImmersionBar() {
        super.initImmersionBar()
        // Applied after the base setup so the transparent status bar is the last one set.
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        statusBarView.visibility = View.GONE
        // After recreation the FragmentManager restores the fragment already added, so adding
        // again would put two copies in the container.
        if (savedInstanceState == null) {
            val fragment = MainRightFragment().apply {
                // A missing extra passes 0L to the fragment.
                arguments = Bundle().apply { putLong("user_id", intent.getLongExtra("user_id", 0L)) }
            }
            supportFragmentManager.beginTransaction()
                .add(R.id.userHomeContainer, fragment)
                .commit()
        }
    }
}
