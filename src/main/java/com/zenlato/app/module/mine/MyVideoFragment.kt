/*
 * Shows a paged three-column grid of one user's videos, where index picks the list: 0 loads the
 * published list and deletes videos, and other values load the liked list and remove likes.
 * Arguments are read in onCreate and views are bound in onViewCreated. onActivityCreated then
 * builds the adapter, spacing, click handlers and pull listeners, and starts the first load once
 * the fragment is resumed. pageIndex is shared by the first load, load-more and refresh. A long
 * press or child-view click leads through a bottom sheet and a confirm dialog to the delete
 * request, and both dialogs are kept in fields so onDestroyView can dismiss them.
 */
package com.zenlato.app.module.mine

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.ext.singleChildViewClick
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.entity.MyVideo
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.media.ui.activity.VideoPlayActivity
import com.zenlato.app.module.mine.ui.adapter.VideoAdapter
import com.zenlato.app.module.order.info.data.VideoStatus
import com.prinoza.hhw.android.R
import com.youth.banner.util.BannerUtils

class MyVideoFragment : AbstractFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireArguments().let {
            // The casts have no null check, so the bundle must carry an Int under "index" and a
            // Long under "user_id"; only isSelf falls back, to 1, when absent.
            index = it.get("index") as Int
            userId = it.get("user_id") as Long
            isSelf = (it.get("isSelf") as Int?) ?: 1
        }
    }

    companion object {
        fun newInstance(bundle: Bundle) = MyVideoFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Next page to request. It is 0 before the first load and moves up by one after each non-empty
     * first load or load-more.
     */
    private var pageIndex = 0
    private var index = 0


    private lateinit var recyclerview: RecyclerView
    private lateinit var smartRefresh: DefaultSmartRefreshLayout
    private lateinit var myVideoAdapter: VideoAdapter
    private var userId: Long = 0

    private val userViewModel by viewModels<UserViewModel>()
    var pageCount = 18
    /**
     * 0 turns off the delete popup and picks the third-person empty message; 1 picks the
     * first-person one. It is also handed to VideoAdapter.
     */
    var isSelf = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerview = view.findViewById(R.id.recyclerview)
        smartRefresh = view.findViewById<DefaultSmartRefreshLayout>(R.id.smartRefresh)
        smartRefresh.setEnableRefresh(true)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing and clearing both dialogs here keeps them from staying open after the
        // fragment's view is gone.
        if (null != mDeleteBottomDialog) {
            mDeleteBottomDialog?.dismiss()
            mDeleteBottomDialog = null
        }

        if (null != mConfirmDeleteDialog) {
            mConfirmDeleteDialog?.dismiss()
            mConfirmDeleteDialog = null
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Built here, not in onCreate, because the steps below need recyclerview, which
        // onViewCreated binds.
        myVideoAdapter = VideoAdapter(index, isSelf)

        recyclerview.layoutManager = GridLayoutManager(recyclerview.context, 3, RecyclerView.VERTICAL, false)

        recyclerview.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val adapter = parent.adapter as VideoAdapter
                // Turns the adapter position into a data position. With a header, adapter position
                // 4 gives i = 3, the first cell of the second row.
                val i = parent.getChildAdapterPosition(view) - if (adapter.hasHeaderLayout()) 1 else 0

                if (i < 0) {
                    return
                }

                // While the empty view is shown it gets no spacing.
                if (adapter.hasEmptyView()) {
                    return
                }

                // Each cell gets a 1dp bottom gap, and cells outside the third column also get a
                // 1dp right gap. For example, i = 2 gives 3 % 3 == 0, so no right gap; i = 4 gives
                // 5 % 3 == 2, so it gets a gap.
                outRect.bottom = BannerUtils.dp2px(1f).toInt()
                if ((i + 1) % 3 != 0) {
                    outRect.right = BannerUtils.dp2px(1f).toInt()
                }
            }
        })

        recyclerview.adapter = myVideoAdapter
        // Must follow the adapter assignment, since it sets the empty view on myVideoAdapter and
        // inflates against requireView().
        updateEmptyView()

        myVideoAdapter.setOnItemLongClickListener { adapter, _, position ->
            showDeletePopup(myVideoAdapter.data[position], position)
            // Returning true marks the long press as handled.
            return@setOnItemLongClickListener true
        }

        myVideoAdapter.singleClick { _, position ->
            val vodId = myVideoAdapter.data[position].vodId
            val status = myVideoAdapter.data[position].status

            // A video with the DOWN status opens the appeal screen instead of playback; a null
            // status plays normally.
            if (status != null && status == VideoStatus.DOWN().status) {
                VideoAppealActivity.startFromMyVideoList(vodId, requireContext())
            } else {
                val data = myVideoAdapter.data

                // The player gets the whole loaded list plus the tapped position, with index and
                // userId.
                VideoPlayActivity.startFromMyVideoList(data, position, index, userId, mContext)
            }
        }

        myVideoAdapter.singleChildViewClick { adapter, position ->
            val video = myVideoAdapter.data[position]

            showDeletePopup(video, position)
        }

        smartRefresh.setOnLoadMoreListener {
            loadData(true)
        }

        smartRefresh.setOnRefreshListener {
            refreshData()
        }

        // Reset so the first load asks for page 0.
        pageIndex = 0
        lifecycleScope.launchWhenResumed {
            loadData()
        }
    }

    private fun refreshData() {
        launchWithNullResult2({
            // A refresh always asks for page 0, whatever pageIndex holds.
            userViewModel.myVideoListAsync(index, userId, 0)
        }, {
            // On an empty result the list is still replaced by the result below, and the header
            // reports no more data.
            if (it.isNullOrEmpty()) {
                smartRefresh.finishRefreshWithNoMoreData()
            } else {
                // A refresh fetches page 0, so the next load-more asks for page 1, as after the
                // first load.
                pageIndex = 1
                smartRefresh.finishRefresh(true)
            }
            myVideoAdapter.setList(it)
        }, {
            smartRefresh.finishRefresh(false)
        }, false)
    }

    /**
     * With loadMore false the result replaces the list; with true it is appended. For example,
     * after a first load pageIndex is 1, and a non-empty load-more fetches page 1, then moves it
     * to 2.
     */
    private fun loadData(loadMore: Boolean = false) {
        launchWithNullResult2({
            userViewModel.myVideoListAsync(index, userId, pageIndex)
        }, {
            if (loadMore) {
                if (it.isNullOrEmpty()) {
                    smartRefresh.finishLoadMoreWithNoMoreData()
                } else {
                    pageIndex += 1
                    myVideoAdapter.addData(it)
                    smartRefresh.finishLoadMore(true)
                }
            } else {
                if (it.isNullOrEmpty()) {
                    // An empty first load turns load-more off and leaves the list alone, so the
                    // empty view stays.
                    smartRefresh.setEnableLoadMore(false)
                } else {
                    pageIndex += 1
                    myVideoAdapter.setList(it)
                }
            }
        }, {
            // A failed first load has no indicator to finish, so only a load-more is closed as
            // failed.
            if (loadMore) {
                smartRefresh.finishLoadMore(false)
            }
        }, false)
    }

    /**
     * Four messages come from isSelf and index. For example, isSelf 0 with index 1 gives the
     * liked-videos message for another user.
     */
    private fun updateEmptyView() {
        val view = layoutInflater.inflate(
            R.layout.layout_no_video,
            (requireView() as ViewGroup),
            false
        )

        val msg = if (isSelf == 1) {
            if (index == 0) {
                "您还没有发布视频作品呦~"
            } else {
                "您还没有喜欢的视频呦~"
            }
        } else {
            if (index == 0) {
                "Ta还没有发布视频作品呦~"
            } else {
                "Ta还没有喜欢的视频呦~"
            }
        }

        view.findViewById<TextView>(R.id.text).text = msg
        myVideoAdapter.setEmptyView(view)
    }

    // 点击我的作品弹出框
    private var mDeleteBottomDialog: BottomSheetDialog? = null
    private var mConfirmDeleteDialog: Dialog? = null

    private fun showDeletePopup(video: MyVideo, position: Int) {
        // Lists of other users (isSelf 0) never offer deletion.
        if (isSelf == 0) {
            return
        }

        // Each call replaces the field with a new sheet, so onDestroyView only dismisses the
        // latest one.
        mDeleteBottomDialog = requireContext().showBottomDialog(R.layout.popup_delete_video)
        mDeleteBottomDialog?.findViewById<TextView>(R.id.tvCancel)?.let { tv ->
            tv.singleClick {
                mDeleteBottomDialog?.dismiss()
            }
        }
        mDeleteBottomDialog?.findViewById<TextView>(R.id.tvDelete)?.let { tv ->
            tv.setOnClickListener {
                // The sheet closes before the confirm dialog opens, so only one is on screen.
                mDeleteBottomDialog?.dismiss()
                confirmToDeleteVideo(video, position)
            }
        }

        mDeleteBottomDialog?.show()
    }

    private fun confirmToDeleteVideo(video: MyVideo, position: Int) {
        mConfirmDeleteDialog = requireContext().showMyDialog(R.layout.popup_confirm_delete_video)
        mConfirmDeleteDialog?.findViewById<TextView>(R.id.tvCancel)?.let { tv ->
            tv.singleClick {
                mConfirmDeleteDialog?.dismiss()
            }
        }
        mConfirmDeleteDialog?.findViewById<TextView>(R.id.tvDelete)?.let { tv ->
            tv.setOnClickListener {
                mConfirmDeleteDialog?.dismiss()
                // The position caught when the popup opened is passed on and later used to remove
                // the row.
                deleteVideo(video.vodId, position)
            }
        }
        mConfirmDeleteDialog?.show()
    }

    private fun deleteVideo(vodId: Long, position: Int) {
        // index 0 deletes the video itself; other lists only remove the like.
        launchWithNullResult2({
            if (index == 0) {
                userViewModel.deleteVideoAsync(vodId)
            } else {
                userViewModel.removeLikeVideoAsync(vodId)
            }
        }, {
            // The row is removed only on success; the failure handler is empty, so a failed
            // request leaves the list unchanged.
            myVideoAdapter.remove(position)
        }, {

        }, true)
    }

}
