/*
 * Shows the shopping cart as one flat RecyclerView list and keeps selection, the running total and
 * the bottom bar in step with it. Each load rebuilds the rows: for every shop, a CartShop header
 * whose count spans its goods, then its CartBean goods, and at the end an InvalidCartTitle
 * followed by the invalid goods. The check handlers flip row flags and add or subtract prices from
 * totalPrice one row at a time, then call changeAllSelect to recompute header and select-all
 * flags. The manage menu switches isEditMode, which changes which rows can be checked and turns
 * the settle button into a delete button. Checked goods are packed into a settlement body for the
 * order screen, and their rows are removed after a pay_success event.
 */
package com.zenlato.app.module.cart

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.donkingliang.labels.LabelsView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zenlato.app.base.bean.order.CartSettlementBody
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showMyDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractMainFragment
import com.zenlato.app.module.cart.bean.CartBean
import com.zenlato.app.module.cart.bean.CartShop
import com.zenlato.app.module.cart.bean.ICartBean
import com.zenlato.app.module.cart.bean.InvalidCartTitle
import com.zenlato.app.module.cart.bean.ResponseCart
import com.zenlato.app.module.order.ui.activity.PlaceOrderActivity
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import kotlin.jvm.internal.Ref

/**
 * Cart screen fragment, used either as a main tab (from == 0) or inside its own activity (from ==
 * 1).
 */
class CartFragment : AbstractMainFragment() {

    internal lateinit var tvCartSettle: TextView
    internal lateinit var tvTotalPrice: TextView
    internal lateinit var ivChooseAll: TextView
    private lateinit var tvTotalPriceTitle: TextView
    private lateinit var mEditMenu: TextView
    private lateinit var mBottomCart: ConstraintLayout
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    internal val cartAdapter = CartAdapter()
    /**
     * Taken from the "from" argument in onCreate; 1 shows a back button and stops add_to_cart
     * reloads, 0 leaves room for the main tab bar.
     */
    private var from = 0
    /**
     * The delete-selection dialog is dismissed only in onDestroyView, while the other three
     * dialogs are dismissed in onPause.
     */
    private var mDeleteDialog: Dialog? = null
    private var mDeleteInvalidDialog: Dialog? = null
    private var mEditProductNumberDialog: Dialog? = null
    private lateinit var mCartListView: RecyclerView
    private var mSkuSpecificationDialog: BottomSheetDialog? = null

