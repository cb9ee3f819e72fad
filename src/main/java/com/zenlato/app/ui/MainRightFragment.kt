/*
 * Shows another user's profile: a header with nickname, avatar, counters, shop and live badges and
 * a follow button, above a two-tab pager of videos. The user id comes from the fragment arguments,
 * and onCreate starts the profile fetch. The result is applied by updateView only once the
 * fragment is resumed, because the views are bound in onViewCreated. updateView fills the header,
 * attaches the pager adapter through initIndicator(userId), and starts the image loads and the
 * follow-state lookup. As the app bar collapses, the large profile block fades into a small
 * top-bar avatar, but only after a one-shot layout flag is set. Dialogs are kept in fields so that
 * onPause and each re-open can dismiss the previous one.
 */
package com.zenlato.app.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.bean.user.UserInfo
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.imageSpan
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.NumUtils
import com.zenlato.app.module.login.LoginActivity
import com.zenlato.app.module.media.live.LiveWatchActivity
import com.zenlato.app.module.mine.MyVideoFragment
import com.zenlato.app.module.mine.UserViewModel
import com.zenlato.app.module.mine.ui.FanListActivity
import com.zenlato.app.module.mine.ui.UserHomeActivity
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R

import de.hdodenhof.circleimageview.CircleImageView

