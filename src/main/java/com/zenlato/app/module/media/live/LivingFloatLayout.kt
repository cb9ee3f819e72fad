/*
 * Live-stream overlay that inflates its own layout and shows the saved avatar, a title, a chat
 * message list and a watch count. Tapping the store button opens a tabbed product popup. Child
 * views are looked up lazily by id, so they resolve only after initViews has inflated the layout.
 * The chat adapter is built over chatEntityList, so callers add messages to that list and then
 * notify tcChatMsgListAdapter. shopId is checked when the store button is tapped, so it must be
 * set to a positive value before the tap for the popup to open.
 */
package com.zenlato.app.module.media.live

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.AppManage
import com.zenlato.app.base.bean.media.TCChatEntity
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.showPopupWindow
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.media.TCChatMsgListAdapter
import com.zenlato.app.module.media.ui.fragment.live.DiscountProductListFragment
import com.zenlato.app.module.media.ui.fragment.live.LiveProductListFragment
import com.zenlato.app.module.media.ui.fragment.live.RecommendProductListFragment
import com.prinoza.hhw.android.R
import com.tencent.imsdk.v2.V2TIMGroupInfo
import de.hdodenhof.circleimageview.CircleImageView

class LivingFloatLayout : FrameLayout {
    /**
     * Each lazy lookup runs on first access, which happens inside initViews after inflate has
     * added the children.
     */
    private val liveStore by lazy {
        findViewById<TextView>(R.id.liveStore)
    }
    private val messageListView by lazy {
        findViewById<RecyclerView>(R.id.im_msg_listview )
    }
    private val livingTitleLayout by lazy {
        findViewById<ConstraintLayout>(R.id.livingTitleLayout)
    }
    private val ivLiveAvatar by lazy {
        findViewById<CircleImageView>(R.id.ivLiveAvatar)
    }
    private val tvLivingTitle by lazy {
        findViewById<TextView>(R.id.tvLivingTitle)
    }
    private val tvLiveWatchCount by lazy {
        findViewById<TextView>(R.id.tvLiveWatchCount)
    }

    /**
     * Assigned in initViews during construction, so it is initialized once the view exists.
     */
    lateinit var tcChatMsgListAdapter :TCChatMsgListAdapter
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }
    fun initViews() {
        inflate(context, R.layout.layout_living_float,this)

        // The avatar path comes from the saved "avatar" preference, and the default image is shown
        // while loading and if loading fails.
        Glide.with(ivLiveAvatar)
            .load(AppApplication.sp?.getString("avatar", "").generateImgPath())
            .error(R.drawable.touxiang)
            .placeholder(R.drawable.touxiang)
            .into(ivLiveAvatar)

        tvLivingTitle.text = "见到你好高兴"
        tcChatMsgListAdapter = TCChatMsgListAdapter(context, messageListView, chatEntityList);
        messageListView.adapter = tcChatMsgListAdapter;
        updateWatchCount(V2TIMGroupInfo().onlineCount)

        // shopId is read at click time, so a value set after construction still applies; zero or a
        // negative id shows the not-a-merchant toast instead.
        liveStore.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                if (shopId > 0){
                    showProductListPopup()
                }else{
                    showToast("您还不是商家")
                }

            }

        })
    }

    fun updateLiveTitle(title: String) {
        tvLivingTitle.setText(title)
    }
    /**
     * Counts up to 9999 are shown as is. Larger ones are divided by 10000 with two decimals, e.g.
     * 15000 gives "1.50w". String.format uses the default locale, so the decimal separator can
     * differ by device.
     */
    fun updateWatchCount(count: Int) {
        var watchCount = "0"
        // Counts above 9999 are shown in units of ten thousand ("w")
        if (count > 9999) {
            watchCount = String.format("%.2fw", count / 10000f)
        } else {
            watchCount = count.toString()
        }
        tvLiveWatchCount.text = "${watchCount}人正在观看"
    }

    fun showProductListPopup(){
        val popupWindow = context.showPopupWindow(R.layout.popup_live_add_product);
        val tabLayout = popupWindow.contentView.findViewById<TabLayout>(R.id.mLiveTabLayout)

        // The cast throws ClassCastException if the top activity is not an AbstractActivity,
        // because its fragment manager and lifecycle host the pages.
        val abstractActivity = AppManage.getTopActivity() as AbstractActivity
        val fragmentManager = abstractActivity.supportFragmentManager
        // Each call builds three new fragments, and the adapter hands back these same instances by
        // position.
        val fragmentLists = listOf(
            LiveProductListFragment.newInstance(Bundle()),
            RecommendProductListFragment.newInstance(Bundle()),
            DiscountProductListFragment.newInstance(Bundle())
        )
        val pager2 = popupWindow.contentView.findViewById<ViewPager2>(R.id.mRecommendPager)
        val mCreateFragmentAdapter = object :
            FragmentStateAdapter(fragmentManager, abstractActivity.lifecycle) {
            override fun getItemCount(): Int {
                return fragmentLists.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragmentLists[position]
            }
        }
        pager2.setAdapter(mCreateFragmentAdapter)

        // Titles are indexed by pager position, so they must match fragmentLists in order and
        // count.
        val mTitleArray = arrayOf(
            "商品选择",
            "推荐商品",
            "活动商品"
        )
        // attach() throws if the pager has no adapter, which is why setAdapter runs first.
        TabLayoutMediator(tabLayout,pager2, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.setText(mTitleArray[position])
            }

        }).attach()

        // Anchored to this view at the bottom with no offset.
        popupWindow.showAtLocation(this,Gravity.BOTTOM,0,0)
    }


    /**
     * Although it is declared below the constructors, this initializer runs before the constructor
     * body calls initViews, so the adapter gets a non-null list.
     */
    val chatEntityList: MutableList<TCChatEntity> = ArrayList()

    /**
     * Not assigned in this class; reading it before a caller sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onLiveOperationCallback: OnLiveOperationCallback

    interface OnLiveOperationCallback {
    }

    /**
     * Zero by default, so the store button only shows the toast until a positive id is set.
     */
    var shopId: Long = 0

}
