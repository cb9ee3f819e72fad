/*
 * Base for live-stream product list fragments: it binds a three-type product adapter into a
 * RecyclerView whose layout manager and decoration come from subclasses. The host activity is
 * captured in onAttach. Views are looked up and wired in onViewCreated, and the adapter shows a
 * loading view until it has data. Item type 0 shows a recommended store good, type 1 an explained
 * good with its request count, and type 2 a group discount; payload rebinds refresh single views
 * only. Taps on the explain button of type-1 rows go to the recommend list fragment.
 */
package com.zenlato.app.module.media.ui.fragment.live

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlato.app.base.bean.media.LiveDiscount
import com.zenlato.app.base.bean.media.LiveExplainGood
import com.zenlato.app.base.bean.store.StoreHomeInfo
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.zenlato.app.module.media.live.LiveActivity
import com.zenlato.app.module.media.viewmodel.LiveViewModel
import com.prinoza.hhw.android.R

abstract class AbstractLiveProductFragment : AbstractFragment() {
    lateinit var mActivity: LiveActivity
    lateinit var refreshLayout: DefaultSmartRefreshLayout
    lateinit var mRecommendProductListView: RecyclerView
    lateinit var bottomLayout: ConstraintLayout
    /**
     * Scoped to this fragment instance, so it is not shared with the activity or sibling
     * fragments.
     */
    val liveViewModel: LiveViewModel by viewModels()

    /**
     * Created with null data. Each itemType 0, 1 or 2 gets its own layout, and btnExplain is
     * registered so its clicks reach the child-click handler set in onViewCreated.
     */
    val mProductAdapter =
        object :
            BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
            init {
                addItemType(
                    0,
                    R.layout.adapter_live_recommend_product
                )
                addItemType(
                    1,
                    R.layout.adapter_audience_live_explain_product
                )
                addItemType(
                    2,
                    R.layout.adapter_audience_live_discount
                )
                addChildClickViewIds(R.id.btnExplain)
            }

            // Partial rebind: each payload is cast to Int and used as a view id.
            // R.id.productIconLayout refreshes only a good's selection background, and
            // R.id.tvRequestExplain refreshes only the request count text. The image and other
            // views are left as they are, and any other Int is ignored.
            override fun convert(
                helper: BaseViewHolder,
                item: MultiItemEntity,
                payloads: List<Any>
            ) {
                for (payload in payloads) {
                    payload as Int
                    if (payload == R.id.productIconLayout) {
                        val good = item as StoreHomeInfo.Good
                        helper.setBackgroundResource(
                            R.id.productIconLayout,
                            if (good.selected) R.drawable.shape_live_product_checked else R.drawable.shape_live_product_normal
                        )
                    }
                    if (payload == R.id.tvRequestExplain) {
                        val liveExplainGood = item as LiveExplainGood
                        helper.setText(
                            R.id.tvRequestExplain,
                            "求讲解 ${liveExplainGood.reqExplainNum}"
                        )
                    }
                }
            }

