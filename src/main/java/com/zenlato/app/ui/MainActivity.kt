/*
 * Hosts two pages in a MainSlideMenu. A tab fragment is added once to the left container, and a
 * user's home page in the right container is replaced whenever the event bus posts a different
 * "user_id". A tab requested through "show_index" is held in pendingShowIndex and applied only
 * once the tab fragment has a view, from onStart or onNewIntent; it is then reset to -1. Back
 * closes the right page before leaving the activity.
 */
package com.zenlato.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.android.common.lib.widget.MainSlideMenu
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ui.AbstractActivity

/**
 * 主页：左侧 [MainLeftFragment]（底部导航），向左滑出右侧 [MainRightFragment]（当前视频作者主页）
 *
 * extra "show_index"：要选中的底部导航下标（见 MainLeftFragment.SHOW_INDEX_*）
 */
class MainActivity : AbstractActivity() {

    companion object {
        private const val TAG_LEFT = "main_left"
        private const val TAG_RIGHT = "main_right"
    }

    private val mainSlideMenu: MainSlideMenu by lazy { findViewById(R.id.mainSlideMenu) }

    /** 待选中的底部导航，-1 表示没有 */
    private var pendingShowIndex = -1

    /** 右侧主页当前展示的用户 */
    private var rightUserId: Long? = null

    override fun getLayout(): Int = R.layout.activity_main

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        statusBarView.visibility = View.GONE
        // Only on first creation: after recreation the fragment manager restores the tagged left
        // fragment itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.mainLeftContainer, MainLeftFragment(), TAG_LEFT)
                .commit()
        }
        // Not applied here, because the left fragment has only been committed and has no view yet;
        // onStart applies it.
        pendingShowIndex = intent.getIntExtra("show_index", -1)
        // The feed posts the author of the video on screen; the right page shows that user.
        LiveEventBus.get<Long>("user_id").observe(this) { userId ->
            if (userId != null && userId != rightUserId) {
                // The observer is bound to this activity's lifecycle; comparing with rightUserId
                // keeps the current page instead of rebuilding it for the same user.
                showUserHome(userId)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the newest launch.
        setIntent(intent)
        // A new launch without the extra clears any index that was still pending.
        pendingShowIndex = intent?.getIntExtra("show_index", -1) ?: -1
        applyShowIndex()
    }

    override fun onStart() {
        super.onStart()
        // The tab fragment's views exist once the activity has started.
        applyShowIndex()
    }

    private fun applyShowIndex() {
        if (pendingShowIndex < 0) return
        val left = supportFragmentManager.findFragmentByTag(TAG_LEFT) as? MainLeftFragment ?: return
        // The fragment can exist before its view does; returning here keeps the index pending for
        // the next call.
        if (left.view == null) return
        left.selectCurrentTab(pendingShowIndex)
        // Reset so a request selects its tab once, not on every return to the foreground.
        pendingShowIndex = -1
    }

    private fun showUserHome(userId: Long) {
        rightUserId = userId
        val fragment = MainRightFragment().apply {
            arguments = Bundle().apply { putLong("user_id", userId) }
        }
        // Replace drops the previous user's page. commitAllowingStateLoss does not throw if state
        // has already been saved, but such a change may be lost on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainRightContainer, fragment, TAG_RIGHT)
            .commitAllowingStateLoss()
    }

    /** 是否允许左右滑动打开作者主页（仅媒体页允许） */
    fun setHorizontalScrollEnabled(enabled: Boolean) {
        // A page other than the media one must not stay half-scrolled to the right.
        if (!enabled && mainSlideMenu.isRightMenuOpened) {
            mainSlideMenu.closeRightMenu()
        }
        mainSlideMenu.setSlideEnabled(enabled)
    }

    /** 收起作者主页，回到左侧 */
    fun smoothScrollToLeft() {
        mainSlideMenu.closeRightMenu()
    }

    /** 打开作者主页 */
    fun openRightMenu() {
        mainSlideMenu.openRightMenu()
    }

    override fun onBackPressed() {
        // With the author page open, back closes it instead of finishing the activity.
        if (mainSlideMenu.isRightMenuOpened) {
            smoothScrollToLeft()
            return
        }
        super.onBackPressed()
    }
}
