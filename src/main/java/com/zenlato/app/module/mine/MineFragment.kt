/*
 * Shows the signed-in user's own profile page, with name, avatar, ID, counts, order summary, shop
 * entry and two MyVideoFragment tabs in a ViewPager2. Most values come from the defaultMMKV store,
 * the follow count from the Room userDao, and order and shop data from UserViewModel and
 * StoreViewModel. onCreate measures bar sizes and onViewCreated binds views, registers with
 * EventBus and drives the collapsing header. onActivityCreated wires navigation clicks, and
 * onResume refreshes the values on every resume but builds the tab pager only once per view.
 * onDestroyView undoes the EventBus registration and resets per-view state, and each PayEvent
 * reloads the order summary.
 */
package com.zenlato.app.module.mine

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.PayEvent
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.checkPhone
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractMainFragment
import com.zenlato.app.base.utils.KtTools
import com.zenlato.app.base.utils.NumUtils
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.module.message.MessageActivity
import com.zenlato.app.module.mine.ui.AppSettingActivity
import com.zenlato.app.module.mine.ui.FanListActivity
import com.zenlato.app.module.mine.ui.UserProfileActivity
import com.zenlato.app.module.order.ui.activity.OrderActivity
import com.zenlato.app.module.store.ui.ShopActivity
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R
import com.hitomi.tilibrary.transfer.TransferConfig
import com.hitomi.tilibrary.transfer.Transferee
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.vansz.glideimageloader.GlideImageLoader
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MineFragment : AbstractMainFragment() {
    companion object {
        /**
         * Takes no arguments; everything the page shows is read from the local store or fetched
         * after the view exists.
         */
        fun newInstance(): MineFragment {
            val fragment = MineFragment()
            return fragment
        }
    }

    /**
     * Both view models are scoped to this fragment, so they live as long as the fragment rather
     * than its view.
     */
    private val userViewModel: UserViewModel by viewModels()
    private val storeViewModel: StoreViewModel by viewModels()

    private lateinit var tvUnreadIcon: AppCompatTextView
    private lateinit var tvUserId: TextView
    private lateinit var profileLayout: ConstraintLayout
    private lateinit var tvFans: TextView
    private lateinit var tvAttention: TextView
    private lateinit var tvUserName: TextView
    private lateinit var viewpager: ViewPager2
    private lateinit var videoTabLayout: TabLayout
    private lateinit var ivUserAvatar: QMUIRadiusImageView
    private lateinit var orderLayout: CardView
    private lateinit var tvOrderDesc: TextView
    private lateinit var applyShop: TextView
    private lateinit var appbarLayout: AppBarLayout
    private lateinit var toolbar: Toolbar
    private lateinit var topLayout: ConstraintLayout
    private lateinit var tvToolbarTitle: TextView
    private lateinit var tvPraise: TextView
    private lateinit var titlePraise: TextView
    private lateinit var titleFans: TextView
    private lateinit var titleAttention: TextView

    /**
     * Stays false until the app bar has been laid out once; the offset listener ignores callbacks
     * until then.
     */
    private var layoutComplete = false
    /**
     * Measured app bar height in pixels, used as the divisor for the collapse ratio.
     */
    private var appbarHeight = 0f
    private var hasSetTopMargin = false
    /**
     * Cached counts are passed to FanListActivity so the list page can show them without
     * reloading.
     */
    private var mFollowCount = 0
    private var mFanCount = 0
    /**
     * Gates one-time work in onResume (order summary, tab setup); onDestroyView sets it back to
     * true.
     */
    private var isFirstLoadData = true

    private var tabLayoutMediator: TabLayoutMediator? = null
    private var actionbarSize = 0
    private var statusbarHeight = 0
    /**
     * Kept so onDestroyView can dismiss the praise dialog if it is still showing.
     */
    private var mPraiseDialog: Dialog?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Measured once per fragment instance and reused for the collapse ratio and the header's
        // top margin.
        actionbarSize = KtTools.getActionBarSize(requireContext())
        statusbarHeight = KtTools.getStatusBarHeight(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_myself, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView, so orderSummary only receives events while a
        // view exists.
        EventBus.getDefault().register(this)

        tvOrderDesc = view .findViewById(R.id.tvOrderDesc)
        ivUserAvatar = view.findViewById(R.id.ivUserAvatar)
        tvUserId = view .findViewById(R.id.tvUserId)
        orderLayout = view.findViewById(R.id.orderLayout)
        profileLayout = view .findViewById(R.id.profileLayout)
        titleFans = view .findViewById(R.id.titleFans)
        tvAttention = view .findViewById(R.id.tvAttention)
        titleAttention = view .findViewById(R.id.titleAttention)
        tvFans = view .findViewById(R.id.tvFans)
        appbarLayout = view.findViewById(R.id.appbarLayout)
        tvToolbarTitle = view .findViewById(R.id.tvToolbarTitle)
        tvUserName = view .findViewById(R.id.tvUserName)
        tvPraise = view .findViewById(R.id.tvPraise)
        titlePraise = view .findViewById(R.id.titlePraise)
        topLayout = view .findViewById(R.id.topLayout)
        toolbar = view .findViewById(R.id.toolbar)
        viewpager = view .findViewById(R.id.viewpager)
        videoTabLayout = view .findViewById(R.id.videoTabLayout)
        applyShop = view .findViewById(R.id.applyShop)
        // The unread badge sits inside the toolbar, so it is looked up from the toolbar rather
        // than the root view.
        tvUnreadIcon = toolbar .findViewById(R.id.tvUnreadIcon)
        toolbar.findViewById<View>(R.id.userSetting).singleClick {
            startActivity(Intent(requireContext(), AppSettingActivity::class.java))
        }
        toolbar.findViewById<View>(R.id.top_message).singleClick {
            startActivity(Intent(mContext, MessageActivity::class.java))
        }

        setHasOptionsMenu(true)
        tvToolbarTitle.paint.isFakeBoldText = true
        // The title starts hidden and only becomes visible through the offset listener once the
        // header collapses.
        tvToolbarTitle.alpha = 0f
        // Fades and scales the toolbar title in while the header collapses
        appbarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // Before the first layout appbarHeight is still 0, and this guard keeps the ratio
                // below from dividing by it.
                if (!layoutComplete) {
                    return
                }

                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses. With actionbarSize 150 and appbarHeight 600, offset 0 gives 0.25, so
                // the title is at alpha 0.25 and scale 0.25 and the user name at scale 0.75.
                // Offset -450 gives 1.0, so the title is fully shown and the name is shrunk to 0.
                val alpha: Float = (-1 * verticalOffset + actionbarSize) / appbarHeight
                println("alpha: $alpha")
                // Ratios under 0.2 keep the title fully transparent, though its scale still
                // follows the ratio.
                tvToolbarTitle.alpha = if (alpha < 0.2f) 0.0f else alpha
                tvToolbarTitle.scaleX = alpha
                tvToolbarTitle.scaleY = alpha

                tvUserName.scaleX = 1 - alpha
                tvUserName.scaleY = 1 - alpha
            }
        })

        // Global layout callbacks fire on every layout pass; the flag makes only the first one
        // record the height.
        appbarLayout.getViewTreeObserver().addOnGlobalLayoutListener {

            if (layoutComplete) {
                return@addOnGlobalLayoutListener
            }

            layoutComplete = true
            appbarHeight = appbarLayout.height.toFloat()
        }

        // Pushes the header below the status bar plus 48dp. With a 72px status bar and a 3.0
        // density, the margin is 72 + 144 = 216px.
        val lp = topLayout.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = statusbarHeight + SizeUtils.dp2px(48f)
        topLayout.layoutParams = lp
        titlePraise.singleClick {
            showPraiseDialog()
        }
        tvPraise.singleClick {
            showPraiseDialog()
        }

        ivUserAvatar.singleClick {
            // The avatar is read at tap time, so the preview uses the latest stored value. With
            // none set, a toast ("avatar not set") is shown instead.
            val avatar = defaultMMKV?.decodeString("avatar")
            if (avatar.isNullOrBlank()) {
                showToast("未设置头像")
                return@singleClick
            }

            // Opens a full-screen viewer for the single avatar URL, falling back to the default
            // avatar drawable on error or when missing.
            Transferee.getDefault(context).apply(
                TransferConfig.build()
                    .setSourceUrlList(mutableListOf(generateImgPath(avatar)))
                    .setErrorPlaceHolder(R.drawable.touxiang)
                    .setMissPlaceHolder(R.drawable.touxiang)
                    .setImageLoader(
                        GlideImageLoader.with(context)
                    )
                    .create()
            ).show()
        }
    }

    /**
     * Dialog content is filled inside the showMyDialog callback, and the result is kept so
     * onDestroyView can dismiss it.
     */
    private fun showPraiseDialog() {
        var dialog = requireContext().showMyDialog(
            R.layout.dialog_praise) { dialog ->
                val likeCount = dialog.findViewById<TextView>(R.id.tvPraiseCount)
                // Falls back to 0 when the store is unavailable, and the like count is read fresh
                // each time the dialog opens.
                val praise = defaultMMKV?.decodeInt("like_count", 0) ?: 0
                likeCount.text = NumUtils.format("您共获得{0}个赞", "还未获得任何赞", praise)
                val btnConfirm = dialog.findViewById<TextView>(R.id.btnConfirm)
                btnConfirm?.singleClick {
                    dialog.dismiss()
                }
            }
        mPraiseDialog = dialog
        dialog?.show()
    }

    override fun onStart() {
        super.onStart()
        // A sticky observer immediately gets the last posted unread count and is tied to the view
        // lifecycle.
        LiveEventBus.get<Any>("unread_msg_count")
            .observeSticky(viewLifecycleOwner, Observer { count ->
                val msgCount = count as Int
                // The payload is cast to Int. A count of 3 shows the badge with "3", and 0 or less
                // hides it.
                tvUnreadIcon.visibility = if (msgCount > 0) View.VISIBLE else View.GONE
                if (msgCount > 0) tvUnreadIcon.text = msgCount.toString()
            })
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The user ID is read once here and captured by the four fan/follow click handlers below.
        val userId = defaultMMKV?.getLong("user_id", 0L)
        orderLayout.singleClick {
            startActivity(Intent(requireContext(), OrderActivity::class.java))
        }
        profileLayout.singleClick {
            try {
                val intent = Intent(context, UserProfileActivity::class.java)
                startActivity(intent)
            } catch (e: Exception) {
                Logger.e("start user profile error: ${e.message}")
            }
        }

        titleFans.singleClick {
            // The fans views pass position 0 and the follow views pass 1 as the list page's
            // default position.
            checkUserFansAndLikes(userId, 0)
        }
        tvFans.singleClick {
            checkUserFansAndLikes(userId, 0)
        }
        titleAttention.singleClick {
            checkUserFansAndLikes(userId, 1)
        }
        tvAttention.singleClick {
            checkUserFansAndLikes(userId, 1)
        }
    }

    private fun updateFan() {
        mFanCount = defaultMMKV?.decodeInt("fan_count", 0) ?: 0
        tvFans.text = NumUtils.format("{0}", null, mFanCount)
    }

    private fun updateFollow(count: Int) {
        mFollowCount = count
        tvAttention.text = NumUtils.format("{0}", null, mFollowCount)
    }

    override fun onResume() {
        super.onResume()
        // Runs on the main thread because it touches views; the handler prints any exception
        // instead of rethrowing it.
        lifecycleScope.launch(
            Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
                throwable.printStackTrace()
            }
        ) {
            // Re-read on every resume, so edits made on settings or profile pages show when
            // returning.
            tvUserId.text = String.format(
                "示例平台ID:%s",
                defaultMMKV?.getLong("user_id", 0L)
            )
            updateNickname()
            updateAvatar()
            val like = defaultMMKV?.decodeInt("like_count") ?: 0
            tvPraise.text = NumUtils.format("{0}", null, like)
            val shop = defaultMMKV?.decodeLong("shop")
            // A null value (store unavailable) or 0 means no shop, so the button offers the shop
            // application. Any other ID opens that shop.
            if (shop == null || shop == 0L) {
                applyShop.text = "成为商家"
                applyShop.singleClick {
                    showApplyShopDialog()
                }
            } else {
                applyShop.text = "我的商铺"
                applyShop.singleClick {
                    // Shop details are fetched on each tap and handed to the shop page.
                    initShopInfo(shop) {
                        startActivity(Intent(mContext, ShopActivity::class.java).putExtra("shop_info", it))
                    }
                }
            }
            updateFan()
        }

        // The Room query runs on the IO dispatcher, and only the list size is used.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }) {
            val count = AppApplication.roomClient.userDao.queryAllFollowUsers().size
            // Switches back to main before writing to tvAttention.
            withContext(Dispatchers.Main) {
                updateFollow(count)
            }
        }

        // Order statistics and the tab pager are set up only on the first resume of each view.
        // Later resumes only refresh the text values above.
        if (isFirstLoadData) {
            isFirstLoadData = false
            orderStatics()
            lifecycleScope.launch(
                Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
                    throwable.printStackTrace()
                }
            ) {
                initIndicator()
            }
        }
    }

    private fun initIndicator() {
        val tabTitles = arrayListOf("视频", "喜欢")
        // The same user ID goes to both tabs, which differ only by index (0 videos, 1 likes).
        val userId = defaultMMKV?.decodeLong("user_id") ?: 0L
        val args = Bundle()
        args.putInt("index", 0)
        args.putInt("isSelf", 1)
        args.putLong("user_id", userId)
        val args2 = Bundle()
        args2.putInt("index", 1)
        args2.putInt("isSelf", 1)
        args2.putLong("user_id", userId)
        val fragments = listOf<Fragment>(
            MyVideoFragment.newInstance(args),
            MyVideoFragment.newInstance(args2)
        )
        // The adapter is hosted by this fragment and hands out the two prebuilt fragments by
        // position.
        val adapter = object : FragmentStateAdapter(this@MineFragment) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }

        viewpager?.isUserInputEnabled = true
        viewpager?.adapter = adapter
        // When attached, the mediator calls this lambda once per page to build each tab's custom
        // view.
        val tabLayoutMediator = TabLayoutMediator(videoTabLayout, viewpager,
            { tab: TabLayout.Tab, position: Int ->
                val custom = layoutInflater.inflate(
                    R.layout.layout_mine_video_tab, this
                        .requireView() as? ViewGroup,
                    false
                )
                tab.customView = custom
                val textView = custom.findViewById<TextView>(R.id.mTabText)
                textView.text = tabTitles[position]
                // Tab 0 starts with the selected text colour and a visible underline, tab 1 with
                // the grey colour and a hidden one, matching ViewPager2's initial page 0.
                if (position == 0) {
                    textView.paint.isFakeBoldText = true
                    textView.setTextColor(Color.parseColor("#FF2F3635"))
                } else {
                    textView.paint.isFakeBoldText = true
                    textView.setTextColor(Color.parseColor("#FF999999"))
                }

                val line = custom.findViewById<View>(R.id.mTabLine)
                val top = getCorner(2f)
                val bottom = getCorner(2f)

                line.background = getGradientDrawable(
                    floatArrayOf(
                        top,
                        top,
                        top,
                        top,
                        bottom,
                        bottom,
                        bottom,
                        bottom
                    ),
                    Color.parseColor("#FF2CCABF"),
                    Color.parseColor("#FF119B8B")
                )
                // INVISIBLE rather than GONE, so the tab keeps its height when the underline is
                // hidden.
                line.visibility = if (position == 0) View.VISIBLE else View.INVISIBLE
            })

        this.tabLayoutMediator = tabLayoutMediator
        // Applies the same selected and unselected styling as the initial setup on later tab
        // changes. Tabs without a custom view are skipped.
        videoTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val custom = tab?.customView ?: return
                custom.findViewById<TextView>(R.id.mTabText)?.setTextColor(Color.parseColor("#FF2F3635"))
                custom.findViewById<View>(R.id.mTabLine)?.visibility = View.VISIBLE
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val custom = tab?.customView ?: return
                custom.findViewById<TextView>(R.id.mTabText)?.setTextColor(Color.parseColor("#FF999999"))
                custom.findViewById<View>(R.id.mTabLine)?.visibility = View.INVISIBLE
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // Attached after the adapter is set, because attach builds the tabs from the adapter's
        // item count.
        tabLayoutMediator.attach()
    }

    /**
     * Passes the cached fan and follow counts along so the list page opens on the chosen tab.
     */
    private fun checkUserFansAndLikes(userId: Long?, defaultPosition: Int) {
        FanListActivity.startFromUserHome(userId,true,defaultPosition, mFanCount, mFollowCount,requireContext())
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the mediator and dismissing the dialogs stops them from outliving the
        // destroyed view.
        EventBus.getDefault().unregister(this)
        tabLayoutMediator?.detach()
        mPraiseDialog?.dismiss()
        mPraiseDialog = null
        mApplyShopDialog?.dismiss()
        mApplyShopDialog = null
        // Resetting these flags makes a recreated view measure the app bar again and redo the
        // one-time setup in onResume.
        layoutComplete = false
        appbarHeight = 0f
        hasSetTopMargin = false
        mFollowCount = 0
        mFanCount = 0
        isFirstLoadData = true
    }

    /**
     * EventBus subscriber; each PayEvent received while registered reloads the order summary.
     */
    @Subscribe
    @Suppress("unused")
    fun orderSummary(payEvent: PayEvent) {
        orderStatics()
    }

    private fun updateNickname() {
        val nickname = defaultMMKV?.getString("nickname", "")
        // getString defaults to an empty string, so the fallback label ("unknown") only appears
        // when the store itself is null.
        tvUserName.text = nickname ?: "未知"
        tvToolbarTitle.text = nickname ?: ""
    }

    /**
     * Loads the stored avatar path through generateImgPath, showing the default avatar drawable
     * while loading or on failure.
     */
    private fun updateAvatar() {
        Glide.with(requireContext())
            .load(
                generateImgPath(
                    defaultMMKV?.getString(
                        "avatar",
                        ""
                    )
                )
            )
            .placeholder(R.drawable.touxiang)
            .error(R.drawable.touxiang)
            .into(ivUserAvatar)
    }

    /**
     * Fetches the shop's details through storeViewModel and passes the resulting ShopInfo to the
     * callback, which here opens ShopActivity.
     */
    private fun initShopInfo(shopId: Long, function: (ShopInfo) -> Unit) {
        launchWithNonResult1(
            {
                storeViewModel.shopInfo(shopId)
            },
            { function(it) },
            { },
            true
        )
    }

    /**
     * Kept so a new application dialog can replace an old one and onDestroyView can dismiss it.
     */
    private var mApplyShopDialog: Dialog? = null

    /**
     * 申请成为商家：预填申请手机号（服务端给出的，没有则用登录手机号），同意商家协议后提交申请
     */
    private fun showApplyShopDialog() {
        // First fetches the application phone from userViewModel, then builds the dialog in the
        // success callback, after any previous dialog is dismissed.
        launchWithNullResult2({ userViewModel.getApplyShopPhone() }, { info ->
            mApplyShopDialog?.dismiss()
            mApplyShopDialog = requireContext().showMyDialog(R.layout.dialog_apply_shop) { dialog ->
                val etMobile = dialog.findViewById<EditText>(R.id.etApplyShopMobile)
                // The phone is taken from the fetched info first, then the stored login mobile,
                // then an empty field.
                etMobile.setText(info?.phone ?: defaultMMKV.decodeString("mobile") ?: "")
                val ivAgree = dialog.findViewById<ImageView>(R.id.ivApplyShopAgree)
                // The image's selected state serves as the agreement checkbox and starts
                // unselected.
                ivAgree.singleClick { ivAgree.isSelected = !ivAgree.isSelected }
                dialog.findViewById<TextView>(R.id.tvApplyShopAgreement).singleClick {
                    // Opens the stored agreement URL in WebActivity, titled with the merchant
                    // agreement name.
                    startActivity(
                        Intent(mContext, WebActivity::class.java).putExtra("title", "商家入驻协议")
                            .putExtra("url", defaultMMKV.decodeString("shop_agreement_url"))
                    )
                }
                dialog.findViewById<TextView>(R.id.tvCancel).singleClick { dialog.dismiss() }
                // Checks the phone format first and the agreement second; the request goes out
                // only when both pass.
                dialog.findViewById<TextView>(R.id.tvConfirm).singleClick {
                    val mobile = etMobile.text.toString().trim()
                    if (!checkPhone(mobile)) {
                        showToast("无效的手机号码")
                        return@singleClick
                    }
                    if (!ivAgree.isSelected) {
                        showToast("请先同意商家入驻协议")
                        return@singleClick
                    }
                    // The dialog closes and a "submitted, awaiting review" toast shows only in the
                    // success callback.
                    launchWithNullResult2({ userViewModel.applyShopAsync(mobile) }, {
                        dialog.dismiss()
                        showToast("申请已提交，请等待审核")
                    }, {})
                }
            }
        }, {})
    }

    /**
     * Fills the order card's summary line from userViewModel, on first resume and on each
     * PayEvent.
     */
    private fun orderStatics() {
        launchWithNullResult2(
            {
                userViewModel.orderNumberInfoAsync()
            }, { info ->
                if (info == null) {
                    tvOrderDesc.text = "我的订单"
                    return@launchWithNullResult2
                }
                val sendCount = info.sended
                val unpayCount = info.unpay
                // Orders awaiting receipt take priority over unpaid ones. With sended 2 and unpay
                // 5 it shows 2 awaiting receipt, with sended 0 and unpay 1 it shows 1 awaiting
                // payment, and with both 0 it shows the plain label.
                if (sendCount > 0) {
                    tvOrderDesc.text = "您有${sendCount}个订单正待收货"
                } else if (unpayCount > 0) {
                    tvOrderDesc.text = "您有${unpayCount}个订单正待支付"
                } else {
                    tvOrderDesc.text = "我的订单"
                }
            },
            { },
            false
        )
    }


}
