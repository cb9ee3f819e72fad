/*
 * Shows a shop's goods as a paged, searchable list and lets the user send one into a chat or open
 * its detail page. Both loaders request pages from SearchViewModel using the shared searchKey,
 * pageIndex and shopId. loadData replaces the list with the page at pageIndex, and loadMoreData
 * appends the next page. A new search resets pageIndex to 0 and re-enables load-more. The send
 * button passes the good's fields to ChatEventManager's callback and then closes the screen.
 */
package com.zenlato.app.module.chat.chat

import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.android.common.lib.callback.ChatEventManager
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.search.SearchViewModel
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.store.ui.ProductDetailActivity
import com.prinoza.hhw.android.R

class ChatGoodsActivity : AbstractActivity() {

    /**
     * Only used to decide whether more pages exist, and it is not sent with the request. For
     * example, a page of 7 items is fewer than 10 and ends paging, while exactly 10 items leaves
     * load-more open.
     */
    private val pageCount = 10
    /**
     * Zero-based index of the last page that has been shown.
     */
    var pageIndex = 0
    var searchKey: String? = null
    var shopId: Int = 0

    val refreshLayout by lazy { findViewById<DefaultSmartRefreshLayout>(R.id.refreshLayout) }
    val searchView by lazy { findViewById<AppCompatEditText>(R.id.searchView) }
    val searchViewModel by viewModels<SearchViewModel>()

    /**
     * The child view id is registered in init so that singleChildViewClick receives taps on the
     * send button.
     */
    private val mGoodAdapter = object :
        BaseQuickAdapter<GoodInfo.Intro, BaseViewHolder>(R.layout.adapter_chat_good, null) {
        init {
            addChildClickViewIds(R.id.btnSendChatGood)
        }

        override fun convert(holder: BaseViewHolder, item: GoodInfo.Intro) {
            holder.setText(R.id.tvChatOrderGoodName, item.title)
                .setText(R.id.tvChatGoodPrice, formatPrice(item.priceLowest))

            val tvAmount = holder.getView<TextView>(R.id.tvChatGoodPrice)
            // Reads the lateinit typeface, so onCreate must assign it before any row is bound.
            tvAmount.typeface = typeface

            // Glide is tied to the activity, and the same placeholder is shown while loading and
            // on failure.
            Glide.with(this@ChatGoodsActivity)
                .load(generateImgPath(item.coverImg))
                .error(R.drawable.default_placeholder)
                .placeholder(R.drawable.default_placeholder)
                .into(holder.getView<ImageView>(R.id.ivChatGood))
        }
    }

    private lateinit var typeface: Typeface

    override fun getLayout(): Int = R.layout.activity_chat_goods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "商品"
        // The extra is read as a Long defaulting to 0, then narrowed with toInt, so values outside
        // the Int range wrap.
        shopId = intent.getLongExtra("shop_id", 0).toInt()
        typeface = Typeface.createFromAsset(assets, "fonts/manrope-medium-5.otf")

        findViewById<RecyclerView>(R.id.mChatGoodsListView).apply {
            // Gives every item a 10dp top gap and 15dp on both sides, with dp converted to pixels
            // once per decoration.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val top = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10F,
                    this@ChatGoodsActivity.resources.displayMetrics
                ).toInt()
                private val left = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    15F,
                    this@ChatGoodsActivity.resources.displayMetrics
                ).toInt()

                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.top = top
                    outRect.right = left
                    outRect.left = left
                }
            })
            adapter = mGoodAdapter
        }
        mGoodAdapter.setEmptyView(R.layout.layout_no_goods)
        // finish runs inside the let on the list item, so the screen closes even when
        // chatEventCallback is null and nothing is sent.
        mGoodAdapter.singleChildViewClick { view, position ->
            if (view.id == R.id.btnSendChatGood) {
                mGoodAdapter.data[position].let {
                    ChatEventManager.chatEventCallback?.sendGood(
                        it.goodsId,
                        it.coverImg,
                        it.title,
                        it.priceLowest
                    )
                    finish()
                }
            }
        }
        // A row tap opens ProductDetailActivity with the good's id under "good_id".
        mGoodAdapter.singleClick { _, position ->
            startActivity(
                Intent(this, ProductDetailActivity::class.java)
                    .putExtra("good_id", mGoodAdapter.data[position].goodsId)
            )
        }

        // The listener returns true for every editor action, not only for search.
        searchView.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //在这里进行搜索
                searchKey = view.text?.toString()
                // a new search starts again from the first page
                pageIndex = 0
                // Clears a no-more-data state left by an earlier search, so paging works again for
                // the new query.
                refreshLayout.setNoMoreData(false)
                loadData()
            }
            true
        }
        refreshLayout.setOnLoadMoreListener {
            loadMoreData()
        }
        // The first load runs with a null searchKey on page 0.
        loadData()
    }

    fun loadData() {
        // A null result becomes an empty list, which shows the no-goods empty view. Errors are
        // ignored here.
        launchWithNullResult2(
            isShowLoading = true,
            block = {
                searchViewModel.searchGoodsAsync(
                    searchKey,
                    pageIndex,
                    shopId
                )
            },
            onSuccess = {
                mGoodAdapter.setList(it ?: listOf())
            },
            onError = {
            }
        )
    }

    fun loadMoreData() {
        // Requests pageIndex + 1 but advances pageIndex only when items arrive, so an empty or
        // failed page is never counted. Trace: at 0, a page of 10 moves pageIndex to 1 and keeps
        // paging. A following page of 4 moves it to 2 and ends paging.
        launchWithNullResult2(
            isShowLoading = true,
            block = {
                searchViewModel.searchGoodsAsync(
                    searchKey,
                    pageIndex + 1,
                    shopId
                )
            },
            onSuccess = {
                if (it == null || it.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    pageIndex++
                    if (it.size < pageCount) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout.finishLoadMore(true)
                    }
                    mGoodAdapter.addData(it)
                }
            },
            onError = {
                refreshLayout.finishLoadMore(false)
            }
        )
    }
}