    /**
     * Sent as fromType in the settlement body built by the settle button.
     */
    private var orderType = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { from = it.getInt("from") }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvCartSettle = view.findViewById(R.id.tvCartSettle)
        tvTotalPrice = view.findViewById(R.id.tvTotalPrice)
        ivChooseAll = view.findViewById(R.id.ivChooseAll)
        tvTotalPriceTitle = view.findViewById(R.id.tvTotalPriceTitle)
        mEditMenu = view.findViewById(R.id.right_menu)
        mBottomCart = view.findViewById(R.id.mBottomCart)
        val toolbarTitle = view.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = "购物车"
        toolbarTitle.typeface = Typeface.DEFAULT_BOLD
        val back = view.findViewById<ImageView>(R.id.back)
        if (from == 1) {
            back.visibility = View.VISIBLE
            back.singleClick {
                requireActivity().finish()
            }
        } else {
            back.visibility = View.GONE
            // As a main tab the bottom bar is raised by the tab height so that the tab bar does
            // not cover it.
            var layoutParams = mBottomCart.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.main_tab_height)
            mBottomCart.layoutParams = layoutParams
        }
        mCartListView = view.findViewById(R.id.mCartListView)
        mCartListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Offsets are skipped for views whose adapter position is not yet known, such as
                // rows that are being removed.
                val adapterPosition = parent.getChildAdapterPosition(view)
                if (adapterPosition == RecyclerView.NO_POSITION) return
                outRect.left = SizeUtils.dp2px(15f)
                outRect.right = SizeUtils.dp2px(15f)
                // The top gap goes only on the first real row; when the empty view is shown, it is
                // not spaced.
                if (adapterPosition == 0 && !cartAdapter.hasEmptyView()) {
                    outRect.top = SizeUtils.dp2px(14f)
                }
            }
        })
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.theme_color))
        val onRefreshListener = SwipeRefreshLayout.OnRefreshListener {
            loadData()
        }
        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener)
        // The first refresh waits until the fragment is resumed and is posted so that the spinner
        // appears after layout; it goes through the same listener as a pull.
        lifecycleScope.launchWhenResumed {
            mSwipeRefreshLayout.post {
                mSwipeRefreshLayout.isRefreshing = true
                onRefreshListener.onRefresh()
            }
        }

        // The tag holds 0 or 1 for the manage state and is read back on each click.
        mEditMenu.tag = 0
        mEditMenu.text = "管理"
        mEditMenu.setTextColor(Color.parseColor("#2F3635"))
        mEditMenu.singleClick {
            // XOR with 1 flips the flag: tag 0 gives 1 (enter edit mode), and tag 1 gives 0 (leave
            // it).
            val shouldEdit = (mEditMenu.tag as Int) xor 1
            tvCartSettle.tag = shouldEdit
            isEditMode = shouldEdit == 1
            mEditMenu.text = if (isEditMode) "完成" else "管理"
            mEditMenu.tag = shouldEdit
            // The button is disabled first; changeAllSelect inside editCart enables it again if
            // any row is still checked.
            tvCartSettle.isEnabled = false
            editCart()
        }
        ivChooseAll.singleClick {
            changeAll()
        }
        tvCartSettle.singleClick {
            if (!isEditMode) { //  结算或提交
                val settlement = JsonObject()
                settlement.addProperty("fromType", orderType)
                // Only checked goods rows with itemType 1 are sent, so headers and invalid rows
                // never reach the order.
                val checkedSkuItem = cartAdapter.data.filter {
                    it is CartBean && it.itemType == 1 && it.check
                }
                checkedSkuItem.forEach {
                    addSkuToRequestBody(settlement, it as CartBean)
                }
                // The JSON tree built by addSkuToRequestBody is turned into the typed body by Gson
                // and handed to the order screen as the "settlement" extra.
                val settlementBody = Gson().fromJson(settlement, CartSettlementBody::class.java)
                startActivity(Intent(requireContext(), PlaceOrderActivity::class.java).putExtra("settlement", settlementBody))
            } else {    //  删除选中
                deleteSelectItems()
            }
        }
        createObserver()
    }

    override fun onPause() {
        super.onPause()
        // All three dialogs are closed and their references cleared when the fragment pauses, so
        // none stays attached to a screen that is no longer in front.
        mSkuSpecificationDialog?.setDismissWithAnimation(true)
        mSkuSpecificationDialog?.dismiss()
        mSkuSpecificationDialog = null
        mEditProductNumberDialog?.dismiss()
        mEditProductNumberDialog = null
        mDeleteInvalidDialog?.dismiss()
        mDeleteInvalidDialog = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The delete dialog is kept across pauses and is only cleared once the view is gone.
        mDeleteDialog?.dismiss()
        mDeleteDialog = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mCartListView.adapter = cartAdapter
        // Child clicks are routed by view id; for the check box, the row's itemType decides the
        // handler: 0 for a shop header, 1 for a selectable good, and -1 for an invalid good, which
        // only counts in edit mode.
        cartAdapter.singleChildViewClick { view, position ->
            when (view.id) {
                R.id.ivCheck -> {
                    val iCartBean = cartAdapter.data[position]
                    if (iCartBean.itemType == 0) {
                        changeGroup(position)
                    } else if (iCartBean.itemType == 1 && !isItemCantSelectable(iCartBean as CartBean)) {
                        changeItemSelectStatus(position)
                    } else if (iCartBean.itemType == -1 && isEditMode) {
                        //	无效商品处标记
                        changeInvalidItemSelectStatus(position)
                    }
                }
                R.id.tvDeleteAllInvalid -> showDeleteInvalidDialog(position)
                R.id.tvSpecification -> showSpecification(position)
                R.id.mEditProductNumber -> changeItemNumber(position)
            }
        }
    }

    /**
     * 如果选中，则必定总价可以做加法和处理数量
     * 否则正常来说，总价应该相同，如果不相同，应该要处理，就是总价不能改变
     */
    private fun changeItemSelectStatus(position: Int) {
        // The header is found as the first row with the same shopId; the headers come before their
        // goods in the list, so the first match is the group header.
        val cartBean = cartAdapter.data[position] as CartBean
        val selectStatus = cartBean.check
        val group = cartAdapter.data.firstOrNull {
            cartBean.shopId == it.shopId
        } as? CartShop ?: return
        val groupCount = group.count
        val groupIndex = cartAdapter.data.indexOf(group)
        // Unchecking any good always unchecks its shop header.
        if (selectStatus) { //  该商品已经被选中
            if (group.check) {
                group.check = false
                cartAdapter.notifyItemChanged(groupIndex, R.id.ivCheck)
            }
            // In effect the price moves only for rows whose itemType is not -1, because the second
            // half of the test cannot hold when the first fails.
            if (cartBean.itemType != -1 || (cartBean.itemType == 1 && cartBean.num!! <= cartBean.skuStore!!)) {
                totalPrice -= getItemPrice(cartBean)
            }
        } else {    //  商品未被选中
            if (cartBean.itemType != -1 || (cartBean.itemType == 1 && cartBean.num!! <= cartBean.skuStore!!)) {
                totalPrice += getItemPrice(cartBean)
            }
            // Covers the goods rows of this shop, which are the count minus one rows right after
            // the header.
            val subList =
                cartAdapter.data.subList(groupIndex + 1, groupIndex + groupCount)
            val list = ArrayList<ICartBean>()
            // Collects the other selectable goods of the shop that are still unchecked; if none
            // are left, this click completes the shop and its header is checked too.
            subList.forEachIndexed { index, it ->
                if (it.check == selectStatus && (groupIndex + 1 + index) != position) {
                    if (!isItemCantSelectable(it as CartBean)) {
                        list.add(it)
                    }
                }
            }
            if (list.isEmpty()) {
                group.check = !selectStatus
                cartAdapter.notifyItemChanged(groupIndex, R.id.ivCheck)
            }
        }
        cartBean.check = !selectStatus
        cartAdapter.notifyItemChanged(position, R.id.ivCheck)
        tvTotalPrice.text = formatPrice(totalPrice)
        // Recomputes every header, select-all and the settle button from the row flags.
        changeAllSelect()
    }

    internal val storeViewModel: StoreViewModel by viewModels()

    private fun loadData() {
        // Fetches the cart; the second lambda handles success, the third handles failure, and both
        // stop the refresh spinner.
        launchWithNonResult1({
            storeViewModel.cartList()
        }, {
            mSwipeRefreshLayout.isRefreshing = false
            // Clears the total and the select-all state, since every row of the new list starts
            // unchecked.
            reset()
            val invalidList = it.invalidList
            val cartShopList = it.cartShopList
            // The empty view is shown only when both lists are present and empty; otherwise the
            // list is rebuilt, even if it ends up with no rows.
            if (cartShopList?.isEmpty() == true && invalidList?.isEmpty() == true) {
                cartAdapter.setEmptyView(R.layout.layout_empty_cart)
                mEditMenu.visibility = View.GONE
                mBottomCart.visibility = View.GONE
            } else {
                mEditMenu.visibility = View.VISIBLE
                mBottomCart.visibility = View.VISIBLE
                val dataList = ArrayList<ICartBean>()

                if (!cartShopList.isNullOrEmpty()) {
                    // Keyed by shopId in insertion order, so shops keep their server order and
                    // repeated entries of one shop merge into one group.
                    val map = LinkedHashMap<Long, MutableList<ICartBean>>()
                    var parent: CartShop? = null
                    cartShopList.forEach { cartShop ->
                        val key = cartShop.shopId
                        var group = map[key]
                        if (group == null) {
                            group = ArrayList()
                            map[key] = group
                            parent =
                                CartShop(
                                    key,
                                    cartShop.shopName,
                                    cartShop.shopImg,
                                    0
                                )//  新增店铺
                            // The header is the first element of each group, which the else branch
                            // relies on when it casts group[0].
                            group.add(parent!!)
                        } else parent = group[0] as CartShop
                        val cartGoodsList = cartShop.cartGoodsList
                        // The count is the header plus the shop's goods, those of an earlier entry
                        // of the same shop included.
                        parent?.count = group.size + cartGoodsList.size
                        // 店铺内所有商品库存都不足时才标记为缺货
                        var allShortage = group.size == 1 || parent!!.skuShortage
                        cartGoodsList.forEach {
                            val bean =
                                createCartBean(
                                    key,
                                    cartShop.shopName,
                                    it
                                )
                            bean.parent = parent
                            group.add(bean)
                            // Once one good has enough stock, the flag stays false and the rest
                            // are not checked; a null store or num counts as 0, so 0 < 0 leaves
                            // the good in stock.
                            if (allShortage) {
                                val skuStore = bean.skuStore ?: 0
                                val num = bean.num ?: 0
                                allShortage = skuStore < num
                            }
                        }
                        parent?.skuShortage = allShortage
                        // Marks the row that currently ends the shop's group.
                        val last = group.last() as CartBean
                        last.lastItem = true
                    }
                    map.values.forEach { dataList.addAll(it) }
                }
                if (!invalidList.isNullOrEmpty()) {
                    // 排在最后面的失效商品
                    var invalidCartTitle: InvalidCartTitle? = null
                    invalidList.forEach {
                        // The single invalid title is created lazily, right before the first
                        // invalid good.
                        if (invalidCartTitle == null) {
                            invalidCartTitle = InvalidCartTitle(null, null, 0)
                            dataList.add(invalidCartTitle!!)
                        }
                        // Invalid goods get shopId -999999 and null num, price and stock, so all
                        // of them share one shop key apart from the real shops.
                        val bean = CartBean(
                            0,
                            it.goodsId,
                            it.goodsName,
                            it.skuId,
                            it.skuImg,
                            it.skuName,
                            -999999L,
                            null,
                            null,
                            null,
                            null,
                            null
                        )
                        dataList.add(bean)
                    }
                    val second = dataList.last() as CartBean
                    second.lastItem = true
                    // The count includes the title itself, matching the header-plus-goods
                    // convention of the shop groups that changeAllSelect relies on.
                    invalidCartTitle?.count = invalidList.size + 1
                }
                cartAdapter.setList(dataList)
                mCartListView.smoothScrollToPosition(0)
            }
        }, {
            mSwipeRefreshLayout.isRefreshing = false
            cartAdapter.setEmptyView(R.layout.layout_empty_cart)
        }, false)
    }

    private fun reset() {
        // Only the displayed totals and buttons are cleared; row flags are not touched.
        totalPrice = 0
        tvTotalPrice.text = formatPrice(0)
        ivChooseAll.isSelected = false
        tvCartSettle.isEnabled = false
    }

    private fun deleteSelectItems() {
        // The dialog deletes rows only in edit mode; outside it, the same button settles.
        if (!isEditMode) return
        mDeleteDialog = requireContext().showMyDialog(R.layout.dialog_refund11)
        mDeleteDialog?.setCancelable(true)
        mDeleteDialog?.show()
        mDeleteDialog?.setOnCancelListener {
            mDeleteDialog?.dismiss()
            mDeleteDialog = null
        }
        mDeleteDialog?.findViewById<TextView>(R.id.tvCancel)?.singleClick {
            mDeleteDialog?.dismiss()
            mDeleteDialog = null
        }
        // Confirming dismisses the dialog first and then starts the server delete.
        mDeleteDialog?.findViewById<TextView>(R.id.tvConfirm)?.singleClick {
            mDeleteDialog?.dismiss()
            confirmDelete()
        }
        mDeleteDialog?.findViewById<TextView>(com.youth.banner.R.id.title)?.text = "确定删除选中的商品吗？"
    }

    private fun confirmDelete() {
        val deleteIdList = ArrayList<Long>()
        val deleteList = ArrayList<ICartBean>()
        val groupMap = LinkedHashMap<Long?, Int>()
        // Checked headers and titles go into the removal list but send no id; only checked goods,
        // valid or invalid, add their skuId.
        cartAdapter.data.forEach {
            if (it is CartShop && it.check) {
                deleteList.add(it)
            } else if (it is CartBean && it.check) {
                deleteIdList.add(it.skuId)
                deleteList.add(it)
                groupMap[it.shopId] = (groupMap[it.shopId] ?: 0) + 1
            } else if (it is InvalidCartTitle && it.check) {
                deleteList.add(it)
                groupMap[it.shopId] = (groupMap[it.shopId] ?: 0) + 1
            }
        }
        // The ids are sent as one comma-separated string, for example "11,12,20".
        val deleteIds = deleteIdList.joinToString(",")
        // On success the rows leave the list with their shops' counts, and the total follows.
        launchWithNullResult2({
            storeViewModel.deleteAllInvalid(deleteIds)
        }, ConfirmDeleteAction(deleteList, this), ConfirmDeleteErrorHandler(), true)
    }

    private fun showSpecification(position: Int) {
        // Only goods rows have the specification link, so this cast assumes a CartBean row.
        val cartBean = cartAdapter.data[position] as CartBean
        mSkuSpecificationDialog = requireContext().showBottomDialog(R.layout.popup_specification)
        val dialog = mSkuSpecificationDialog!!
        // Mutable holders let the label listener and the button handlers share the current
        // selection.
        val selectSku = Ref.ObjectRef<ProductSku?>()
        //  各规格对应的选购数量
        val skuNumberMap = LinkedHashMap<Int, Int>()
        // The cart's own sku starts with its current count, or 1 when num is null; other skus get
        // 1 when the list arrives.
        skuNumberMap[cartBean.skuId.toInt()] = cartBean.num ?: 1
        val tvSelectSpecification = dialog.findViewById<View>(R.id.tvSelectSpecification) as TextView
        val tvProductNumber = dialog.findViewById<View>(R.id.tvProductNumber) as TextView
        val tvSelectProductPrice = dialog.findViewById<View>(R.id.tvSelectProductPrice) as TextView
        val tvRemainProduct = dialog.findViewById<View>(R.id.tvRemainProduct) as TextView
        val ivSelectProductIcon = dialog.findViewById<View>(R.id.ivSelectProductIcon) as QMUIRadiusImageView
        val tvReduce = dialog.findViewById<View>(R.id.tvReduce) as TextView
        val tvAdd = dialog.findViewById<View>(R.id.tvAdd) as TextView
        val btnPopupAddToCart = dialog.findViewById<View>(R.id.btnPopupAddToCart) as TextView
        val btnPopupBuy = dialog.findViewById<TextView>(R.id.btnPopupBuy)
        // The sheet is reused from the product page; here the buy button is hidden and the add
        // button confirms the change.
        btnPopupBuy?.visibility = View.GONE
        val mLabelLayout = dialog.findViewById<View>(R.id.mLabelLayout) as LabelsView
        val ivDismissPopup = dialog.findViewById<ImageView>(R.id.ivDismissPopup)
        ivDismissPopup?.singleClick {
            mSkuSpecificationDialog?.dismiss()
            mSkuSpecificationDialog = null
        }
        // The reduce and add handlers get the same holders, so the count they change is the count
        // of the selected sku.
        tvReduce.singleClick(onClick = decreaseSkuCount(selectSku, skuNumberMap, tvProductNumber))
        tvAdd.singleClick(onClick = increaseSkuCount(selectSku, skuNumberMap, tvProductNumber))
        btnPopupAddToCart.text = "确认"
        // The chosen sku and count go to the server (cart/edit), then the row and total follow.
        btnPopupAddToCart.singleClick(onClick = skuConfirmClick(dialog, selectSku, cartBean, skuNumberMap, position))

        // -1 means that no label is selected.
        val lastSelectSkuIndex = Ref.IntRef().apply { element = -1 }
        // The sheet opens before the sku list arrives; the labels are filled by
        // initSkuSpecification once the request succeeds.
        mSkuSpecificationDialog?.show()
        launchWithNonResult1({
            storeViewModel.skuOfCart(cartBean.goodsId, cartBean.activityId)
        }, CartFragmentShowSpecification6(
            mLabelLayout,
            skuNumberMap,
            lastSelectSkuIndex,
            selectSku,
            btnPopupAddToCart,
            tvSelectSpecification,
            tvProductNumber,
            tvSelectProductPrice,
            tvRemainProduct,
            this,
            ivSelectProductIcon,
            cartBean
        ), CartFragmentShowSpecification7, false)
    }

    /**
     * Fills the sku labels of the specification sheet and follows the selection: price, stock,
     * chosen spec and count of the selected sku; the cart's own sku is selected first.
     */
    internal fun initSkuSpecification(
        mLabelLayout: LabelsView?,
        skuNumberMap: MutableMap<Int, Int>,
        lastSelectSkuIndex: Ref.IntRef,
        selectSku: Ref.ObjectRef<ProductSku?>,
        btnConfirm: TextView?,
        tvSelectSpecification: TextView,
        tvProductNumber: TextView,
        tvSelectProductPrice: TextView,
        tvRemainProduct: TextView,
        ivSelectProductIcon: QMUIRadiusImageView,
        cartBean: CartBean,
        skuList: List<ProductSku>
    ) {
        mLabelLayout?.run {
            for (item in skuList) {
                // Skus already in the map keep their count, so the cart sku keeps its current
                // amount.
                if (!skuNumberMap.containsKey(item.skuId)) {
                    skuNumberMap[item.skuId] = 1
                }
            }
            setLabels(skuList) { _, _, data: ProductSku ->
                data.skuSpec
            }
            setOnLabelSelectChangeListener { _, data, _, index ->
                selectSku.element = if (lastSelectSkuIndex.element == index) {
                    null
                } else {
                    data as ProductSku
                }
                val sku = selectSku.element
                if (sku == null) {
                    btnConfirm?.isEnabled = false
                    tvSelectSpecification.text = "请选择规格"
                    lastSelectSkuIndex.element = -1
                } else {
                    // Confirm is enabled only when the chosen sku has stock.
                    btnConfirm?.isEnabled = sku.quantity > 0
                    tvProductNumber.text = "${skuNumberMap[sku.skuId]}"
                    // skuPrice is in hundredths; for example 1999 is passed to formatPrice as
                    // 19.99.
                    tvSelectProductPrice.text = formatPrice(sku.skuPrice / 100f)
                    tvRemainProduct.text = String.format("库存：%d件", sku.quantity)
                    tvSelectSpecification.text = String.format("已选%s", sku.skuSpec)
                    Glide.with(requireContext())
                        .load(generateImgPath(sku.skuImg))
                        .error(R.drawable.default_placeholder)
                        .placeholder(R.drawable.default_placeholder)
                        .into(ivSelectProductIcon)
                    lastSelectSkuIndex.element = index
                }
            }
            // Label children are in the same order as skuList, so idx addresses the view of each
            // sku; a sku without stock is disabled and greyed.
            for ((idx, temp) in skuList.withIndex()) {
                val enable = temp.quantity > 0
                getChildAt(idx).isEnabled = enable
                if (!enable) {
                    val childAt = getChildAt(idx) as TextView
                    childAt.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_sku_unenable)
                    childAt.setTextColor(Color.parseColor("#E0E0E0"))
                }
            }
            // Preselects the sku the cart row already holds, unless it is out of stock.
            val findSku = skuList.indexOfFirst {
                it.skuId == cartBean.skuId.toInt()
            }
            val sku = skuList[findSku]
            if (sku.quantity > 0) {
                setSelects(findSku)
            }
        }
    }

    private fun createObserver() {
        // After a payment the checked rows, which are the goods just ordered, are removed from the
        // list.
        LiveEventBus.get<Boolean>("pay_success").observe(viewLifecycleOwner, {
            //  删除选中的商品
            deleteSelectItemsAfterPlaceOrder()
        })
        LiveEventBus.get<Boolean>("add_to_cart").observe(viewLifecycleOwner, {
            // Only the tab instance reloads when something is added to the cart.
            if (from == 0) loadData()
        })
    }

    private fun deleteSelectItemsAfterPlaceOrder() {
        // In edit mode the checks mark rows to delete, not goods that were bought, so nothing is
        // removed.
        if (isEditMode) return
        val iterator = cartAdapter.data.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.check) {
                // Removes rows straight from the adapter's data list and lowers the count of the
                // header the good belongs to, keeping the header-plus-goods counts valid for
                // changeAllSelect.
                iterator.remove()
                if (next is CartBean) {
                    val parent = next.parent
                    if (parent is CartShop) {
                        parent.count = parent.count - 1
                    }
                    if (parent is InvalidCartTitle) {
                        parent.count = parent.count - 1
                    }
                }
            }
        }
        cartAdapter.notifyDataSetChanged()
        reset()
    }

    internal fun changeAllSelect() {
        // An empty list never shows select-all as on.
        var globalCheckStatus = cartAdapter.data.isNotEmpty()
        var hasShortageSku = false
        var skIndex = 0
        cartAdapter.data.forEach {
            // skIndex is the index of the current row and i the next one, so subList(i, skIndex +
            // count) is exactly the goods after a header; for example, a header at 0 with count 3
            // gives rows 1 and 2.
            val i = skIndex + 1
            if (it is CartShop) {
                val subList = cartAdapter.data.subList(i, skIndex + it.count)
                // Outside edit mode, only in-stock goods decide a shop's check; in edit mode every
                // row of the group counts.
                val filter = subList.filter {
                    (!isEditMode && it.itemType != -1 && it is CartBean && it.num!! <= it.skuStore!!) || isEditMode
                }
                // A group with no eligible goods stays unchecked, which also keeps select-all off.
                val subAllSelect = filter.isNotEmpty() && filter.firstOrNull { !it.check } == null
                it.check = subAllSelect
                globalCheckStatus = globalCheckStatus && it.check
            } else if (it is InvalidCartTitle) {
                if (isEditMode) {
                    val subList = cartAdapter.data.subList(i, skIndex + it.count)
                    val subAllInvalidSelect = subList.firstOrNull { it.check.not() } == null
                    it.check = subAllInvalidSelect
                } else {
                    // Outside edit mode the invalid title is never checked and does not hold back
                    // select-all.
                    it.check = false
                }
                globalCheckStatus =
                    (it.check || !isEditMode) && globalCheckStatus
            }
            // True as soon as any row is checked; it enables the settle or delete button.
            hasShortageSku = hasShortageSku || it.check
            skIndex = i
        }
        cartAdapter.notifyDataSetChanged()
        ivChooseAll.isSelected = globalCheckStatus
        tvCartSettle.isEnabled = hasShortageSku
    }

    /**
     * 处理无效商品点击选中状态
     */
    private fun changeInvalidItemSelectStatus(position: Int) {
        // Flips the check of an invalid row; changeAllSelect then derives the invalid title's
        // check from its rows.
        val cartBean = cartAdapter.data[position] as CartBean
        val selectStatus = cartBean.check
        val filter = cartAdapter.data.filter {
            (it.shopId == cartBean.shopId) && it.check != selectStatus && it.itemType != -2
        }
        if (filter.isEmpty()) {
            val title = filter.firstOrNull { it.itemType == -2 }
            val titleIndex = cartAdapter.data.indexOf(title)
            title?.check = !selectStatus
            cartAdapter.notifyItemChanged(titleIndex, R.id.ivCheck)
        }
        cartBean.check = !selectStatus
        cartAdapter.notifyItemChanged(position, R.id.ivCheck)
        changeAllSelect()
    }

    private fun showDeleteInvalidDialog(position: Int) {
        // position is the invalid title row whose delete link was tapped.
        mDeleteInvalidDialog = requireContext().showMyDialog(R.layout.dialog_refund)
        mDeleteInvalidDialog?.show()
        mDeleteInvalidDialog?.findViewById<TextView>(com.youth.banner.R.id.title)?.text = "确定删除无效商品吗？"
        mDeleteInvalidDialog?.findViewById<TextView>(R.id.tvCancel)?.singleClick {
            mDeleteInvalidDialog?.dismiss()
        }
        mDeleteInvalidDialog?.findViewById<TextView>(R.id.tvConfirm)?.singleClick {
            mDeleteInvalidDialog?.dismiss()
            deleteAllInvalid(position)
        }
    }

    /**
     * 删除无效商品的时候，即便没有选中任何无效商品，但是删除无效商品的按钮触发了，那么表示全选删除无效商品
     */
    private fun deleteAllInvalid(position: Int) {
        val data = cartAdapter.data
        // The invalid section is the tail of the list, so everything after its title is taken.
        val subList = data.subList(position + 1, data.size)
        if (isEditMode) {
            // In edit mode every invalid row is marked checked before the delete, so the whole
            // section shows as chosen.
            subList.forEach { it.check = true }
            cartAdapter.notifyItemRangeChanged(position + 1, data.size, R.id.ivCheck)
        }
        if (subList.isEmpty()) {
            showToast("未选中失效商品")
            return
        }
        // Builds one comma-separated id string from the rows with skuIdText.
        val idStr = subList.joinToString(",", transform = skuIdText)
        // The invalid section goes with its title.
        launchWithNullResult2({
            storeViewModel.deleteAllInvalid(idStr)
        }, {
            deleteInvalidTail(data, position)
        }, deleteAllInvalidOnError, true)
    }

    /**
     * 修改商品数量
     */
    private fun changeItemNumber(position: Int) {
        val cartBean = cartAdapter.data[position] as CartBean
        // Rows whose itemType is below 1 cannot have their count edited.
        if (cartBean.itemType < 1) return
        // The dialog edits the count and sends the change to the server (cart/edit).
        mEditProductNumberDialog = showMyDialog(
            requireContext(), R.layout.dialog_cart_edit_number,
            ChangeItemNumberDialog(cartBean, this, position)
        )
    }

    /**
     * Sum of getItemPrice over checked goods, kept up to date as each check is flipped rather than
     * recomputed from the list.
     */
    internal var totalPrice = 0
    /**
     * Set by the manage menu; it widens what can be checked and turns settle into delete.
     */
    internal var isEditMode = false

    private fun changeGroup(position: Int) {
        val cartShop = cartAdapter.data[position]
        if (cartShop !is CartShop) return
        val shopId = cartShop.shopId
        val groupCount = cartShop.count
        val groupCheck = cartShop.check
        if (groupCount > 0) {
            // Walks the header and the goods after it; repeat index 0 is the header itself, which
            // takes the else branch and is flipped.
            repeat(groupCount) {
                val cartBean = cartAdapter.data[position + it]
                if (cartBean is CartBean) {
                    // 这里注意，处于组内的选中状态，只需要处理商品库存是否足够，不用处理sku失效，因为sku失效会在该组内增加一个无效商品标题来处理
                    if (cartBean.num!! <= cartBean.skuStore!! && cartBean.check == groupCheck) {
                        if (groupCheck) {
                            totalPrice -= getItemPrice(cartBean)
                        } else {
                            totalPrice += getItemPrice(cartBean)
                        }
                        cartBean.check = !groupCheck
                    }
                } else cartBean.check = !groupCheck
            }
        }
        tvTotalPrice.text = formatPrice(totalPrice)
        // changeAllSelect then resets the header from its goods, so a header over only short goods
        // goes back to unchecked.
        changeAllSelect()
    }

    /**
     * Builds {"fromType":4,"shopList":[{"shopId":..,"skuList":[{"skuId":..,"num":..}]}]}, grouping
     * goods under one entry per shop.
     */
    private fun addSkuToRequestBody(requestBody: JsonObject, cartBean: CartBean) {
        if (requestBody.has("shopList")) {
            val shopList = requestBody.getAsJsonArray("shopList")
            val size = shopList.size()
            // An existing but empty shopList, or a skuId that is already listed for the shop,
            // throws and stops the settle click.
            if (size == 0) throw RuntimeException("shopList不能为空")
            val currentShopId = shopList.firstOrNull {
                cartBean.shopId == (it as JsonObject).getAsJsonPrimitive("shopId").asLong
            }?.asJsonObject
            if (currentShopId != null) {
                val skuList = currentShopId.getAsJsonArray("skuList")
                val existSkuId = skuList.firstOrNull {
                    (it as JsonObject).getAsJsonPrimitive("skuId").asLong == cartBean.skuId
                }
                if (existSkuId != null) {
                    throw RuntimeException("要添加的sku已存在")
                } else {
                    val skuJson = JsonObject()
                    skuJson.addProperty("skuId", cartBean.skuId)
                    skuJson.addProperty("num", cartBean.num)
                    skuList.add(skuJson)
                }
            } else {
                // The first good of a shop not yet in the list adds a new shop entry.
                addSkuToRequestBody(cartBean, shopList)
            }
        } else {
            val list = JsonArray()
            requestBody.add("shopList", list)
            addSkuToRequestBody(cartBean, list)
        }
    }

    /**
     * Appends a new shop entry with a single sku to shopList.
     */
    private fun addSkuToRequestBody(cartBean: CartBean, shopList: JsonArray) {
        val shopData = JsonObject()
        shopData.addProperty("shopId", cartBean.shopId)
        val skuInfoList = JsonArray()
        val skuJson = JsonObject()
        skuJson.addProperty("skuId", cartBean.skuId)
        skuJson.addProperty("num", cartBean.num)
        skuInfoList.add(skuJson)
        shopData.add("skuList", skuInfoList)
        shopList.add(shopData)
    }

    /**
     * 全选操作
     */
    private fun changeAll() {
        val selected = ivChooseAll.isSelected
        // Outside edit mode, select-all needs at least one good whose stock covers its count; if
        // there is none, the button stays off.
        val firstOrNull = cartAdapter.data.run {
            firstOrNull {
                if (it !is CartBean) return@firstOrNull false
                // 删除和编辑模式可以直接取所有商品
                if (isEditMode) return@firstOrNull true
                it.skuStore != null && it.skuStore!! >= (it.num ?: 0)
            }
        }
        if (firstOrNull == null) {
            ivChooseAll.isSelected = false
            return
        }
        var invalidCount = 0
        cartAdapter.data.forEach {
            // Invalid rows (-1) and titles (-2) are left alone unless in edit mode, and are
            // counted so that the notify range can leave them out.
            if (it.itemType != -1 && it.itemType != -2 || isEditMode) {
                if (it is CartBean) {
                    // Goods that cannot be selected are forced unchecked and skip the header logic
                    // below.
                    if (isItemCantSelectable(it)) {
                        it.check = false
                        return@forEach
                    }
                    if (selected) {
                        totalPrice -= getItemPrice(it)
                    } else if (!it.check) totalPrice += getItemPrice(it)
                }
                // A shop whose goods are all short gets checked only by an edit-mode select-all.
                if (it is CartShop && it.skuShortage) {
                    it.check = isEditMode && !selected
                } else it.check = !selected
            } else {
                invalidCount++
            }
        }
        ivChooseAll.isSelected = !selected
        tvTotalPrice.text = formatPrice(totalPrice)
        tvCartSettle.isEnabled = !selected
        // The invalid rows are at the end of the list, so the range 0 to itemCount - invalidCount
        // covers the rest; for example, 10 rows with 3 invalid refresh rows 0 to 6.
        cartAdapter.notifyItemRangeChanged(0, cartAdapter.itemCount - invalidCount, R.id.ivCheck)
    }

    /**
     * 管理状态切换
     */
    private fun editCart() {
        cartAdapter.data.forEach {
            // Every row learns the mode so that the adapter can draw it.
            it.isEdit = isEditMode
            if (it is CartBean) {
                // Leaving edit mode unchecks goods that are invalid or short and takes their price
                // off the total.
                if (isItemCantSelectable(it)) {
                    if (it.check) totalPrice -= getItemPrice(it)
                    it.check = false
                }
                if (isEditMode) { // 编辑模式
                    // On entering edit mode, invalid or short goods follow the select-all button,
                    // and their price is added when they become checked.
                    if (!(it.itemType != -1 && it.num!! <= it.skuStore ?: 0)) {
                        if (!it.check && ivChooseAll.isSelected) totalPrice += getItemPrice(it)
                        it.check = ivChooseAll.isSelected
                    }
                }
            }
        }
        changeAllSelect()
        tvTotalPrice.text = formatPrice(totalPrice)
        tvTotalPrice.visibility = if (isEditMode) View.GONE else View.VISIBLE
        tvTotalPriceTitle.visibility = if (isEditMode) View.GONE else View.VISIBLE
        tvCartSettle.text = if (isEditMode) "删除" else "结算"
        tvCartSettle.setTextColor(if (isEditMode) ContextCompat.getColor(requireContext(), R.color.theme_color) else Color.WHITE)
        tvCartSettle.background = ContextCompat.getDrawable(
            requireContext(),
            if (isEditMode) R.drawable.shape_cart_delete else R.drawable.shape_cart_settle
        )
    }

    private fun isItemCantSelectable(cartBean: CartBean): Boolean {
        // Outside edit mode, invalid goods and goods whose count is more than their stock (a null
        // stock counts as 0) cannot be checked; for example, num 3 with stock 2 is blocked, while
        // in edit mode any row can be checked.
        return !isEditMode && (cartBean.itemType == -1 || cartBean.num!! > cartBean.skuStore ?: 0)
    }

    internal fun getItemPrice(cartBean: CartBean): Int {
        // Delegates to CartBean; the result is in the same units that totalPrice sums.
        return cartBean.getItemPrice()
    }

    /**
     * Copies one good of the response into a list row, with its shop's id and name attached.
     */
    internal fun createCartBean(
        shopId: Long,
        shopName: String?,
        it: ResponseCart.ResponseCartGood
    ) = CartBean(
        it.acId,
        it.goodsId,
        it.goodsName,
        it.skuId,
        it.skuImg,
        it.skuName,
        shopId,
        shopName,
        it.createTime,
        it.num,
        it.skuPrice,
        it.skuStore
    )


    companion object {
        /**
         * The sku list of the specification sheet has arrived: hands it to the fragment's
         * [initSkuSpecification] with the sheet's views and selection holders.
         */
        internal fun showSpecificationInitSkuSpecification(
            mLabelLayout: LabelsView?,
            skuNumberMap: MutableMap<Int, Int>,
            lastSelectSkuIndex: Ref.IntRef,
            selectSku: Ref.ObjectRef<ProductSku?>,
            btnConfirm: TextView?,
            tvSelectSpecification: TextView,
            tvProductNumber: TextView,
            tvSelectProductPrice: TextView,
            tvRemainProduct: TextView,
            fragment: CartFragment,
            ivSelectProductIcon: QMUIRadiusImageView,
            cartBean: CartBean,
            skuList: List<ProductSku>
        ) {
            fragment.initSkuSpecification(
                mLabelLayout, skuNumberMap, lastSelectSkuIndex, selectSku, btnConfirm,
                tvSelectSpecification, tvProductNumber, tvSelectProductPrice, tvRemainProduct,
                ivSelectProductIcon, cartBean, skuList
            )
        }
    }
}
