/*
 * Shows one image full screen from the "url" extra, with the toolbar and status bar view hidden.
 * Glide loads it with the same drawable used while loading and on failure, and a tap on the image
 * closes the screen.
 */
package com.zenlato.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ui.AbstractActivity

/**
 * 全屏查看一张图片（如头像）。extra "url"；点击图片关闭
 */
class ImageActivity : AbstractActivity() {

    companion object {
        fun start(context: Context, url: String?) {
            val intent = Intent(context, ImageActivity::class.java).putExtra("url", url)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
            // without it, startActivity throws.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Resolved on first use, in onCreate after super.onCreate has run.
     */
    private val ivImage: ImageView by lazy { findViewById(R.id.ivImage) }

    override fun getLayout(): Int = R.layout.activity_image

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        statusBarView.visibility = View.GONE
        Glide.with(this)
            .load(intent.getStringExtra("url"))
            .placeholder(R.drawable.touxiang)
            .error(R.drawable.touxiang)
            .into(ivImage)
        ivImage.setOnClickListener { finish() }
    }
}
