/*
 * Shows a shop's orders in two tabs, with a tab strip on top and a swipeable pager below. onCreate
 * reads the shop id from the launching intent, builds the strip's navigator, forwards pager events
 * into the strip, and then attaches a pager adapter serving two fragments that both receive the
 * shop id. The titles array sets the page count for both the strip and the pager, so its length
 * and order must match the fragment array.
 */
package com.zenlato.app.module.chat.chat

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.module.chat.chat.order.AbstractChatOrderFragment
import com.zenlato.app.module.chat.chat.order.AllChatOrderFragment
import com.zenlato.app.module.chat.chat.order.RefundChatOrderFragment
import com.prinoza.hhw.android.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * Hosts the order and refund tabs for one shop, inflating the layout returned by getLayout.
 */
class ChatOrderActivity : AbstractActivity() {
    /**
     * Set once in onCreate from the intent. A missing extra becomes 0, so it is non-null after
     * onCreate.
     */
    var shopId: Long? = null
    override fun getLayout(): Int {
        return R.layout.activity_chat_order
    }

    /**
     * Resolved lazily on first use, which happens inside onCreate after super.onCreate.
     */
    val mOrderPager: ViewPager2 by lazy { findViewById(R.id.mOrderPager) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "订单"
        shopId = intent.getLongExtra("shop_id", 0)

        // The surrounding spaces widen each title view, which widens each tab and the span the
        // indicator line is measured from.
        val titles = arrayOf("   本店的订单   ", "   本店的退款   ")

        val magicIndicator = findViewById<MagicIndicator>(R.id.magicIndicator)
        // 设置导航视图
        val commonNavigator = CommonNavigator(this)

        // 设置适配器
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return titles.size
            }

            //设置标题下标文字
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                //设置标题文字
                colorTransitionPagerTitleView.text = titles[index]
                //标题字体大小
                colorTransitionPagerTitleView.textSize = 13F
                colorTransitionPagerTitleView.paint.isFakeBoldText = true
                //设置正常标题颜色
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#FF2F3635")
                //设置选中标题颜色
                colorTransitionPagerTitleView.selectedColor = Color.parseColor("#FF2F3635")
                // Normal and selected colors are identical, so tab text does not change color on
                // selection; only the indicator line marks the current tab.
                colorTransitionPagerTitleView.setTextColor(Color.parseColor("#FF2F3635"))
                //设置点击事件，便于联动切换
                colorTransitionPagerTitleView.setOnClickListener {
                    // Passing false jumps straight to the tapped page without a smooth scroll. The
                    // pager callback below then moves the indicator.
                    mOrderPager.setCurrentItem(index, false)
                }
                return colorTransitionPagerTitleView
            }

            //设置指示器
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // 设置指示器颜色
                indicator.setColors(Color.parseColor("#FF2CCABF"))

                // Converts dp to pixels for this screen. For example, at density 2.0, 42dp becomes
                // 84px, 3dp becomes 6px and 1.5dp becomes 3px. The x offset pulls the line in from
                // both sides of the tab.
                indicator.xOffset = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    42.0f,
                    resources.displayMetrics
                )
                // 设置指示器高度
                indicator.lineHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    3.0f,
                    resources.displayMetrics
                )
                // 设置线条的圆角
                indicator.roundRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1.5f,
                    resources.displayMetrics
                )
                return indicator
            }

        }

        magicIndicator.navigator = commonNavigator
        //  和 ViewPager2 联动
        mOrderPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The strip is not bound to the pager on its own, so selection, scroll-state and
            // scroll-offset events are all forwarded to keep the line and tabs in step while
            // swiping.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                magicIndicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                magicIndicator.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                magicIndicator.onPageScrolled(
                    position,
                    positionOffset,
                    positionOffsetPixels
                )
            }
        })

        val allChatOrderFragment = AllChatOrderFragment()
        val refundChatOrderFragment = RefundChatOrderFragment()
        // Index order must match titles: position 0 is all orders and position 1 is refunds.
        val array = arrayOf<AbstractChatOrderFragment>(
            allChatOrderFragment, refundChatOrderFragment
        )
        // Both fragments share this one Bundle. The id is passed as text, so a missing intent
        // extra arrives as "0".
        val bundle = Bundle()
        bundle.putString("shop_id", shopId.toString())
        allChatOrderFragment.arguments = bundle
        refundChatOrderFragment.arguments = bundle

        // getItemCount uses titles.size, so adding a title without adding a fragment to array
        // would make createFragment index past the end of array.
        mOrderPager.adapter = object : FragmentStateAdapter(this@ChatOrderActivity) {
            override fun getItemCount(): Int {
                return titles.size
            }

            override fun createFragment(position: Int): Fragment {
                // Returns the instances built above rather than creating new ones per position.
                return array[position]
            }
        }
    }
}
