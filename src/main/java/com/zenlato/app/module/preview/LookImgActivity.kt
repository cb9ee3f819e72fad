/*
 * Shows a swipeable full-screen preview of product banners that arrive as a JSON extra, with each
 * entry shown as a plain image, a video or a 3D cover. onCreate parses the extras into bannerList
 * before the pager is bound, so the list and the start index exist first. The page callback
 * resumes or pauses the adapter's single videoPlayer, and onPause releases it. Tapping a 3D item
 * opens ThreeDimensionalActivity with that item's stereo image and the title passed in here.
 */
package com.zenlato.app.module.preview

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ext.toStringBuilder
import com.zenlato.app.module.preview.data.LookImgModel
import com.zenlato.app.module.store.ui.adapter.ProductBanner

/**
 *点击大图预览界面
 */
class LookImgActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Filled once in initData and shared by the adapter and the page callback, so pager positions
     * index straight into it.
     */
    private var bannerList: ArrayList<LookImgModel> = arrayListOf()
    private val mAdapter: LookImgAdapter by lazy { LookImgAdapter() }
    private var index = 0
    private var isVideo = false
    private var mStoreTitle: String? = null
    private var stringExtra: String? = null
    private lateinit var ivBackReturn: AppCompatImageView
    private lateinit var vpVideoImg: ViewPager2
    private lateinit var statusView: FrameLayout

    /**
     * The black colour applies only when the layout has a statusView, while the transparent bar
     * and dark font apply either way.
     */
    private fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            if (findViewById<View>(R.id.statusView) != null) {
                statusBarView(findViewById(R.id.statusView))
                statusBarColor(R.color.black)
            }
            transparentStatusBar()
            statusBarDarkFont(true)
        }.let {
            it.init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_img)
        initImmersionBar()
        initView()
        initData()
        initVpAdapter()
        initListener()
    }

    private fun initData() {
        stringExtra = intent.getStringExtra("coverImg")
        index = intent.getIntExtra("index", 0)
        isVideo = intent.getBooleanExtra("isVideo", false)
        mStoreTitle = intent.getStringExtra("stereoTitle")
        // Gson yields null for an empty string, hence the safe call below when the coverImg extra
        // is missing.
        val data = Gson().fromJson<ArrayList<ProductBanner>>(
            stringExtra ?: "",
            object : TypeToken<ArrayList<ProductBanner>?>() {}.type
        )
        data?.forEach {
            // A video entry is shown as a plain image unless isVideo is set, and a missing type
            // also falls back to 1; e.g. imgType 2 with isVideo false becomes type 1.
            val type = if (it?.imgType == 2 && !isVideo) {
                1
            } else {
                it?.imgType
            }
            bannerList.add(
                LookImgModel(
                    it?.videoUrl ?: "", it?.coverImg ?: "", type ?: 1, it?.stereoImg ?: ""
                )
            )
        }
        // Expects index to fall inside bannerList, so the caller's index must match the JSON list
        // it sends.
        if (bannerList[index].imgType != 2) {
            mAdapter.videoPlayer?.onVideoPause()
        }
        // The counter is one-based: index 0 of a 5-item list gives the pieces "1", "/" and "5".
        findViewById<AppCompatTextView>(com.zenlato.app.R.id.tvBannerNumber).text =
            toStringBuilder("${index + 1}", "/", "${bannerList.size}")
    }

    private fun initVpAdapter() {
        mAdapter.setList(bannerList)
        vpVideoImg.adapter = mAdapter
        vpVideoImg.currentItem = index
    }

    private fun initListener() {
        ivBackReturn.setOnClickListener(this)
        vpVideoImg.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The adapter tracks only one player, so it is resumed on any video page and
                // paused on every other page.
                if (bannerList[position].imgType == 2) {
                    mAdapter.videoPlayer?.onVideoResume()
                } else {
                    mAdapter.videoPlayer?.onVideoPause()
                }
                findViewById<AppCompatTextView>(com.zenlato.app.R.id.tvBannerNumber).text =
                    toStringBuilder("${position + 1}", "/", "${mAdapter.data.size}")
            }
        })
        mAdapter.onThreadImgClick {
            startActivity(
                Intent(
                    this@LookImgActivity, ThreeDimensionalActivity::class.java
                ).putExtra("stereoImg", it).putExtra("stereoTitle", mStoreTitle ?: "")
            )
        }
    }

    private fun initView() {
        ivBackReturn = findViewById(R.id.ivBack)
        vpVideoImg = findViewById(R.id.vpVideoImg)
        statusView = findViewById(R.id.statusView)
    }

    override fun onClick(p0: View?) {
        if (p0?.id == R.id.ivBack) {
            finish()
        }
    }

    /**
     * Releasing, rather than pausing, frees the player whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        mAdapter.setVideoStop()
    }
}
