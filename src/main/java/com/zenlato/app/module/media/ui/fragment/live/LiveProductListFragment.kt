/*
 * Shows the shop's goods in a three-column grid during a live session and lets the host pick one
 * good to recommend or to put into a timed group-buy. A grid tap toggles a single selection and
 * sets selectedId and selectedGood, which both action buttons then read. The recommend and
 * discount id lists start from the fragment arguments and grow on each success, and they decide
 * whether the buttons show as already done. The group-buy sheet loads specifications once per good
 * into skuMap and checks stock and price before sending. loadData pages the list, advancing
 * pageIndex only when a load-more succeeds.
 */
package com.zenlato.app.module.media.ui.fragment.live

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.adapter.SpecificationTagAdapter
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.bean.store.StoreHomeInfo
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.getCorner
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.widget.DefaultSmartRefreshLayout
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.zhy.view.flowlayout.TagFlowLayout
import kotlin.math.roundToInt

class LiveProductListFragment: AbstractLiveProductFragment() {

    companion object {
        /**
         * Takes the caller's bundle as-is; onCreate reads the "recommend-id" and "discount-id"
         * long arrays from it.
         */
        fun newInstance(bundle: Bundle): LiveProductListFragment {
            val fragment = LiveProductListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Last page that loaded successfully; 0 after a refresh.
     */
    private var pageIndex: Int = 0
    private lateinit var mLiveAddRecommend: TextView
    private lateinit var mLiveAddDiscount: TextView
    /**
     * Goods id of the most recently tapped item, used by both action buttons and as the skuMap
     * key.
     */
    private var selectedId: Long = 0L
    private var selectedGood: StoreHomeInfo.Good? = null
    /**
     * Adapter position of the currently selected item, or -1 when nothing is selected.
     */
    private var mLastSelectIndex = -1
    private var mDiscountSettingPopup: BottomSheetDialog? = null
    /**
     * Goods already recommended; membership disables the recommend button for that good.
     */
    private val mRecommendGoodIdList: MutableList<Long> = mutableListOf()
    private val mDiscountGoodIdList: MutableList<Long> = mutableListOf()
    private val mCacheIdList: MutableList<Long> = mutableListOf()
    /**
     * Specifications per goods id, filled the first time the group-buy sheet opens for a good so
     * later openings skip the request.
     */
    private val skuMap: MutableMap<Long, List<ProductSku>> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing array leaves the matching list empty.
        val recommendIds = arguments?.getLongArray("recommend-id")
        val discountIds = arguments?.getLongArray("discount-id")
        mRecommendGoodIdList.addAll(recommendIds?.toMutableList() ?: emptyList())
        mDiscountGoodIdList.addAll(discountIds?.toMutableList() ?: emptyList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomLayout.visibility = View.VISIBLE
        refreshLayout = view.findViewById<DefaultSmartRefreshLayout>(R.id.refreshLayout)
        mLiveAddDiscount = view.findViewById(R.id.mLiveAddDiscount)
        mLiveAddRecommend = view.findViewById(R.id.mLiveAddRecommend)
        mProductAdapter.singleClick { itemView, position ->
            // Payload so that only the icon part of the item is redrawn
            val productIcon = R.id.productIconLayout
            // Clears the previous item only when a different item was tapped and one was selected
            // before.
            if (mLastSelectIndex != position && mLastSelectIndex > -1) {
                (mProductAdapter.data[mLastSelectIndex] as StoreHomeInfo.Good).selected = false
                mProductAdapter.notifyItemChanged(mLastSelectIndex, productIcon)
            }
            (mProductAdapter.data[position] as StoreHomeInfo.Good).run {
                selectedId = goodsId
                selectedGood = this
                // Tapping the selected item again sets this to false, so taps toggle the
                // selection.
                selected = mLastSelectIndex != position
            }
            mProductAdapter.notifyItemChanged(position, productIcon)
            // Example: tapping position 4 twice moves the index 4 → -1.
            mLastSelectIndex = if (mLastSelectIndex == position) -1 else position
            // Both button states follow the tapped good even when the tap deselects it.
            val recommend = mRecommendGoodIdList.contains(selectedId)
            mLiveAddRecommend.isEnabled = !recommend
            mLiveAddRecommend.text = if (recommend) "已推荐" else "推荐"
            val discount = mDiscountGoodIdList.contains(selectedId)
            mLiveAddDiscount.isEnabled = !discount
            mLiveAddDiscount.text = if (discount) "已参与限时团购" else "限时团购"
        }
        // Only load-more is wired here; each load-more asks for the page after pageIndex.
        refreshLayout.setOnLoadMoreListener { loadData(true) }

        mLiveAddRecommend.singleClick {
            // Recommending a good adds it to the room's goods, which the recommend tab lists.
            launchWithNullResult2(
                { liveViewModel.bindProductToLiveRoomAsync(selectedId, mActivity.mLiveRoomId) },
                {
                    showToast("已推荐")
                    // Recording the id keeps the button disabled when this good is tapped again
                    // later.
                    mRecommendGoodIdList.add(selectedId)
                    mLiveAddRecommend.isEnabled = false
                    mLiveAddRecommend.text = "已推荐"
                },
                { },
                true
            )
        }
        mLiveAddDiscount.singleClick {
            showDiscountSettingPopup()
        }
    }

    fun showDiscountSettingPopup() {
        // A new sheet is built on every call and replaces the stored reference, which
        // onDestroyView and the success path dismiss.
        mDiscountSettingPopup = requireContext().showBottomDialog(R.layout.popup_live_discount_setting)
        mDiscountSettingPopup!!.findViewById<ImageView>(R.id.ivClose)
            ?.singleClick { mDiscountSettingPopup!!.dismiss() }
        val mDiscountProductName =
            mDiscountSettingPopup!!.findViewById<TextView>(R.id.mDiscountProductName)
        val mDiscountProductIcon =
            mDiscountSettingPopup!!.findViewById<QMUIRadiusImageView>(R.id.mDiscountProductIcon)
        val mDisCountProductPrice =
            mDiscountSettingPopup!!.findViewById<TextView>(R.id.mDisCountProductPrice)
        val mDiscountProductSkuCount =
            mDiscountSettingPopup!!.findViewById<TextView>(R.id.mDiscountProductSkuCount)
        val mDiscountSpecificationLayout =
            mDiscountSettingPopup!!.findViewById<TagFlowLayout>(R.id.mDiscountSpecificationLayout)!!
        val mDiscountProductSpecification =
            mDiscountSettingPopup!!.findViewById<TextView>(R.id.mDiscountProductSpecification)
        val btnConfirmDiscount = mDiscountSettingPopup!!.findViewById<TextView>(R.id.btnConfirmDiscount)
        val tvDiscountNumber = mDiscountSettingPopup!!.findViewById<EditText>(R.id.tvDiscountNumber)
        val mDiscountPrice = mDiscountSettingPopup!!.findViewById<AppCompatEditText>(R.id.mDiscountPrice)
        btnConfirmDiscount?.background = getCorner(19f)
            .getGradientDrawable(Color.parseColor("#FF4E68"), Color.parseColor("#FC2646"))
        // Set only by a tag tap; confirming checks it before any request.
        var selectSku: ProductSku? = null
        mDiscountProductName!!.text = selectedGood!!.title
        Glide.with(requireContext())
            .load(selectedGood!!.coverImg.generateImgPath())
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(mDiscountProductIcon!!)
        // priceLowest is in cents: 12345 is shown as "123.45", and null as "0.00".
        mDisCountProductPrice!!.text = String.format("%.2f", ((selectedGood!!.priceLowest ?: 0) / 100f))
        // A cached list fills the tags at once; otherwise the request below fetches and caches it.
        skuMap[selectedId]?.let {
            mDiscountSpecificationLayout.adapter = SpecificationTagAdapter(it)
            mDiscountSpecificationLayout.setOnTagClickListener { view, pos, parent ->
                selectSku = it[pos]
                // Out-of-stock specifications cannot be put into a discount
                btnConfirmDiscount?.isEnabled = (selectSku?.quantity ?: -1) >= 1
                // Shows the chosen specification's own price, again converted from cents.
                mDisCountProductPrice.text = ((selectSku?.skuPrice ?: 0) / 100f).formatPrice()
                mDiscountProductSkuCount!!.text = String.format("库存：%d件", selectSku?.quantity)
                mDiscountProductSpecification!!.text = String.format("已选择 %s", selectSku?.skuSpec)
                Glide.with(requireContext()).load(selectSku?.skuImg.generateImgPath()).into(mDiscountProductIcon)
                true
            }
        } ?: run {
            launchWithNonResult1(
                { liveViewModel.skuOfGoodAsync(selectedId) },
                {
                    // Cached before the tags are set, so the next sheet for this good takes the
                    // branch above.
                    skuMap[selectedId] = it
                    mDiscountSpecificationLayout.adapter = SpecificationTagAdapter(it)
                    mDiscountSpecificationLayout.setOnTagClickListener { view, pos, parent ->
                        selectSku = it[pos]
                        btnConfirmDiscount?.isEnabled = (selectSku?.quantity ?: -1) >= 1
                        mDisCountProductPrice.text = ((selectSku?.skuPrice ?: 0) / 100f).formatPrice()
                        mDiscountProductSkuCount!!.text = String.format("库存 %d 件", selectSku?.quantity)
                        mDiscountProductSpecification!!.text = String.format("已选择 %s", selectSku?.skuSpec)
                        Glide.with(requireContext()).load(selectSku?.skuImg.generateImgPath()).into(mDiscountProductIcon)
                        true
                    }
                }, {
                },
                false
            )
        }
        btnConfirmDiscount!!.singleClick {
            // A blank or non-numeric amount becomes 0.
            val count = tvDiscountNumber?.text.toString().trim().toIntOrNull() ?: 0
            // selectSku stays null until a tag is tapped, so confirming before choosing a
            // specification does nothing.
            if (selectSku == null) return@singleClick
            // An amount equal to the stock passes; only a larger one is rejected.
            if (count > selectSku!!.quantity) {
                showToast("活动库存不能大于产品库存")
                return@singleClick
            }
            // A blank or non-numeric price becomes 0.0.
            val price = mDiscountPrice?.text.toString().trim().toDoubleOrNull()?:0.0
            // The field holds yuan while skuPrice is in cents, so the typed price is turned into
            // cents before the comparison.
            if ((price * 100).roundToInt() >= (selectSku!!.skuPrice)) {  // 限时团购价格必须小于基础价格
                showToast("活动库存不能大于等于产品原价")
                return@singleClick
            }
            launchWithNullResult2(
                {
                    // discountPrice is the reduction, not the new price: skuPrice 5000 with 39.90
                    // typed gives 5000 − 3990 = 1010 cents.
                    liveViewModel.addDiscountAsync(
                        mActivity.mLiveRoomId,
                        selectedId,
                        skuId = selectSku!!.skuId,
                        discountNum = count,
                        discountPrice = selectSku!!.skuPrice - (price * 100).roundToInt()
                    )
                },
                {
                    showToast("限时团购添加成功")
                    mDiscountGoodIdList.add(selectedId)
                    // The room is told (message 601) so viewers see the group-buy.
                    it?.let { discount -> mActivity.sendDiscountMsg(discount) }
                    mLiveAddDiscount.isEnabled = false
                    mLiveAddDiscount.text = "已参与限时团购"
                    mDiscountSettingPopup?.dismiss()
                },
                { }
            )
        }
        // Shown only after all listeners are attached.
        mDiscountSettingPopup!!.show()
    }

    override val layoutManager: RecyclerView.LayoutManager
        get() = GridLayoutManager(context, 3)

    override val itemDecoration: RecyclerView.ItemDecoration
        get() = object : RecyclerView.ItemDecoration() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_live_product_list, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes a sheet that would otherwise outlive the view it reads from.
        mDiscountSettingPopup?.dismiss()
        mDiscountSettingPopup = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first page loads once the host activity exists.
        loadData()
    }

    fun loadData(isLoadMore: Boolean = false) {
        // Example: with pageIndex 2 a load-more requests page 3, while a refresh always requests
        // page 0.
        val page = if (isLoadMore) pageIndex + 1 else 0
        launchWithNullResult2(
            {
                // Falls back to shop 0 when nothing is stored or the store is null.
                val shopId = defaultMMKV?.getLong("shop", 0L) ?: 0L
                liveViewModel.productListAsync(shopId, page)
            }, { list ->
                if (isLoadMore) {
                    // Committed only on success, so a failed load-more retries the same page next
                    // time.
                    pageIndex = page
                    mProductAdapter.addData(list ?: emptyList())
                    // An empty or null page marks the list as having no more data.
                    refreshLayout.finishLoadMore(0, true, list.isNullOrEmpty())
                } else {
                    pageIndex = 0
                    // The empty view is set before the list so it shows when the list is null or
                    // empty.
                    if (list.isNullOrEmpty()) mProductAdapter.setEmptyView(R.layout.layout_list_empty_view)
                    mProductAdapter.setList(list)
                    refreshLayout.finishRefresh()
                }
            }, {
                if (isLoadMore) {
                    // A failed load-more stops further paging rather than reporting an error.
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    // A failed refresh shows the empty view and ends the refresh as unsuccessful.
                    mProductAdapter.setEmptyView(R.layout.layout_list_empty_view)
                    refreshLayout.finishRefresh(false)
                }
            }, false
        )
    }
}