            override fun convert(
                helper: BaseViewHolder,
                item: MultiItemEntity
            ) {
                // The item type decides which class the item is cast to, so an item whose itemType
                // does not match its class throws at the cast.
                when (item.itemType) {
                    0 -> {
                        val good = item as StoreHomeInfo.Good
                        // Prices are integers divided by 100, and a null lowest price shows as
                        // zero; for example, priceLowest 1999 becomes 19.99 before formatPrice is
                        // applied.
                        helper.setText(
                            R.id.tvProductName,
                            good.title
                        )
                            .setText(
                                R.id.tvProductPrice,
                                "¥${(good.priceLowest ?: 0).toFloat().div(100).formatPrice()}"
                            )
                        Glide.with(context)
                            .load(generateImgPath(good.coverImg))
                            .error(R.drawable.default_placeholder)
                            .placeholder(R.drawable.default_placeholder)
                            .into(helper.getView<ImageView>(R.id.ivProductIcon))
                        // Selected goods get the checked background and others the normal one; the
                        // payload path makes the same choice, so full and partial binds agree.
                        helper.setBackgroundResource(
                            R.id.productIconLayout,
                            if (good.selected) R.drawable.shape_live_product_checked else R.drawable.shape_live_product_normal
                        )
                    }
                    1 -> {
                        val explainGood = item as LiveExplainGood
                        // The %.2f format uses the default locale, so goodsPrice 1999 shows as
                        // 19.99 or with a comma separator, depending on the device.
                        helper.setText(
                            R.id.tvProductOrderNumber,
                            explainGood.sortNo.toString()
                        )
                            .setText(
                                R.id.tvExplainProductName,
                                explainGood.title
                            )
                            .setText(
                                R.id.tvProductPrice,
                                String.format("%.2f", explainGood.goodsPrice.toFloat() / 100)
                            )
                            .setText(
                                R.id.tvRequestExplain,
                                "求讲解 ${explainGood.reqExplainNum}"
                            )
                        Glide.with(context)
                            .load(generateImgPath(explainGood.img))
                            .error(R.drawable.default_placeholder)
                            .placeholder(R.drawable.default_placeholder)
                            .into(helper.getView<ImageView>(R.id.ivProductIcon))
                    }
                    2 -> {
                        val discount = item as LiveDiscount
                        val goods = discount.goods
                        helper.setText(
                            R.id.tvExplainProductName,
                            goods.name
                        )
                            .setText(
                                R.id.tvProductPrice,
                                String.format("%.2f", discount.grouponInfo.price.toFloat() / 100)
                            )
                        val maxCount = discount.grouponInfo.maxCount
                        val userCount = discount.grouponInfo.userCount
                        // While the group has room, the count is shown in the highlight color; for
                        // example, userCount 3 and maxCount 5 give 3/5. Once userCount reaches or
                        // passes maxCount, the finished text is shown in grey.
                        if (userCount < maxCount) {
                            helper.setText(
                                R.id.tvDiscountState,
                                "拼团活动\n${userCount}/$maxCount"
                            )
                                .setTextColor(
                                    R.id.tvDiscountState,
                                    Color.parseColor("#FDCA42")
                                )
                        } else {
                            helper.setText(
                                R.id.tvDiscountState,
                                "拼团活动\n已完成"
                            )
                                .setTextColor(
                                    R.id.tvDiscountState,
                                    Color.parseColor("#999999")
                                )
                        }
                        // This branch loads with the fragment's requireContext rather than the
                        // adapter's context, so it throws if the fragment is detached when the row
                        // binds.
                        Glide.with(requireContext())
                            .load(generateImgPath(discount.sku.skuImg))
                            .error(R.drawable.default_placeholder)
                            .placeholder(R.drawable.default_placeholder)
                            .into(helper.getView<ImageView>(R.id.ivProductIcon))
                    }
                }
            }
        }


    /**
     * Supplied by subclasses and read in onViewCreated, so it must be ready by the time the view
     * is created.
     */
    abstract val layoutManager: RecyclerView.LayoutManager

    abstract val itemDecoration: RecyclerView.ItemDecoration

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException unless the host context is a LiveActivity.
        mActivity = context as LiveActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The inflated layout must contain refreshLayout, bottomLayout and mRecommendListView; a
        // missing id makes the assignment to the non-null lateinit property throw.
        refreshLayout = view.findViewById(R.id.refreshLayout)

        bottomLayout = view.findViewById(R.id.bottomLayout)
        // The bottom bar starts hidden, and nothing in this class shows it again.
        bottomLayout.visibility = View.GONE
        mRecommendProductListView = view.findViewById(R.id.mRecommendListView)
        mRecommendProductListView.layoutManager = layoutManager
        mRecommendProductListView.addItemDecoration(itemDecoration)
        mRecommendProductListView.adapter = mProductAdapter
        // The loading layout stays visible while the adapter's data list is empty.
        mProductAdapter.setEmptyView(R.layout.layout_loading)

        // Only btnExplain clicks on type-1 rows are handled. They call explain with the adapter
        // position after casting this to RecommendProductListFragment, so that branch applies only
        // to that subclass.
        mProductAdapter.singleChildViewClick { itemView, position ->
            val itemPosition = mProductAdapter.data[position]
            if (itemPosition.itemType == 1 && itemView.id == R.id.btnExplain) {
                (this as RecommendProductListFragment).explain(position)
            }
        }
    }

}
