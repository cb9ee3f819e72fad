/*
 * Hosts the main screen's bottom tab bar and a ViewPager2 that the user cannot swipe, whose five
 * pages come from fragmentFactories. Tab clicks are debounced, pass through the login check, and
 * go to selectCurrentTab, which updates the highlight, the bar background and the pager page, then
 * records lastShowIndex. The middle tab instead opens a full-screen popup for publishing a video
 * or going live. Going live either requests camera, audio, phone and storage permissions through a
 * launcher registered in onCreate, or opens VerifyActivity. MediaFragment pages get this fragment
 * as their callback and can switch tabs through showIndex.
 */
package com.zenlato.app.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.inter.OnChangeMainBottomCallback
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.ui.AbstractMainFragment
import com.zenlato.app.module.cart.CartFragment
import com.zenlato.app.module.media.live.LiveActivity
import com.zenlato.app.module.media.ui.activity.PublishVideoActivity
import com.zenlato.app.module.media.ui.auth.VerifyActivity
import com.zenlato.app.module.media.ui.fragment.MediaFragment
import com.zenlato.app.module.login.LoginActivity
import com.zenlato.app.module.message.ui.MessageFragment
import com.zenlato.app.module.mine.MineFragment
import com.zenlato.app.module.store.ui.fragment.StoreFragment
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger

class MainLeftFragment : AbstractFragment(), OnChangeMainBottomCallback {

    /**
     * Tab positions shared by the tab bar children and the pager pages. Position 2 has no constant
     * because that tab opens the video popup.
     */
    companion object {
        const val SHOW_INDEX_MEDIA = 0
        const val SHOW_INDEX_STORE = 1
        const val SHOW_INDEX_CART = 3
        const val SHOW_INDEX_MINE = 4

        const val SHOW_INDEX_DEFAULT = SHOW_INDEX_MEDIA
    }

    private lateinit var mainTabLayout: LinearLayoutCompat
    private lateinit var mainViewPager: ViewPager2
    private lateinit var mMainVideoTab: AppCompatImageView
    /**
     * Last selected tab. It lives on the fragment instance, so a view rebuilt after onDestroyView
     * reselects it in onViewCreated.
     */
    private var lastShowIndex = SHOW_INDEX_DEFAULT

    private val mVideoTabIndex = 2          // "视频"按钮的index
    private var mVideoPopup: PopupWindow? = null

    /**
     * Makes the pager's pages, position i from fragmentFactories[i]; the adapter asks for a new
     * page each time, so a restored pager keeps its own. The SHOW_INDEX_* constants must match
     * this order.
     */
    private val fragmentFactories: List<() -> AbstractMainFragment> =
        listOf({ MediaFragment.newInstance(Bundle()) },
            { StoreFragment.newInstance() },
            { MessageFragment.newInstance(Bundle()) },
            { CartFragment() },
            { MineFragment.newInstance() }
        )

    /** 获取主播权限回调 */
    private var mLivePermissionLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * The attach listener is added before super.onCreate because child fragments restored from
     * saved state are attached during that call. Added later, a restored MediaFragment would miss
     * the callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //媒体界面可以修改底部导航（包括恢复的页面）
        childFragmentManager.addFragmentOnAttachListener { _, fragment ->
            (fragment as? MediaFragment)?.setOnChangeMainBottomCallback(this@MainLeftFragment)
        }
        super.onCreate(savedInstanceState)

