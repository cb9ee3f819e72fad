/*
 * Hosts the media section's two pages, a live list and a video list, in a ViewPager2 whose page
 * changes only through a tab tap or setChildIndex. Each tab selection restyles the custom tab
 * views, the top-left icon and the search button. The selected position is kept in lastTabIndex,
 * which starts from the "showIndex" argument. It is also copied as a string tag onto the top-left
 * icon, whose click handler reads the tag to open publishing, verification or the live flow. Views
 * are bound in onViewCreated and first used in onActivityCreated. Starting live checks four
 * runtime permissions and, if any is missing, shows a dialog where each row launches the request
 * registered in onCreate; the result returns through the single RegisterPermissionRequestCallback
 * slot that startLive fills.
 */
package com.zenlato.app.module.media.ui.fragment

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zenlato.app.base.bean.PermissionItem
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.gotoAppSettings
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.inter.OnChangeMainBottomCallback
import com.zenlato.app.base.search.SearchActivity
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.ui.AbstractMainFragment
import com.zenlato.app.module.media.live.LiveActivity
import com.zenlato.app.module.media.ui.activity.PublishVideoActivity
import com.zenlato.app.module.media.ui.auth.VerifyActivity
import com.zenlato.app.ui.MainActivity
import com.prinoza.hhw.android.R

/**
 * desc   : 媒体模块的起始页面
 */
class MediaFragment : AbstractMainFragment() {
    /**
     * createFragment makes a new page from these each time it is asked. Their order must match
     * the tab names in onActivityCreated and the "0" = live, "1" = video tag checks in the
     * top-left click handler.
     */
    private val fragmentList: List<() -> AbstractFragment> = listOf(
        { LiveListFragment.newInstance(Bundle()) },
        { HomeVideoListFragment.newInstance(Bundle()) }
    )

    /**
     * Jumps to the page without animation. TabLayoutMediator turns the page change into a tab
     * selection, so the listener set up in onActivityCreated restyles the tabs. Only valid after
     * onViewCreated has bound homePager.
     */
    fun setChildIndex(index: Int) {
        homePager.setCurrentItem(index, false)
    }

    /**
     * Position of the tab currently styled as selected; the default 1 opens on the video tab. The
     * tab factory uses it to pick the underline that starts visible, and the selection listener
     * reads it as the previous tab before overwriting it.
     */
    private var lastTabIndex: Int = 1

