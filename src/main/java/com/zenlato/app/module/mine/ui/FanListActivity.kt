/*
 * Shows two pages of MyFansFragment that differ only in the IS_FAN_OR_FOLLOW flag. It opens with
 * the user, counts and initial tab passed by startFromUserHome. The counts in the tab titles are
 * read once at launch and don't change while the screen is open. TabLayoutMediator keeps the
 * selected tab and page in step, with titles taken from the same index as the pages.
 */
package com.zenlato.app.module.mine.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ui.AbstractActivity

/**
 * 粉丝 / 关注列表，两个标签页：0 粉丝，1 关注
 */
class FanListActivity : AbstractActivity() {

    companion object {
        /**
         * @param userId 列表所属的用户
         * @param isSelf 是否是登录用户自己的列表
         * @param tabIndex 打开时选中的标签：0 粉丝，1 关注
         * @param fans 粉丝数
         * @param attention 关注数
         */
        fun startFromUserHome(userId: Long?, isSelf: Boolean, tabIndex: Int, fans: Int, attention: Int, context: Context) {
            // A null userId is sent as 0L, the same default onCreate uses when the extra is
            // missing.
            context.startActivity(
                Intent(context, FanListActivity::class.java)
                    .putExtra("user_id", userId ?: 0L)
                    .putExtra("is_self", isSelf)
                    .putExtra("tab_index", tabIndex)
                    .putExtra("fan_count", fans)
                    .putExtra("follow_count", attention)
            )
        }
    }

    private val fanTabLayout: TabLayout by lazy { findViewById(R.id.fanTabLayout) }
    private val fanViewPager: ViewPager2 by lazy { findViewById(R.id.fanViewPager) }

    override fun getLayout(): Int = R.layout.activity_fan_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userId = intent.getLongExtra("user_id", 0L)
        val isSelf = intent.getBooleanExtra("is_self", false)
        // isSelf chooses both this title and the "from_whose_home" flag passed to each page.
        toolbarTitle.text = if (isSelf) "我的粉丝和关注" else "TA的粉丝和关注"
        val titles = listOf(
            "粉丝 ${intent.getIntExtra("fan_count", 0)}",
            "关注 ${intent.getIntExtra("follow_count", 0)}"
        )
        // Page 0 lists the fans, page 1 the users this user follows.
        val fragments = listOf(true, false).map { isFan ->
            MyFansFragment.newInstance(Bundle().apply {
                putBoolean("IS_FAN_OR_FOLLOW", isFan)
                // This key carries the isSelf boolean, not a user id.
                putBoolean("from_whose_home", isSelf)
                putLong("user_id", userId)
            })
        }
        // createFragment hands back the instance built above for that position instead of building
        // a new one.
        fanViewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        TabLayoutMediator(fanTabLayout, fanViewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
        // Clamped to the two pages: 5 becomes 1 and -1 becomes 0. Passing false switches pages
        // without the scroll animation.
        fanViewPager.setCurrentItem(intent.getIntExtra("tab_index", 0).coerceIn(0, 1), false)
    }
}