        //获取主播权限
        mLivePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val hasDenied = result?.values?.contains(false) == true
            if (!hasDenied) {
                startActivity(Intent(requireContext(), LiveActivity::class.java))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_left, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainTabLayout = view.findViewById(R.id.mainTabLayout)
        mainViewPager = view.findViewById(R.id.mainViewPager)
        mMainVideoTab = view.findViewById(R.id.mMainVideoTab)

        //不允许滑动
        mainViewPager.isUserInputEnabled = false

        // Keeps up to three pages on each side of the current one alive, so from position 0 pages
        // 1 to 3 stay created and only position 4 is outside the window.
        mainViewPager.offscreenPageLimit = 3

        mainViewPager.adapter =
            object : FragmentStateAdapter(this@MainLeftFragment) {
                override fun getItemCount(): Int {
                    return fragmentFactories.size
                }

                override fun createFragment(position: Int): Fragment {
                    return fragmentFactories[position]()
                }
            }

        // Declared here so the listener below captures it and every tab click of this view shares
        // the same timer.
        var mLastTabClickTime = 0L
        val btnClickListener = View.OnClickListener {
            val position = it.tag as Int

            // A click on the current tab returns before the timer is touched. A click within 300
            // ms of the previous counted click is dropped and restarts the window, so for clicks
            // at 0, 200 and 400 ms only the first acts, since 400 − 200 is still under 300.
            if (position == lastShowIndex) {
                Logger.d("MainActivity         position:$position,lastShowIndex:$lastShowIndex")
                return@OnClickListener
            } else if (System.currentTimeMillis() - mLastTabClickTime < 300) {
                Logger.d("MainActivity          mLastTabClickTime---------")
                mLastTabClickTime = System.currentTimeMillis()
                return@OnClickListener
            }
            mLastTabClickTime = System.currentTimeMillis()
            // The onNext block switches the tab directly. In the login block, positions above
            // SHOW_INDEX_STORE (2, 3 and 4) open LoginActivity instead, while positions 0 and 1
            // still switch.
            checkLogin(requireContext(), onNext = {
                selectCurrentTab(position)
            }, login = {
                //消息，购物车，我的  需要登录
                if (position > SHOW_INDEX_STORE) {
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                } else {
                    //首页，发现允许不登陆
                    selectCurrentTab(position)
                }
            })
        }

        //设置底部导航
        for (i in 0 until mainTabLayout.childCount) {
            // The tag holds the child index, which is how the click listener maps a tab to its
            // pager position. The children must therefore be in the same order as
            // fragmentFactories.
            mainTabLayout.getChildAt(i)?.apply {
                tag = i
                isSelected = i == lastShowIndex
                setOnClickListener(btnClickListener)
            }
        }

        //选中
        mainViewPager.setCurrentItem(lastShowIndex, false)

        //观察消息未读数量，并显示图标
        LiveEventBus
            .get<Int>("unread_msg_count")
            .observeSticky(viewLifecycleOwner) {
                // observeSticky also delivers the last value posted before this view existed. The
                // badge inside the child at SHOW_INDEX_MINE shows the count only when it is
                // positive and checkLogin() returns true; zero, a negative count or a false check
                // hides it with GONE.
                val unreadCount = it
                val msgTabItem: AppCompatTextView =
                    mainTabLayout.getChildAt(SHOW_INDEX_MINE)
                        .findViewById(R.id.tvUnreadIcon)

                if (unreadCount > 0 && checkLogin()) {
                    msgTabItem.visibility = View.VISIBLE
                    msgTabItem.text = "$unreadCount"
                } else {
                    msgTabItem.visibility = View.GONE
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here keeps the popup window from outliving the view it was anchored to. The
        // reference is cleared so the popup's click handlers see null.
        mVideoPopup?.dismiss()
        mVideoPopup = null
    }

    fun selectCurrentTab(position: Int) {
        // The video tab opens the popup and returns before any selection change, so the current
        // page, the highlight and lastShowIndex stay as they were.
        if (position == mVideoTabIndex) {
            //显示底部"视频"弹窗
            showVideoPopup()
            return
        }
        //tabItem进行选中处理
        for (i in 0 until mainTabLayout.childCount) {
            mainTabLayout.getChildAt(i)?.isSelected = position == i
        }

        // The bar is transparent only over the media page and white over all the others.
        mainTabLayout.background = when (position) {
            SHOW_INDEX_MEDIA -> ColorDrawable(Color.parseColor("#00000000"))
            else -> ColorDrawable(Color.WHITE)
        }

        //替换viewpager2当前item
        mainViewPager.setCurrentItem(position, false)

        //仅在媒体页允许横向滑动
        (requireActivity() as? MainActivity)?.setHorizontalScrollEnabled(position == SHOW_INDEX_MEDIA)

        lastShowIndex = position
    }

    fun showVideoPopup() {
        // Builds a new PopupWindow on each call and anchors it to the tab bar, centred at the
        // bottom with no offset.
        mVideoPopup = showPopupWindow(mContext)
        mVideoPopup?.showAtLocation(mainTabLayout, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)

        mVideoPopup?.contentView?.apply {
            findViewById<ConstraintLayout>(R.id.mCaptureLayout)?.singleClick {
                mVideoPopup?.dismiss()
                startActivity(Intent(requireContext(),PublishVideoActivity::class.java))
            }
            findViewById<ConstraintLayout>(R.id.mLiveLayout)?.singleClick {
                mVideoPopup?.dismiss()
                // A stored room id of 0 sends the user to VerifyActivity. Any other value, or a
                // null result, requests the permissions, and LiveActivity starts from the launcher
                // callback once all of them are granted.
                val oldRoomId = defaultMMKV?.getLong("room", 0)
                if (oldRoomId == null || oldRoomId != 0L) {
                    //已有直播间，先申请权限再开播
                    val permissions = arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    mLivePermissionLauncher?.launch(permissions)
                } else {
                    //没有直播间，进入认证页
                    startActivity(Intent(mContext, VerifyActivity::class.java))
                }
            }
        }
    }

    /**
     * 创建 视频 PopupWindow
     */
    fun showPopupWindow(context: Context): PopupWindow {
        // The popup fills the window, takes focus and accepts outside touches. A tap on its
        // content view dismisses it, except on the two option layouts, which get their own click
        // handlers in showVideoPopup.
        return PopupWindow(context).apply {
            width = ConstraintLayout.LayoutParams.MATCH_PARENT
            height = ConstraintLayout.LayoutParams.MATCH_PARENT
            isFocusable = true
            isTouchable = true
            isOutsideTouchable = true
            contentView = LayoutInflater.from(context).inflate(R.layout.popup_main_video, null)
            // setTouchModal exists only from API 29, hence the version check.
            if (Build.VERSION.SDK_INT >= 29) {
                isTouchModal = false
            }
            setBackgroundDrawable(null)
            animationStyle = R.style.pop_animation
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING

            contentView.setOnClickListener {
                dismiss()
            }
        }
    }


    /**
     * Callback from MediaFragment. showBottomIndex goes to the attached MediaFragment, so
     * showTopIndex should be SHOW_INDEX_MEDIA; lastShowIndex is set again here even if
     * selectCurrentTab returned early.
     */
    override fun showIndex(showTopIndex: Int, showBottomIndex: Int) {
        selectCurrentTab(showTopIndex)
        lastShowIndex = showTopIndex
        // Only the first attached MediaFragment is updated. If none is attached, showBottomIndex
        // is dropped.
        childFragmentManager.fragments.filterIsInstance<MediaFragment>().firstOrNull()
            ?.setChildIndex(showBottomIndex)
    }


}
