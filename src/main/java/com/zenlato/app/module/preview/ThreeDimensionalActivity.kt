/*
 * Shows one 3D image full-screen under a title, scaling it to half the screen height before
 * handing it to a ThreeDimensionalImageView. The image path and title arrive as intent extras from
 * LookImgActivity. onCreate finds the views before the listener and the Glide load use them, and
 * styles the status bar last. CancelAdapt opts this screen out of AutoSize's density adaptation.
 */
package com.zenlato.app.module.preview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.gyf.immersionbar.ImmersionBar
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.utils.getNewBitmap
import com.zenlato.app.base.widget.ThreeDimensionalImageView
import me.jessyan.autosize.internal.CancelAdapt
import java.math.BigDecimal

class ThreeDimensionalActivity : AppCompatActivity(), View.OnClickListener, CancelAdapt {

    private lateinit var ivThreeDimensional: ThreeDimensionalImageView
    private lateinit var ivBack: AppCompatImageView
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var statusView: FrameLayout
    private var mStereoImg = ""
    private var mStoreTitle = ""

    @Suppress("DEPRECATION")
    private fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            if (findViewById<View>(R.id.statusView) != null) {
                statusBarView(findViewById(R.id.statusView))
                statusBarColor(R.color.white)
            }
            @Suppress("DEPRECATION")
            transparentStatusBar()
            statusBarDarkFont(true)
        }.let {
            it.init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_three_dimensional)
        initView()
        initListener()
        initData()
        initImmersionBar()
    }

    private fun initView() {
        ivThreeDimensional = findViewById(R.id.ivThreeDimensional)
        ivBack = findViewById(R.id.ivBack)
        tvTitle = findViewById(R.id.tvTitle)
        statusView = findViewById(R.id.statusView)
    }

    private fun initListener() {
        ivBack.setOnClickListener(this)
    }

    private fun initData() {
        // Both extras are required, and a missing one throws here; LookImgActivity always sends
        // them, using empty strings as fallbacks.
        mStereoImg = generateImgPath(intent.getStringExtra("stereoImg")!!)!!
        mStoreTitle = intent.getStringExtra("stereoTitle")!!
        tvTitle.text = mStoreTitle
        // The image is loaded as a Bitmap through a CustomTarget, so its size can be computed from
        // the decoded pixels before it is shown.
        Glide.with(this).asBitmap().load(mStereoImg)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap, transition: Transition<in Bitmap>?
                ) {
                    resource.run {
                        val halfHeight = ivThreeDimensional.resources.displayMetrics.heightPixels / 2
                        // The width is the aspect ratio rounded half up to a whole number, at
                        // least 1, times half the screen height. For example, a 3000x1000 image on
                        // a 2400-pixel screen becomes 1200 high and 3x1200 = 3600 wide. A
                        // 1000x3000 image rounds to 0, is raised to 1, and becomes 1200 wide.
                        val halfWidth =
                            BigDecimal(width.toDouble() / height).setScale(0, BigDecimal.ROUND_HALF_UP)
                                .toInt().coerceAtLeast(1) * halfHeight
                        val newBitmap = getNewBitmap(this, halfWidth, halfHeight)
                        // The view gets the same scaled bitmap both through setImgInfo and as its
                        // displayed image.
                        ivThreeDimensional.setImgInfo(newBitmap)
                        ivThreeDimensional.setImageBitmap(newBitmap)
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    override fun onClick(p0: View) {
        when (p0.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }


}