    companion object {
        /**
         * The bundle may carry "showIndex", the tab to open on, which onCreate reads.
         */
        fun newInstance(bundle: Bundle): MediaFragment {
            val fragment = MediaFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var ivMediaTopLeft: ImageView
    private lateinit var homePager: ViewPager2
    private lateinit var mediaTabLayout: TabLayout
    private lateinit var videoSearch: ImageView
    private lateinit var tabLayoutMediator: TabLayoutMediator
    private lateinit var onChangeMainBottomCallback: OnChangeMainBottomCallback
    private var mCapturePermissionDialog: Dialog? = null
    /**
     * Single slot for whoever receives the next permission result. Each startLive call that shows
     * the dialog replaces it.
     */
    private var registerPermissionRequestCallback: RegisterPermissionRequestCallback? = null
    private var cameraLauncher: ActivityResultLauncher<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument bundle and a missing key both give 1.
        lastTabIndex = arguments?.getInt("showIndex", 1) ?: 1
        // Registered in onCreate because activity-result launchers must be registered before the
        // fragment starts. The Boolean result is passed to the current callback and is dropped
        // when none is set.
        cameraLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
            registerPermissionRequestCallback?.callback(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivMediaTopLeft = view.findViewById(R.id.ivMediaTopLeft)
        homePager = view.findViewById(R.id.homePager)
        mediaTabLayout = view.findViewById(R.id.mediaTabLayout)
        videoSearch = view.findViewById(R.id.videoSearch)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unhooks the tab layout from the pager of the view being destroyed. A permission dialog
        // still open is dismissed so it does not outlive the view.
        tabLayoutMediator.detach()
        mCapturePermissionDialog?.dismiss()
        mCapturePermissionDialog = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, no permission result reaches the callback.
        cameraLauncher?.unregister()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val name = listOf("直播", "视频")
        // Each page is built fresh from fragmentList by position, and the pages live under
        // childFragmentManager, tied to this fragment's lifecycle.
        homePager.adapter = object : FragmentStateAdapter(childFragmentManager, lifecycle) {
            override fun getItemCount(): Int {
                return fragmentList.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragmentList[position]()
            }
        }
        // Turns off swiping, so pages change only through tab taps or setChildIndex.
        homePager.isUserInputEnabled = false
        // With true as the third argument, the mediator rebuilds the tabs when the adapter's data
        // changes. Each tab gets its own inflated custom view, and requireView() only supplies
        // layout params because it is not attached. Initially tab 1 is white and tab 0 is bold,
        // and only lastTabIndex shows its underline, until the listener restyles.
        tabLayoutMediator = TabLayoutMediator(
            mediaTabLayout, homePager, true
        ) { tab, position ->
            val layout = layoutInflater.inflate(
                R.layout.layout_media_tab, requireView() as ViewGroup, false
            )
            tab.customView = layout
            val text: TextView = layout.findViewById(R.id.tvMediaTabText)
            text.text = name[position]
            text.setTextColor(if (position == 1) Color.parseColor("#FFFFFFFF") else Color.parseColor("#FFE0E0E0"))
            text.paint.isFakeBoldText = position == 0
            val line: View = layout.findViewById(R.id.mTabLine)
            line.background = getGradientDrawable(
                getCorner(1.5f),
                Color.parseColor("#FF2CCABF"),
                Color.parseColor("#FF119B8B")
            )
            if (position != lastTabIndex) {
                line.visibility = View.INVISIBLE
            } else {
                line.visibility = View.VISIBLE
            }
        }
        tabLayoutMediator.attach()
        mediaTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // the author page belongs to the video tab (1)
                (mContext as? MainActivity)?.setHorizontalScrollEnabled(tab.position == 1)
                // Tab 1 sets video_more and tag "1", which the click handler maps to
                // PublishVideoActivity. Tab 0 sets live_enter and tag "0", which leads to the live
                // path.
                ivMediaTopLeft.setImageResource(if (tab.position == 1) R.drawable.video_more else R.drawable.live_enter)
                ivMediaTopLeft.tag = tab.position.toString()
                // The newly selected tab becomes bold, with dark text on the live tab and white on
                // the video tab, and its underline is shown.
                mediaTabLayout.getTabAt(tab.position)?.customView?.apply {
                    findViewById<TextView>(R.id.tvMediaTabText)?.apply {
                        paint.isFakeBoldText = true
                        if (tab.position == 0) {
                            setTextColor(Color.parseColor("#ff2F3635"))
                        } else {
                            setTextColor(Color.parseColor("#ffffffff"))
                        }
                    }
                    findViewById<View>(R.id.mTabLine).visibility = View.VISIBLE
                }
                // At startup lastTabIndex already equals the tab, so nothing is reset. Otherwise
                // the old tab loses its bold and underline: moving from 1 to 0 greys tab 1 to
                // #999999, while moving from 0 to 1 sets tab 0 to #E0E0E0.
                if (lastTabIndex != tab.position) {
                    mediaTabLayout.getTabAt(lastTabIndex)?.customView?.apply {
                        findViewById<TextView>(R.id.tvMediaTabText)?.apply {
                            paint.isFakeBoldText = false
                            setTextColor(Color.parseColor(if (lastTabIndex == 1) "#ff999999" else "#ffE0E0E0"))
                        }
                        findViewById<View>(R.id.mTabLine).visibility = View.INVISIBLE
                    }
                }
                videoSearch.visibility = if (tab.position == 0) View.GONE else View.VISIBLE
                // Must come last, because the block above still needs the previous value.
                lastTabIndex = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // Replays the full restyle; because lastTabIndex already equals the tab here, only
                // the selected-tab styling runs.
                onTabSelected(tab)
            }
        })
        // Selecting the starting tab programmatically runs the same listener (as a reselect when
        // it is the first tab), so the icon, tag and search visibility are set once at startup.
        mediaTabLayout.getTabAt(lastTabIndex)?.select()
        // The action is chosen from the tag written in onTabSelected, not from the pager's current
        // item.
        ivMediaTopLeft.singleClick {
            requireContext().checkLogin {
                val tag = ivMediaTopLeft.tag
                if (tag == "1") {
                    startActivity(
                        Intent(
                            requireContext(),
                            PublishVideoActivity::class.java
                        )
                    )
                }
                if (tag == "0") {
                    val mmkv = defaultMMKV
                    // A stored value of 0, or no stored value (the default is 0), opens
                    // VerifyActivity. Any other stored number goes straight to startLive.
                    val room = mmkv?.getLong("room", 0)
                    if (room == 0L) {
                        startActivity(
                            Intent(
                                requireContext(),
                                VerifyActivity::class.java
                            )
                        )
                    } else {
                        startLive()
                    }
                }
            }
        }

