/*
 * A pull-to-refresh header for SmartRefreshLayout that shows one frame animation and drives it
 * from refresh state changes. The animation starts on PullDownToRefresh and stops on
 * RefreshFinish.
 */
package com.zenlato.app.base.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.prinoza.hhw.android.R
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * 自定义下拉刷新header
 */
class LoadingRefreshHeader(
    context: Context?, attrs: AttributeSet?,
    defStyleAttr: Int
) : SimpleComponent(context, attrs, defStyleAttr) {

    /**
     * Both shorter constructors chain to the three-argument one, so the init block runs the same
     * way whichever is used.
     */
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    private var mRefreshHeaderImageView: AppCompatImageView

    private var mAnimationDrawable: AnimationDrawable

    init {
        RelativeLayout.inflate(context, R.layout.layout_loading_refresh_header, this)
        mRefreshHeaderImageView = findViewById<AppCompatImageView>(R.id.mRefreshHeaderImageView)
        // The drawable resource must be an animation-list; otherwise this cast throws while the
        // header is created.
        mAnimationDrawable =
            resources.getDrawable(R.drawable.layout_refresh_loading) as AnimationDrawable
        mRefreshHeaderImageView.setImageDrawable(mAnimationDrawable)
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // All other states leave the animation as it is, so it keeps running through refreshing
        // until RefreshFinish stops it.
        when (newState) {
            RefreshState.PullDownToRefresh -> {
                // 下拉刷新，开启动画
                mAnimationDrawable.start()
            }
            RefreshState.RefreshFinish -> {
                // 结束刷新，停止动画
                mAnimationDrawable.stop()
            }
            else -> {

            }
        }
    }

    /**
     * Delegates to the library; the returned value is the delay in milliseconds before the header
     * collapses.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return super.onFinish(refreshLayout, success)
    }
}