import java.lang.ref.WeakReference
import java.util.ArrayList

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MainRightFragment : AbstractFragment() {

    private lateinit var mTypeface: Typeface
    internal lateinit var mTopBackImageView: AppCompatImageView
    private lateinit var mProfileParentLayout: ConstraintLayout
    private lateinit var mVideoPager: ViewPager2
    private lateinit var ivTopUserAvatar: CircleImageView
    private lateinit var mVideoIndicator: MagicIndicator
    private lateinit var mVideoPagerAdapter: FragmentStateAdapter
    /**
     * Holds the two page fragments built by initIndicator(). initIndicator(userId) indexes 0 and 1
     * directly, so it must run after that. onDestroyView clears the list, so each new view adds
     * exactly two again.
     */
    private val mVideoFragmentList = ArrayList<MyVideoFragment>()
    private lateinit var mAppBarLayout: AppBarLayout
    private lateinit var ivLive: AppCompatImageView

    /**
     * Read from the arguments in onCreate. When an arguments bundle exists but has no user_id
     * entry, getLong yields 0 rather than null. It is set to null in onDestroyView, after which
     * showBlockConfirmDialog returns early.
     */
    private var userId: Long? = null

    internal val userViewModel: UserViewModel by viewModels()

    private lateinit var avatarLayout: RelativeLayout
    private lateinit var mLivingLayout: LinearLayoutCompat
    private lateinit var tvUserName: TextView
    private lateinit var ivUserAvatar: CircleImageView
    private lateinit var tvPraise: TextView
    private lateinit var tvAttention: TextView
    private lateinit var tvFans: TextView
    private lateinit var tvMerchant: TextView
    private lateinit var tvLive: AppCompatImageView
    private lateinit var mCoordinatorLayout: CoordinatorLayout
    private lateinit var mErrorLayout: RelativeLayout
    private lateinit var tvErrorInfo: AppCompatTextView
    private lateinit var tvFollow: TextView

    /**
     * Last fetched profile. The counter click handlers read it and do nothing while it is null,
     * which is before the fetch succeeds or after onDestroyView.
     */
    internal var mUserInfo: UserInfo? = null

    private var mMoreSettingDialog: BottomSheetDialog? = null

    private val storeViewModel: StoreViewModel by viewModels()
    /**
     * Guards refreshByInit so the profile fetch starts at most once until onDestroyView resets it.
     */
    private var isViewCreated = false

    private var mBlockConfirmDialog: Dialog? = null

    /**
     * Kept so a new living animation can cancel the previous one and onDestroyView can stop its
     * infinite repeat.
     */
    private var mLivingAnimatorSet: AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            userId = it.getLong("user_id")
        }
        // The font is loaded here, before onViewCreated, because the three counter views are given
        // this typeface as soon as they are found.
        mTypeface = Typeface.createFromAsset(mContext.assets, "fonts/manrope-extrabold-3.otf")
        // The fetch starts before any view exists. refreshByInit therefore defers the view update
        // on success with launchWhenResumed.
        userId?.let {
            if (!isViewCreated) {
                isViewCreated = true
                refreshByInit(it)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_right, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        avatarLayout = view.findViewById(R.id.avatarLayout)
        tvPraise = view.findViewById(R.id.tvPraise)
        tvPraise.typeface = mTypeface
        mAppBarLayout = view.findViewById(R.id.mAppBarLayout)
        tvAttention = view.findViewById(R.id.tvAttention)
        tvAttention.typeface = mTypeface
        tvFans = view.findViewById(R.id.tvFans)
        tvFans.typeface = mTypeface
        tvFollow = view.findViewById(R.id.tvFollow)
        mTopBackImageView = view.findViewById(R.id.mTopBackImageView)
        mProfileParentLayout = view.findViewById(R.id.mProfileParentLayout)
        ivTopUserAvatar = view.findViewById(R.id.ivTopUserAvatar)
        mVideoIndicator = view.findViewById(R.id.mVideoIndicator)
        mVideoPager = view.findViewById(R.id.viewpager)
        tvMerchant = view.findViewById(R.id.tvMerchant)
        tvLive = view.findViewById(R.id.tvLive)
        ivLive = view.findViewById(R.id.ivLive)
        mLivingLayout = view.findViewById(R.id.mLivingLayout)
        tvUserName = view.findViewById(R.id.tvUserName)
        ivUserAvatar = view.findViewById(R.id.ivUserAvatar)
        mCoordinatorLayout = view.findViewById(R.id.mCoordinatorLayout)
        mErrorLayout = view.findViewById(R.id.mErrorLayout)
        tvErrorInfo = view.findViewById(R.id.tvErrorInfo)
        // Builds the page fragments and the tab navigator now, but the pager gets no adapter until
        // updateView calls initIndicator(userId).
        initIndicator()
        // Both back buttons behave the same way. If the host is MainActivity it scrolls back to
        // its left page; if it is UserHomeActivity it finishes. The as? casts turn the
        // non-matching call into a no-op.
        view.findViewById<AppCompatImageView>(R.id.ivErrorTopLeftBack).singleClick {
            (requireActivity() as? MainActivity)?.smoothScrollToLeft()
            (requireActivity() as? UserHomeActivity)?.finish()
        }
        view.findViewById<AppCompatImageView>(R.id.ivTopLeftBack).singleClick {
            (requireActivity() as? MainActivity)?.smoothScrollToLeft()
            (requireActivity() as? UserHomeActivity)?.finish()
        }
        view.findViewById<AppCompatImageView>(R.id.mTopRightMore).singleClick {
            showMoreSetting()
        }
        view.findViewById<LinearLayout>(R.id.tvPraiseLayout).singleClick {
            mUserInfo?.let {
                showPraiseDialog(it.likeCount)
            }
        }
        // Attention opens the list on tab 1 and fans (below) opens it on tab 0. Both pass the
        // current counts and isSelf false.
        view.findViewById<LinearLayout>(R.id.tvAttentionLayout).singleClick {
            mUserInfo?.let {
                FanListActivity.startFromUserHome(
                    it.id, isSelf = false, tabIndex = 1, fans = it.fansCount, attention = it.followCount, mContext
                )
            }
        }
        view.findViewById<LinearLayout>(R.id.tvFansLayout).singleClick {
            mUserInfo?.let {
                FanListActivity.startFromUserHome(
                    it.id, isSelf = false, tabIndex = 0, fans = it.fansCount, attention = it.followCount, mContext
                )
            }
        }
        // These three listeners are removed together in onDestroyView, so each view registers them
        // once.
        mVideoPager.registerOnPageChangeCallback(mOnPageChangeCallback)
        // The global layout listener sets layoutComplete, which the offset listener waits for
        // before animating.
        mAppBarLayout.viewTreeObserver.addOnGlobalLayoutListener(myOnGlobalLayoutListener)
        mAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener)
    }

    override fun onPause() {
        super.onPause()
        // Dialogs are dismissed and dropped on pause, so none stays attached to a paused screen
        // and the next show builds a fresh one.
        mPraiseDialog?.dismiss()
        mPraiseDialog = null
        releaseMoreSettingDialog()
        releaseBlockConfirmDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewCreated = false
        mAppBarLayout.viewTreeObserver.removeOnGlobalLayoutListener(myOnGlobalLayoutListener)
        mAppBarLayout.removeOnOffsetChangedListener(mOnOffsetChangedListener)
        mVideoPager.unregisterOnPageChangeCallback(mOnPageChangeCallback)
        // The living animation repeats forever, so it has to be cancelled here explicitly.
        mLivingAnimatorSet?.cancel()
        mLivingAnimatorSet = null
        mVideoFragmentList.clear()
        mUserInfo = null
        userId = null
        // Detaching the adapter lets the next view's updateView attach it again after the fragment
        // list has been rebuilt.
        mVideoPager.adapter = null
    }

    /**
     * Ignores offset events until the app bar has finished a global layout.
     */
    private val mOnOffsetChangedListener = AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
        if (!layoutComplete) {
            return@OnOffsetChangedListener
        }
        // verticalOffset is 0 with the bar fully expanded and negative as it collapses, so offset
        // grows linearly with the collapse distance and reaches 1 after 186dp. Example at density
        // 2: 186dp is 372px, so a verticalOffset of -186 gives 0.5. The top avatar is then at half
        // opacity and half size, and the profile block is half faded.
        val offset = -verticalOffset / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 186f, resources.displayMetrics)
        ivTopUserAvatar.alpha = offset
        ivTopUserAvatar.scaleX = offset
        ivTopUserAvatar.scaleY = offset
        // The large profile block fades out in step with the small avatar fading in.
        mProfileParentLayout.alpha = 1 - offset
    }

    private var layoutComplete = false
    /**
     * Holds the fragment through a WeakReference so the view tree observer does not keep a strong
     * reference to it.
     */
    private val myOnGlobalLayoutListener = MyOnGlobalLayoutListener(WeakReference(this))

    /**
     * Stays registered until onDestroyView, but after the first layout it only returns early.
     * layoutComplete therefore switches from false to true once per fragment instance.
     */
    private class MyOnGlobalLayoutListener(private val fragment: WeakReference<MainRightFragment>) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (fragment.get()?.layoutComplete == true) {
                return
            }
            fragment.get()?.layoutComplete = true
        }
    }

    /**
     * Loads the user's image as a bitmap and fits and blurs it with BlurTransformation (radius 25,
     * sampling 4). It is sized to a 500dp square converted to pixels and set as the header
     * background.
     */
    private fun blurTopView(imgUrl: String?) {
        // Any exception thrown while setting up the load hides the background image instead of
        // propagating.
        lifecycleScope.launch(CoroutineExceptionHandler { _, _ ->
            mTopBackImageView.visibility = View.GONE
        } + Dispatchers.IO) {
            Glide.with(mContext)
                .asBitmap()
                .load(generateImgPath(imgUrl))
                .transform(MultiTransformation(FitCenter(), BlurTransformation(25, 4)))
                .override(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500f, resources.displayMetrics).toInt())
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        // The bitmap is applied in a main-dispatcher coroutine because views must
                        // be touched on the main thread. Errors there are swallowed by the empty
                        // handler.
                        lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> } + Dispatchers.Main) {
                            mTopBackImageView.setImageBitmap(resource)
                        }
                    }

                    // Called when Glide clears the request. The placeholder may be null, in which
                    // case the image view is emptied.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        mTopBackImageView.setImageDrawable(placeholder)
                    }
                })
        }
    }

    /**
     * The first lambda fetches the profile, the second receives the fetched profile, and the third
     * receives the failure.
     */
    private fun refreshByInit(userId: Long) {
        launchWithNonResult({ userViewModel.userInfoAsync(userId) }, {
            mUserInfo = it
            // Waits until the fragment is resumed, so the views bound in onViewCreated exist
            // before updateView touches them.
            lifecycleScope.launchWhenResumed {
                mUserInfo?.let { info -> updateView(info) }
            }
        }, {
            // On failure the profile content and header image are hidden, and the error layout is
            // shown with a dark gradient background.
            mCoordinatorLayout.visibility = View.GONE
            mTopBackImageView.visibility = View.GONE
            mErrorLayout.visibility = View.VISIBLE
            mErrorLayout.background = getGradientDrawable(0f, Color.parseColor("#FF2F2D36"), Color.parseColor("#FF1B181D"))
            // One specific API error code gets the user-does-not-exist text, and any other
            // ApiException gets a generic error text. A failure that is not an ApiException leaves
            // the error text as the layout defines it.
            if (it is ApiException) {
                if (it.code == "APP_API_0231") {
                    tvErrorInfo.text = "该用户不存在！"
                } else {
                    tvErrorInfo.text = "出错了！"
                }
            }
        }, false)

    }

    /**
     * Fetches the shop's info and passes it to success. Failures are dropped by the empty error
     * block.
     */
    private fun initShopInfo(shopId: Long, success: (ShopInfo) -> Unit) {
        launchWithNonResult1({
            storeViewModel.shopInfo(shopId)
        }, {
            success(it)
        }, {
        }, true)
    }


    /**
     * Fills the header from one profile, attaches the video pager, and starts the image loads and
     * the follow-state check. It reads views bound in onViewCreated, so it must not run before
     * that.
     */
    internal fun updateView(userInfo: UserInfo) {
        tvUserName.text = userInfo.nickname
        // A null or 0 shopId hides the shop link; any other id shows it. The text starts with
        // three spaces, matching the 0 to 3 range passed to imageSpan for the icon.
        userInfo.shopId?.let { shopId ->
            if (shopId != 0L) {
                tvMerchant.visibility = View.VISIBLE
                tvMerchant.imageSpan("   TA的商铺", ContextCompat.getDrawable(mContext, R.drawable.others_merchants)!!, 0, 3)
                tvMerchant.singleClick {
                    // The shop is fetched again on each click. Only a classifyId of 3 opens
                    // MineClothStoreActivity; any other value, or null, does nothing.
                    initShopInfo(shopId) { info ->
                        info.classifyId?.let {
                            when (it) {
                                3L -> {
                                    MineClothStoreActivity.startForResult(requireContext(), shopId)
                                }
                            }
                        }
                    }
                }
            } else {
                tvMerchant.visibility = View.GONE
            }
        } ?: let {
            tvMerchant.visibility = View.GONE
        }
        when {
            // No room (null or 0) means no live state: a normal avatar ring, no living badge and
            // no anchor badge.
            userInfo.roomId == null || userInfo.roomId == 0L -> {
                avatarLayout.setBackgroundResource(R.drawable.shape_avatar_normal)
                mLivingLayout.visibility = View.GONE
                tvLive.visibility = View.GONE
            }
            // A live room shows the animated living badge, makes it open LiveWatchActivity for
            // that room, and starts the pulse animation below.
            userInfo.living -> {
                avatarLayout.setBackgroundResource(R.drawable.shape_avatar_living)
                mLivingLayout.visibility = View.VISIBLE
                tvLive.visibility = View.GONE
                ivLive.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_living))
                (ivLive.drawable as AnimationDrawable).start()
                mLivingLayout.singleClick {
                    // roomId cannot be null here because the first when branch already handled
                    // null.
                    startActivity(Intent(mContext, LiveWatchActivity::class.java).putExtra("room", userInfo.roomId!!))
                }
                ivUserAvatar.borderColor = Color.parseColor("#FF7CFFE5")
                //圆环外 向内一点点 +向外一点点
                val scaleXAnimator = ObjectAnimator.ofFloat(ivUserAvatar, "scaleX", 1f, 0.97f, 0.95f, 0.93f, 0.9f)
                    .setDuration(1500)
                // The inner avatar shrinks from 1 to 0.9 over 1500 ms, and REVERSE plays it back
                // out, so it breathes in and out indefinitely.
                scaleXAnimator.repeatCount = ObjectAnimator.INFINITE
                scaleXAnimator.repeatMode = ObjectAnimator.REVERSE
                //圆环外 向内一点点 +向外一点点
                val scaleYAnimator = ObjectAnimator.ofFloat(ivUserAvatar, "scaleY", 1f, 0.97f, 0.95f, 0.93f, 0.9f)
                    .setDuration(1500)
                scaleYAnimator.repeatCount = ObjectAnimator.INFINITE
                scaleYAnimator.repeatMode = ObjectAnimator.REVERSE
                //圆环 向外一点点
                val scaleXAnimator2 =
                    ObjectAnimator.ofFloat(avatarLayout, "scaleX", 1f, 1.05f, 1.1f)
                // The ring grows from 1 to 1.1 and RESTART snaps it back to 1 each cycle. The 1500
                // ms start delay applies only before the first run, so later cycles follow without
                // a pause.
                scaleXAnimator2.repeatCount = ObjectAnimator.INFINITE
                scaleXAnimator2.repeatMode = ObjectAnimator.RESTART
                scaleXAnimator2.duration = 1500
                scaleXAnimator2.startDelay = 1500
                //圆环 向外一点点
                val scaleYAnimator2 =
                    ObjectAnimator.ofFloat(avatarLayout, "scaleY", 1f, 1.05f, 1.1f)
                scaleYAnimator2.repeatCount = ObjectAnimator.INFINITE
                scaleYAnimator2.repeatMode = ObjectAnimator.RESTART
                scaleYAnimator2.duration = 1500
                scaleYAnimator2.startDelay = 1500
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                    scaleXAnimator,
                    scaleYAnimator,
                    scaleXAnimator2,
                    scaleYAnimator2
                )
                // Cancelling the previous set first keeps two infinite sets from driving the same
                // views.
                mLivingAnimatorSet?.cancel()
                animatorSet.start()
                mLivingAnimatorSet = animatorSet
            }
            else -> {
                // A room that exists but is not live shows the static anchor badge and a white
                // avatar border.
                avatarLayout.setBackgroundResource(R.drawable.shape_avatar_normal)
                ivUserAvatar.borderColor = Color.parseColor("#FFFFFFFF")
                mLivingLayout.visibility = View.GONE
                tvLive.setImageResource(R.drawable.zhubo_xunzhang)
                tvLive.visibility = View.VISIBLE
            }
        }
        // Writes the user id into both page fragments' arguments before the adapter is attached
        // and adds them.
        initIndicator(userInfo.id)
        blurTopView(userInfo.img)
        Glide.with(this).load(generateImgPath(userInfo.img)).error(R.drawable.touxiang).placeholder(R.drawable.touxiang).into(ivTopUserAvatar)
        // The small top-bar avatar starts invisible; the offset listener raises its alpha as the
        // bar collapses.
        ivTopUserAvatar.alpha = 0f
        Glide.with(this).load(generateImgPath(userInfo.img)).error(R.drawable.touxiang).placeholder(R.drawable.touxiang).into(ivUserAvatar)
        ivUserAvatar.singleClick {
            ImageActivity.start(requireContext(),generateImgPath(userInfo.img))
        }
        // The three counters are formatted through NumUtils with the pattern {0}.
        tvPraise.text = NumUtils.format("{0}", null, userInfo.likeCount)
        tvAttention.text = NumUtils.format("{0}", null, userInfo.followCount)
        tvFans.text = NumUtils.format("{0}", null, userInfo.fansCount)
        // Compares this fragment's userId, not userInfo.id, with the id stored under user_id in
        // defaultMMKV. When they differ the follow button is shown; otherwise it is made
        // INVISIBLE, so its space in the layout stays.
        if (userId != defaultMMKV?.decodeLong("user_id")) {
            tvFollow.visibility = View.VISIBLE
            // A logged-out viewer gets the not-followed state, whose click opens the login screen.
            if (checkLogin()) {
                // The lookup itself runs on IO; the button is updated back on the main thread.
                lifecycleScope.launch(CoroutineExceptionHandler { _, _ ->
                }) {
                    // If the lookup throws, the empty handler swallows the error and the button
                    // keeps whatever text and click handler it had.
                    val flag = userViewModel.isFollowedAsync(userInfo.id)
                    updateFollowText(userInfo.id, flag)
                }
            } else {
                updateFollowText(userInfo.id, false)
            }
        } else {
            tvFollow.visibility = View.INVISIBLE
        }
    }


    /**
     * Sets the background, text and tag (1 when followed, 0 when not) from followed, then rebinds
     * the click handler.
     */
    internal fun updateFollowText(userId: Long, followed: Boolean) {
        if (followed) {
            tvFollow.setBackgroundResource(R.drawable.shape_followed)
            tvFollow.text = "已关注"
            tvFollow.tag = 1
        } else {
            tvFollow.setBackgroundResource(R.drawable.shape_unfollow)
            tvFollow.tag = 0
            tvFollow.text = "+关注"
        }
        if (checkLogin()) {
            // The click captures followed as it was at this call. On success it calls
            // updateFollowText with the opposite value, which replaces this listener, so each
            // toggle sends the current state. Example: not followed, so a click sends false; on
            // success the button shows the followed style and binds a listener that will send
            // true.
            tvFollow.singleClick {
                launchWithNullResult2({
                    userViewModel.updateFollowState(userId, followed)
                }, {
                    if (followed) {
                        updateFollowText(userId, false)
                    } else {
                        updateFollowText(userId, true)
                    }
                }, {
                }, true)
            }
        } else {
            tvFollow.singleClick {
                LoginActivity.startFromUserHome(mContext)
            }
        }
    }

    /**
     * Builds the two page fragments (index 0 and 1, isSelf 0), an adapter that hands out those
     * same instances, and the tab navigator.
     */
    private fun initIndicator() {
        val params1 = Bundle().apply {
            putInt("index", 0)
            putInt("isSelf", 0)
        }
        val params2 = Bundle().apply {
            putInt("index", 1)
            putInt("isSelf", 0)
        }
        mVideoFragmentList.add(MyVideoFragment.newInstance(params1))
        mVideoFragmentList.add(MyVideoFragment.newInstance(params2))
        // createFragment returns the pre-built instances from the list instead of making new ones.
        // That is how the arguments set in initIndicator(userId) reach the pages.
        mVideoPagerAdapter = object : FragmentStateAdapter(this@MainRightFragment) {
            override fun getItemCount(): Int {
                return mVideoFragmentList.size
            }

            override fun createFragment(position: Int): Fragment {
                return mVideoFragmentList[position]
            }
        }
        // Swiping is turned off; pages change only through the tab clicks below.
        mVideoPager.isUserInputEnabled = false
        // The spaces pad the titles, which widens each tab.
        val mTitles = arrayOf("     视频     ", "     喜欢     ")
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mVideoFragmentList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = mTitles[index]
                colorTransitionPagerTitleView.textSize = 13f
                colorTransitionPagerTitleView.getPaint().setFakeBoldText(true)
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#FF999999"))
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#FFFEFFFF"))
                colorTransitionPagerTitleView.setTextColor(Color.parseColor("#FF999999"))
                colorTransitionPagerTitleView.setOnClickListener {
                    // Passing false jumps straight to the page without a scroll animation.
                    mVideoPager.setCurrentItem(index, false)
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#FF2CCABF"))
                // Offsets, line height and radius are given in dp and converted to pixels for the
                // current screen.
                indicator.setYOffset(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics))
                indicator.setXOffset(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, resources.displayMetrics))
                indicator.setLineHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics))
                indicator.setRoundRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, resources.displayMetrics))
                return indicator
            }
        }
        mVideoIndicator.setNavigator(commonNavigator)

    }

    private fun initIndicator(userId: Long) {
        // If a fragment has no arguments bundle, the id is skipped without error.
        mVideoFragmentList[0].arguments?.putLong("user_id", userId)
        mVideoFragmentList[1].arguments?.putLong("user_id", userId)
        mVideoPager.adapter = mVideoPagerAdapter
    }

    private var mPraiseDialog: Dialog? = null
    /**
     * Shows a dialog with the like count, where counts over 99 display as 99+: 150 shows 99+ and
     * 42 shows 42. Both the confirm button and the backdrop layout dismiss it.
     */
    private fun showPraiseDialog(count: Int) {
        mPraiseDialog = showMyDialog(mContext, R.layout.dialog_praise) { dialog ->
            dialog.findViewById<TextView>(R.id.tvMessage)?.text = "${dialog.context.getString(R.string.received)} ${        if (count > 99) "99+" else count.toString()  } ${dialog.context.getString(R.string.praise)} ～"
            dialog.findViewById<TextView>(R.id.btnConfirm)?.singleClick {
                dialog.dismiss()
            }
            dialog.findViewById<LinearLayoutCompat>(R.id.mDialogBackLayout)?.singleClick {
                dialog.dismiss()
            }
        }
        mPraiseDialog?.show()
    }

    /**
     * Forwards every ViewPager2 event to the MagicIndicator so the selected tab and the line
     * follow the pager.
     */
    private val mOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            mVideoIndicator.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            mVideoIndicator.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            mVideoIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
    }

    /**
     * Any sheet still held is dismissed and dropped before a new one is built, so only one exists
     * at a time.
     */
    private fun showMoreSetting() {
        mMoreSettingDialog?.let {
            if(it.isShowing){
                it.dismiss()
            }
            mMoreSettingDialog = null
        }

        mMoreSettingDialog = showBottomDialog(mContext, R.layout.dialog_other_home_setting)
        mMoreSettingDialog?.show()
        mMoreSettingDialog?.findViewById<AppCompatImageView>(R.id.ivClose)?.singleClick {
            releaseMoreSettingDialog()
        }
        // Blocking closes the sheet first, then opens the confirmation dialog.
        mMoreSettingDialog?.findViewById<LinearLayoutCompat>(R.id.layoutBlock)?.singleClick {
            releaseMoreSettingDialog()
            showBlockConfirmDialog()
        }
    }

    private fun releaseMoreSettingDialog() {
        mMoreSettingDialog?.dismiss()
        mMoreSettingDialog = null
    }

    private fun releaseBlockConfirmDialog() {
        mBlockConfirmDialog?.dismiss()
        mBlockConfirmDialog = null
    }

    /**
     * Returns early when userId is null, as it is after onDestroyView. Otherwise it replaces any
     * previous confirmation dialog with a new one.
     */
    private fun showBlockConfirmDialog() {
        if (userId == null) {
            return
        }
        mBlockConfirmDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            mBlockConfirmDialog = null
        }
        mBlockConfirmDialog = showMyDialog(mContext, R.layout.dialog_refund)
        mBlockConfirmDialog?.show()
        mBlockConfirmDialog?.findViewById<TextView>(com.youth.banner.R.id.title)?.text = "是否确定拉黑该用户，您可以在黑名单管理中解除。"
        mBlockConfirmDialog?.findViewById<TextView>(R.id.tvCancel)?.singleClick {
            releaseBlockConfirmDialog()
        }
        mBlockConfirmDialog?.findViewById<TextView>(R.id.tvConfirm)?.let {
            it.text = "拉黑"
            // Confirming closes the dialog and calls block with 1 and this user's id. The result
            // callback is empty, so nothing on screen changes afterwards.
            it.singleClick {
                releaseBlockConfirmDialog()
                userViewModel.block(1, userId!!) {}
            }
        }
    }
}