        videoSearch.singleClick {
            startActivity(
                Intent(
                    requireContext(),
                    SearchActivity::class.java
                ).putExtra("search_type", 1)
            )
        }
    }

    /**
     * Holds one receiver only; a later call replaces the earlier one, so only the latest startLive
     * dialog hears results.
     */
    fun registerPermissionRequestCallback(registerPermissionRequestCallback: RegisterPermissionRequestCallback) {
        this.registerPermissionRequestCallback = registerPermissionRequestCallback
    }

    fun setOnChangeMainBottomCallback(callback: OnChangeMainBottomCallback) {
        this.onChangeMainBottomCallback = callback
    }

    /**
     * Opens LiveActivity directly when all four permissions count as granted. Otherwise it shows a
     * full-screen dialog listing them, with ungranted rows first. Tapping an ungranted row
     * requests that permission, and the start button replaces the close button once no row is left
     * ungranted.
     */
    fun startLive() {
        val liveArr = listOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
        ).toTypedArray()
        val desc = listOf(
            "启用存储访问权限",
            "获取设备信息",
            "启用录音权限", "启用相机访问权限"
        ).toTypedArray()
        /*待申请权限*/
        val requestList = mutableListOf<PermissionItem>().apply {
            // PermissionItem rows are built in the same order as liveArr. desc is indexed by the
            // same position, so the two arrays must stay aligned. From Android 13 on, storage
            // writing is never granted and needs no grant, so it counts as granted there.
            liveArr.forEachIndexed { index, permission ->
                add(PermissionItem(permission, desc[index], ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED
                        || (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU), 0))
            }
        }
        /*未授予的权限*/
        val deniedList = mutableListOf<PermissionItem>().apply {
            // The granted flags are taken once at this moment; later grants are written back by
            // the result callback.
            addAll(requestList.filter { !it.granted })
        }
        if (deniedList.isEmpty()) {
            startActivity(Intent(mContext, LiveActivity::class.java))
            return
        }
        // sortBy is stable and false sorts before true. For example, [storage granted, phone
        // denied, audio granted, camera denied] becomes [phone, camera, storage, audio]. Sorting
        // happens before addData, so adapter positions match requestList indices, which the result
        // callback depends on.
        if (requestList.size > 1) {
            requestList.sortBy { it.granted }
        }
        mCapturePermissionDialog = mContext.showMyDialog(R.layout.dialog_capture_permission)
        mCapturePermissionDialog?.show()
        // Stretches the dialog window to fill the screen; the attributes are assigned back so the
        // new size takes effect.
        mCapturePermissionDialog?.window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }?.let {
            mCapturePermissionDialog?.window?.attributes = it
        }
        mCapturePermissionDialog?.findViewById<AppCompatTextView>(com.youth.banner.R.id.title)?.apply {
            text = "开直播"
        }
        mCapturePermissionDialog?.findViewById<AppCompatTextView>(R.id.title1)?.apply {
            text = "允许访问即可开直播"
        }
        val cancelButton =
            mCapturePermissionDialog?.findViewById<AppCompatImageView>(R.id.mCancelPermission)
        val confirmButton =
            mCapturePermissionDialog?.findViewById<AppCompatTextView>(R.id.btnCapture)
        // Dismisses the dialog and opens LiveActivity. The button is reachable only after
        // updateCaptureButton makes it visible.
        confirmButton?.apply {
            text = "开始直播"
            singleClick {
                mCapturePermissionDialog?.dismiss()
                mCapturePermissionDialog = null
                startActivity(Intent(mContext, LiveActivity::class.java))
            }
        }
        // Clearing mCapturePermissionDialog leaves nothing for onDestroyView to dismiss.
        cancelButton?.singleClick {
            mCapturePermissionDialog?.dismiss()
            mCapturePermissionDialog = null
        }
        val adapter = object : BaseQuickAdapter<PermissionItem, BaseViewHolder>(
            R.layout.adapter_permission_item
        ) {
            /**
             * [helper]:viewholder的帮助类
             * [item]:对应的实体数据
             */
            override fun convert(helper: BaseViewHolder, item: PermissionItem) {
                // Ungranted rows get teal text and no icon. Granted rows get grey text with
                // icon_permission_unselected on the left, 8dp apart; at density 2.0, for example,
                // 8dp becomes 16px, truncated by toInt.
                val tvPermissionItem =
                    helper.getView<AppCompatTextView>(R.id.tvPermissionItem)
                tvPermissionItem.text = item.desc
                if (!item.granted) {
                    tvPermissionItem.setTextColor(Color.parseColor("#FF2CCABF"))
                    tvPermissionItem.compoundDrawablePadding = 0
                    tvPermissionItem.setCompoundDrawables(null, null, null, null)
                } else {
                    tvPermissionItem.setTextColor(Color.parseColor("#ffacacac"))
                    tvPermissionItem.compoundDrawablePadding =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8f,
                            tvPermissionItem.resources.displayMetrics
                        ).toInt()
                    val drawable1 = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.icon_permission_unselected
                    )?.apply {
                        // setCompoundDrawables draws nothing unless the drawable has bounds, so
                        // the icon is given its intrinsic size here.
                        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    }
                    tvPermissionItem.setCompoundDrawables(drawable1, null, null, null)
                }
            }
        }.also {
            mCapturePermissionDialog?.findViewById<RecyclerView>(R.id.mPermissionListView)?.adapter =
                it
        }
        //item click: request the tapped permission if not granted yet
        var itemPosition = 0
        adapter.singleClick { _, position ->
            if (!adapter.data[position].granted) {
                // The launcher result carries only a Boolean, so this records which row the
                // pending request belongs to. The callback below reads it, so it matches one
                // request in flight at a time.
                itemPosition = position
                cameraLauncher?.launch(adapter.data[position].permission)
            }
        }
        // Rows appear only once this adds them; any dialog reaching here has at least one
        // ungranted row.
        adapter.addData(requestList)

        // Show the start button only once every permission is granted
        fun updateCaptureButton(
            list: List<PermissionItem>,
            captureButton: AppCompatTextView?,
            cancelButton: AppCompatImageView?
        ) {
            // If all four rows are granted, firstOrNull returns null and the start button shows.
            // If any row is still false, only the close button shows.
            val index = list.firstOrNull { !it.granted }
            if (index == null) {
                captureButton?.visibility = View.VISIBLE
                cancelButton?.visibility = View.GONE
            } else {
                captureButton?.visibility = View.GONE
                cancelButton?.visibility = View.VISIBLE
            }
        }

        // Sets the starting state; since a row is ungranted here, the close button shows first.
        updateCaptureButton(requestList, confirmButton, cancelButton)
        registerPermissionRequestCallback(object : RegisterPermissionRequestCallback {
            override fun callback(granted: Boolean?) {
                // On denial the granted flag is left unchanged. A row with rational 0 asks whether
                // the system would still show a rationale. If it would, rational stays 0 and the
                // row can be tapped again; if not, rational becomes 1, and the next denial for
                // that row opens the app settings.
                if (granted == false) {
                    if (requestList[itemPosition].rational == 0) {
                        val permission = ActivityCompat.shouldShowRequestPermissionRationale(
                            mContext as MainActivity,
                            requestList[itemPosition].permission
                        )
                        requestList[itemPosition].rational = if (permission) 0 else 1
                    } else {
                        gotoAppSettings(mContext)
                    }
                } else {
                    // Any result other than false lands here, and null is stored as not granted. A
                    // true result marks the row granted, redraws it with its icon, and may reveal
                    // the start button.
                    requestList[itemPosition].granted = granted == true
                    adapter.notifyItemChanged(itemPosition)
                    updateCaptureButton(
                        requestList,
                        confirmButton,
                        cancelButton
                    )
                }
            }
        })
    }

    /**
     * The parameter is nullable; startLive's callback treats false as a denial and stores null as
     * not granted.
     */
    interface RegisterPermissionRequestCallback {
        fun callback(granted: Boolean?)
    }
}
