/*
 * Shows a paged list of users from the user view model and lets each row toggle its block state.
 * onCreate binds the adapter, wires the row button to userViewModel.block and load-more to
 * loadBlackList, then loads the first page. pageIndex is the shared paging state: the first load
 * requests it as is, and each later load requests the next index, advancing it only on a non-empty
 * result. A button tap rewrites the item's mutual value and asks the adapter to rebind just that
 * button through a payload.
 */
package com.zenlato.app.module.mine.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.mine.FanInfo
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.mine.UserViewModel
import com.prinoza.hhw.android.R

class BlackListActivity : AbstractActivity() {

    private val mBlackListView : RecyclerView by lazy { findViewById(R.id.mBlackListView) }
    private val mRefreshLayout: DefaultSmartRefreshLayout by lazy { findViewById(R.id.mRefreshLayout) }

    /**
     * Index of the last page appended; it starts at 0 and goes up by one per non-empty load-more.
     */
    private var pageIndex : Int = 0
    /**
     * Expected page size; a load-more returning fewer items is treated as the last page, e.g. 20
     * items keeps loading open while 7 closes it.
     */
    private val pageCount = 20

    private val userViewModel : UserViewModel by viewModels()

    private val mBlackAdapter : BaseQuickAdapter<FanInfo,BaseViewHolder> =
        object : BaseQuickAdapter<FanInfo, BaseViewHolder>(R.layout.fans_item) {

            init {
                // Registers the button so its taps reach the singleChildViewClick handler set in
                // onCreate.
                addChildClickViewIds(R.id.guanzhu)
            }

            override fun convert(holder: BaseViewHolder, item: FanInfo) {
                // mutual 0 gets the first label and any other value gets the second; only mutual 1
                // gets the shape_block background and the dark text color, so 0 and every other
                // value share the other style.
                holder.setText(R.id.name, item.nickname)
                    .setText(R.id.guanzhu, if (item.mutual == 0) "解除拉黑" else if (item.mutual == 1) "拉黑" else "拉黑")
                    .setBackgroundResource(
                        R.id.guanzhu, if (item.mutual == 1)
                            R.drawable.shape_block else R.drawable.shape_black_out
                    )
                    .setTextColor(R.id.guanzhu, Color.parseColor(
                        if (item.mutual == 1) "#FF2F3635" else "#FF28C4B8"
                    ))
                // The same drawable is shown while loading and when the load fails.
                Glide.with(this@BlackListActivity).load(item.img.generateImgPath()).error(R.drawable.touxiang)
                    .placeholder(R.drawable.touxiang)
                    .into(holder.getView<ImageView>(R.id.head_img))
            }

            override fun convert(holder: BaseViewHolder, item: FanInfo, payloads: List<Any>) {
                super.convert(holder, item, payloads)
                payloads.forEach {
                    // Only the payload R.id.guanzhu, sent from the block callback, rebinds the
                    // button; it repeats the full bind's button rules without reloading the avatar
                    // or name.
                    if (it is Int && it == R.id.guanzhu){
                        holder.setText(R.id.guanzhu, if (item.mutual == 0) "解除拉黑" else if (item.mutual == 1) "拉黑" else "拉黑")
                            .setBackgroundResource(
                                R.id.guanzhu, if (item.mutual == 1)
                                    R.drawable.shape_block else R.drawable.shape_black_out
                            )
                            .setTextColor(R.id.guanzhu, Color.parseColor(
                                if (item.mutual == 1) "#FF2F3635" else "#FF28C4B8"
                            ))
                    }
                }
            }
        }

    override fun getLayout(): Int = R.layout.activity_black_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "黑名单管理"
        mBlackListView.adapter = mBlackAdapter
        mBlackAdapter.singleChildViewClick { view, position ->
            when(view.id){
                R.id.guanzhu -> {
                    val info = mBlackAdapter.data[position]
                    val userId = info.userId
                    val mutual = info.mutual
                    // block receives the current value; the callback runs only if the view model
                    // invokes it, and then it writes the new state into the same item object the
                    // adapter holds.
                    userViewModel.block(mutual, userId){
                        // flip the block state locally and refresh only the button
                        info.mutual = mutual xor 1
                        // Passing the button id as payload routes this rebind to the payload
                        // convert overload instead of a full bind.
                        mBlackAdapter.notifyItemChanged(position, R.id.guanzhu)
                    }
                }
            }
        }
        mRefreshLayout.setOnLoadMoreListener {
            loadBlackList(true)
        }
        loadBlackList()
    }

    private fun loadBlackList(loadMore : Boolean = false){
        // With pageIndex at 1, a load-more requests page 2, while the first load requests
        // pageIndex itself.
        launchWithNullResult2({ userViewModel.blackList(if (loadMore) pageIndex + 1 else pageIndex) },{
            if (loadMore){
                if (it.isNullOrEmpty()){
                    mRefreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    pageIndex ++
                    mBlackAdapter.addData(it)
                    if (it.size < pageCount){
                        mRefreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        mRefreshLayout.finishLoadMore(true)
                    }
                }
            } else {
                // A null first page appends nothing; an empty or null first page also stops
                // load-more from triggering while the list does not fill the screen.
                mBlackAdapter.addData(it ?: emptyList())
                if (it.isNullOrEmpty()){
                    mRefreshLayout.setEnableLoadMoreWhenContentNotFull(false)
                }
            }
        },{
            // Only a load-more failure touches the footer, marking it failed; pageIndex is
            // unchanged, so the next attempt requests the same page again.
            if (loadMore){
                mRefreshLayout.finishLoadMore(false)
            }
        },isShowLoading = true)
    }

}
