/*
 * Shows one page at a time of either the fan list or the followed list for the user id passed in
 * the arguments, picked by the IS_FAN_OR_FOLLOW flag. onCreate reads the arguments, then
 * onViewCreated builds the adapter from them and loads page 0. Scrolling to the end requests the
 * next page. Tapping an avatar opens that user's home page, and tapping the follow button sends a
 * follow request and refreshes that row.
 */
package com.zenlato.app.module.mine.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.UserInfoLiveData
import com.zenlato.app.base.bean.mine.FanInfo
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ext.launchWithNonResult
import com.zenlato.app.base.ext.launchWithNullResult
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.mine.UserViewModel
import com.zenlato.app.module.mine.ui.adapter.MyFansAdapter
import com.prinoza.hhw.android.R

class MyFansFragment : Fragment(R.layout.fragment_my_fans) {

    companion object {
        /**
         * The bundle must hold IS_FAN_OR_FOLLOW and from_whose_home as Boolean and user_id as
         * Long, or the casts in onCreate throw.
         */
        fun newInstance(bundle: Bundle) = MyFansFragment().apply {
            arguments = bundle
        }
    }

    private lateinit var recyclerview: RecyclerView

    private lateinit var smartRefresh: DefaultSmartRefreshLayout

    private lateinit var myFansAdapter: MyFansAdapter
    private val defaultMMKV = AppApplication.sp

    /**
     * Index of the last page loaded. Load-more asks for pageIndex + 1 and only advances it when
     * that page returns items, so an empty or failed load leaves it unchanged.
     */
    private var pageIndex = 0
    /**
     * Page size. A page shorter than this ends paging: asking for 20 and getting 13 marks no more
     * data.
     */
    private var count = 20

    //是否是粉丝列表
    private var isFanOrFollow = true

    //是否同一个人
    private var fromSelf = true

    //用户id
    private var userId = 0L

    val userModel by viewModels<UserViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFanOrFollow = requireArguments()["IS_FAN_OR_FOLLOW"] as Boolean
        fromSelf = requireArguments()["from_whose_home"] as Boolean
        userId = requireArguments()["user_id"] as Long
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerview = view.findViewById(R.id.recyclerview)
        smartRefresh = view.findViewById(R.id.smartRefresh)
        initRecyclerView()
        // Reset because the view can be rebuilt while the fragment instance and its old pageIndex
        // survive, yet the new adapter starts empty.
        pageIndex = 0
        initData()
    }

    fun initRecyclerView() {
        smartRefresh.setOnLoadMoreListener {
            loadMoreData()
        }
        recyclerview.layoutManager =
            LinearLayoutManager(recyclerview.context, LinearLayoutManager.VERTICAL, false)
        // The adapter gets the mode flags at creation, so it must run after onCreate has read the
        // arguments.
        myFansAdapter = MyFansAdapter(isFanOrFollow, fromSelf, checkLogin())
        recyclerview.adapter = myFansAdapter

        myFansAdapter.singleChildViewClick { itemView: View, position: Int ->
            when (itemView.id) {
                R.id.head_img -> {
                    val userInfo = myFansAdapter.data[position] as FanInfo
                    val userId = userInfo.userId
                    // Skips the current user's own row. A missing preference store falls back to
                    // id 0.
                    if (userId != (defaultMMKV?.getLong("user_id", 0) ?: 0L)) {
                        UserHomeActivity.startFromShop(userId, requireContext())
                    }
                }

                R.id.guanzhu -> {
                    // Passes the toggled selection state of the follow button.
                    follow(
                        position,
                        myFansAdapter.data[position] as FanInfo,
                        !itemView.isSelected
                    )
                }
            }
        }
        myFansAdapter.setEmptyView(R.layout.layout_no_fans)
    }

    /**
     * 初始化数据
     */
    fun initData() {
        launchWithNullResult({
            userModel.fanListAsync(
                userId,
                pageIndex,
                count,
                isFanOrFollow
            )
        }, { data ->
            if (!data.isNullOrEmpty()) {
                // Rows whose userId matches the stored user id are marked isSelf.
                val userId = defaultMMKV?.decodeLong("user_id")
                myFansAdapter.addData(data.map {
                    it.isSelf = it.userId == userId
                    it
                })
            }
        }, {
        }, true)
    }


    /**
     * 加载更多数据
     */
    fun loadMoreData() {
        launchWithNullResult({
            userModel.fanListAsync(
                userId,
                pageIndex + 1,
                count,
                isFanOrFollow
            )
        }, { data ->
            if (!data.isNullOrEmpty()) {
                pageIndex++
                val userId = defaultMMKV?.decodeLong("user_id")
                myFansAdapter.addData(data.map {
                    it.isSelf = it.userId == userId
                    it
                })
                // The result sets whether the refresh layout still offers load-more.
                if (data.size < count) {
                    smartRefresh.finishLoadMoreWithNoMoreData()
                } else {
                    smartRefresh.finishLoadMore(true)
                }
            } else {
                smartRefresh.finishLoadMoreWithNoMoreData()
            }
        }, {
            // The error callback only marks the load-more as failed, so the same page is asked for
            // again next time.
            smartRefresh.finishLoadMore(false)
        }, true)
    }

    /**
     * 关注
     */
    fun follow(position: Int, info: FanInfo, status: Boolean) {
        // The request runs only inside the checkLogin callback.
        checkLogin(requireContext(), {
            launchWithNonResult({
                userModel.followAsync(
                    info.userId.toString(),
                    info.mutual == 2,
                )
            }, {
                // The server's mutual value replaces the local one before the row is redrawn.
                info.mutual = it.mutual
                // The payload R.id.guanzhu allows a partial rebind of that row instead of a full
                // one.
                myFansAdapter.notifyItemChanged(position, R.id.guanzhu)
                // Publishes the new follow state, which is true when the returned mutual is not 2.
                UserInfoLiveData.updateFollow(info.userId, it.mutual != 2)
            }, {

            }, true)
        })
    }

}
