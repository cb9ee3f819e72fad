/*
 * Shows a bottom sheet for one live room, its id passed in arguments by newInstance and read back
 * in onViewCreated. The brand part loads the current badge text and image through request, and a
 * button sends a trimmed new name, then shows it locally without reloading. Below, a ViewPager2
 * holds two pre-built fan list fragments; TabLayoutMediator gives each tab its title, and each
 * fragment's count callback later rewrites that tab's text with its total.
 */
package com.zenlato.app.module.media.live

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.handleException
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.module.media.live.fragment.AbstractLiveFanFragment
import com.zenlato.app.module.media.live.fragment.LatestFanListFragment
import com.zenlato.app.module.media.live.fragment.LevelFanListFragment
import com.zenlato.app.module.media.viewmodel.LiveViewModel
import kotlinx.coroutines.launch

/**
 * 粉丝团：the room's fan badge, which the anchor can rename, and its fans in two lists, the latest
 * to join (type 1) and by level (type 2); each tab shows how many fans it holds.
 */
class LiveFanDialog : DialogFragment() {

    companion object {
        /**
         * onViewCreated reads the room id back under "room_id"; a dialog made without this factory
         * has no arguments, and requireArguments then throws.
         */
        fun newInstance(roomId: Int) = LiveFanDialog().apply {
            arguments = Bundle().apply { putInt("room_id", roomId) }
        }
    }

    private val liveViewModel by viewModels<LiveViewModel>()
    /**
     * Index order matches the fragment list: position 0 is the latest-joined list, position 1 the
     * level list.
     */
    private val titles = arrayOf("最近加入", "等级排行")

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "live_fan")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_live_fan, container, false)

    /**
     * Runs each time the dialog starts, setting its window to full width, content height and
     * bottom gravity so it sits as a sheet.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val roomId = requireArguments().getInt("room_id")
        val tvBrand = view.findViewById<TextView>(R.id.tvFanBrandDesc)
        val ivBrand = view.findViewById<ImageView>(R.id.ivFanBrandImg)
        val etBrand = view.findViewById<EditText>(R.id.etFanBrand)
        // brand can be null even on a successful reply, so both fields are read through safe
        // calls.
        request({ liveViewModel.liveFanBrand(roomId) }) { brand ->
            tvBrand.text = brand?.fansBrandDesc
            Glide.with(this).load(brand?.fansBrandImg.generateImgPath()).into(ivBrand)
        }
        view.findViewById<View>(R.id.btnSetFanBrand).singleClick {
            // Input that is blank after trimming stops here with a toast, so no request is sent.
            val content = etBrand.text.toString().trim()
            if (content.isEmpty()) {
                showToast("请输入粉丝牌名称")
                return@singleClick
            }
            request({ liveViewModel.setLiveFanBrand(roomId, content) }) {
                // The label shows what was typed rather than a value reloaded from the server.
                tvBrand.text = content
                showToast("粉丝牌已修改")
            }
        }

        val tabLayout = view.findViewById<TabLayout>(R.id.mFanTabLayout)
        val pager = view.findViewById<ViewPager2>(R.id.mFanPager)
        // The instances are built once and reused: createFragment hands back these same objects,
        // which is why the callbacks set below reach the fragments the pager shows.
        val fragments: List<AbstractLiveFanFragment> = listOf(
            LatestFanListFragment.newInstance(Bundle().apply { putInt("room_id", roomId); putInt("type", 1) }),
            LevelFanListFragment.newInstance(Bundle().apply { putInt("room_id", roomId); putInt("type", 2) })
        )
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        TabLayoutMediator(tabLayout, pager) { tab, position -> tab.text = titles[position] }.attach()
        fragments.forEachIndexed { index, fragment ->
            fragment.setOnFansCountCallback(object : AbstractLiveFanFragment.OnFansCountCallback {
                override fun callback(total: Int) {
                    // Replaces the mediator's plain title with the count, e.g. total 12 on tab 0
                    // gives the first title followed by "(12)".
                    tabLayout.getTabAt(index)?.text = "${titles[index]}($total)"
                }
            })
        }
    }

    /**
     * Runs block in the fragment's lifecycleScope and sorts the outcome three ways: a thrown
     * exception goes to handleException, a result whose isSuccess is true passes its data
     * (possibly null) to onSuccess, and any other result shows its msg as a toast.
     */
    private fun <T> request(block: suspend () -> com.zenlato.app.base.base.BaseResult<T>, onSuccess: (T?) -> Unit) {
        lifecycleScope.launch {
            val result = runCatching { block() }
            val value = result.getOrNull()
            when {
                value == null -> handleException(result.exceptionOrNull())
                value.isSuccess() -> onSuccess(value.data)
                else -> showToast(value.msg)
            }
        }
    }
}
