/*
 * Receives the good in its arguments and builds the page section by section in onViewCreated,
 * after which each section handles its own clicks. Three requests run against StoreViewModel:
 * coupons and shop info when the view is created, and the SKU list every time the spec sheet
 * opens. The sheet keeps its state in Ref holders and a count map created per opening. That state
 * is shared between initSkuSpecification, which fills the sheet, and the action objects wired to
 * its buttons. getCartSettlement writes the public cartSettlement that buying reads. Public fields
 * such as roomId and enterRoomSuccess expose the small-window state to the host activity.
 */
package com.zenlato.app.module.store.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.donkingliang.labels.LabelsView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.bean.order.CartSettlementBody
import com.zenlato.app.base.bean.order.CouponItem
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.ext.chatWithShop
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.formatPriceWithoutUnit
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.base.utils.NumUtils
import com.zenlato.app.databinding.FragmentProductDetailBinding
import com.zenlato.app.module.cart.CartActivity
import com.zenlato.app.module.media.room.IMLVBLiveRoomListener
import com.zenlato.app.module.preview.LookImgActivity
import com.zenlato.app.module.preview.ThreeDimensionalActivity
import com.zenlato.app.module.store.ui.adapter.EvaluationAdapter
import com.zenlato.app.module.store.ui.adapter.MultipleBannerAdapter
import com.zenlato.app.module.store.ui.adapter.OnBannerItemChildClickListener
import com.zenlato.app.module.store.ui.adapter.ProductBanner
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import kotlin.jvm.internal.Ref

/**
 * 商品详情
 * Shows the good ProductDetailActivity loaded ("good_info"), its coupons, shop, reviews preview and
 * detail images, and the SKU sheet for adding to the cart and buying. Opened from a live room it
 * also plays that room in a small window ("room_id", "room_url", "live_group_id").
 */
class ProductDetailFragment : AbstractFragment() {

    /**
     * The ViewModel is looked up in the store that ViewModelStoreProvider supplies, not the
     * default fragment store. Which owners share it therefore depends on that provider.
     */
    val storeViewModel: StoreViewModel by createViewModelLazy(
        StoreViewModel::class,
        ViewModelStoreProvider(FragmentOwnerProvider(this))
    )

    /**
     * Assigned in onCreate; every init step reads it, and reading it earlier throws.
     */
    lateinit var goodInfo: GoodInfo
    /**
     * Empty means no live room; the close button of the small window sets it back to empty.
     */
    var roomId: String = ""
    var roomUrl: String = ""
    /**
     * May be null; it is passed to enterRoom unchanged.
     */
    var groupId: String? = null
    /**
     * True hides the small window even when a room id is present.
     */
    var isRoomClose: Boolean = false

    /** Whether the small live window entered the room; the activity tells the live room on back. */
    var enterRoomSuccess: Boolean = false

    /** Filled by [getCartSettlement] right before buying now. */
    var cartSettlement: CartSettlementBody = CartSettlementBody()

    private lateinit var binding: FragmentProductDetailBinding
    /**
     * Null until loadShopInfo succeeds once; the shop-home button uses it to skip a second
     * request.
     */
    private var mShopInfo: ShopInfo? = null
    /**
     * Empty until the coupon request returns; showCouponDialog does nothing while it is empty.
     */
    private var mCouponList: List<CouponItem.CouponVo> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // A bundle without "good_info", or with another type, makes this cast throw, so callers
        // must always supply it.
        goodInfo = args.getSerializable("good_info") as GoodInfo
        roomId = args.getString("room_id") ?: ""
        roomUrl = args.getString("room_url") ?: ""
        groupId = args.getString("live_group_id")
        // Defaults to false, so the small window shows whenever a room id is given.
        isRoomClose = args.getBoolean("room_is_close", false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_product_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every init step below reads the binding, so it must be bound first.
        binding = FragmentProductDetailBinding.bind(view)
        initHeader()
        initBanner()
        initGoodInfo()
        initCoupons()
        initShop()
        initComments()
        initDetailImages()
        initBottom()
        initLiveRoom()
    }

    private fun initHeader() {
        // Both headers get the same actions, so the page behaves alike whichever header is
        // visible.
        binding.ivReturn.singleClick { requireActivity().onBackPressed() }
        binding.ivReturn1.singleClick { requireActivity().onBackPressed() }
        // There is no share type for goods (101 live, 102 groupon, 103 video).
        binding.ivShareProduct.visibility = View.GONE
        binding.ivShareProduct1.visibility = View.GONE
        binding.gotoCart.singleClick(true) { startActivity(Intent(requireContext(), CartActivity::class.java)) }
        binding.gotoCart1.singleClick(true) { startActivity(Intent(requireContext(), CartActivity::class.java)) }

        // 商品 / 评价 / 详情: a tab scrolls to its section
        val titles = arrayOf("商品", "评价", "详情")
        // Index-aligned with titles: tab i scrolls to sections[i].
        val sections = arrayOf<View>(binding.headerLayout, binding.mCommentHeader, binding.mDetailHeader)
        val navigator = CommonNavigator(requireContext())
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: android.content.Context?, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.text = titles[index]
                titleView.textSize = 15F
                titleView.normalColor = Color.parseColor("#FF9A9A9A")
                titleView.selectedColor = Color.parseColor("#FF2F3635")
                titleView.setOnClickListener {
                    // Stops the section just below the solid header. Example: a comment header at
                    // top 1200 with a 120 px header scrolls to 1080. maxOf keeps the first tab
                    // from asking for a negative offset.
                    binding.nestedScrollView.smoothScrollTo(0, maxOf(0, sections[index].top - binding.layoutHeader2.height))
                    // No ViewPager drives this indicator, so selection is set by hand both here
                    // and in the scroll listener.
                    binding.mTopIndicator.onPageSelected(index)
                }
                return titleView
            }

            override fun getIndicator(context: android.content.Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#FF2CCABF"))
                return indicator
            }
        }
        binding.mTopIndicator.navigator = navigator
        // The solid title bar replaces the transparent one once the banner has scrolled away.
        binding.layoutHeader2.visibility = View.GONE
        binding.nestedScrollView.setOnScrollChangeListener { _: View, _: Int, scrollY: Int, _: Int, _: Int ->
            val scrolled = scrollY > binding.mProductBanner.height - binding.layoutHeader2.height
            binding.layoutHeader2.visibility = if (scrolled) View.VISIBLE else View.GONE
            binding.layoutHeader.visibility = if (scrolled) View.GONE else View.VISIBLE
            val reached = scrollY + binding.layoutHeader2.height
            // Picks the last section whose top lies above the header's bottom edge. Example:
            // scrollY 1080 with a 120 px header reaches 1200, which selects tab 1 when the comment
            // header is at 1200 and the detail header lower.
            val index = when {
                reached >= binding.mDetailHeader.top -> 2
                reached >= binding.mCommentHeader.top -> 1
                else -> 0
            }
            binding.mTopIndicator.onPageSelected(index)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun initBanner() {
        val bannerList = goodInfo.coverImg
        // Unchecked cast: the view is assumed to hold exactly this Banner type, otherwise later
        // calls fail.
        val banner = binding.mProductBanner as Banner<ProductBanner, MultipleBannerAdapter>
        val adapter = MultipleBannerAdapter(requireContext())
        // Ties the banner to the view lifecycle rather than the fragment's, since the view can be
        // destroyed while the fragment lives on.
        banner.addBannerLifecycleObserver(viewLifecycleOwner)
        // Auto-looping is off, so the positions reported to the listener match the list indices
        // directly.
        banner.isAutoLoop(false)
        banner.setAdapter(adapter)
        adapter.setDatas(bannerList)
        adapter.notifyDataSetChanged()
        // An empty list leaves the counter blank instead of showing "1/0".
        binding.tvBannerIndicator.text = if (bannerList.isEmpty()) "" else "1/${bannerList.size}"
        banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The position is 0-based: position 2 of 5 shows "3/5".
                binding.tvBannerIndicator.text = "${position + 1}/${bannerList.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        adapter.setOnBannerClick { position -> lookImage(position, false) }
            .setOnVideoClick { position -> lookImage(position, true) }
        adapter.setOnBannerItemChildClickListener(object : OnBannerItemChildClickListener {
            override fun onBannerItemChildClick(position: Int, view: View) {
                // A position outside the list is ignored rather than throwing.
                val item = bannerList.getOrNull(position) ?: return
                startActivity(
                    Intent(requireContext(), ThreeDimensionalActivity::class.java)
                        .putExtra("stereoImg", item.stereoImg ?: item.coverImg)
                        .putExtra("stereoTitle", goodInfo.intro.title)
                )
            }
        })
    }

    /** Opens the full-screen preview of the banner list at [position]. */
    private fun lookImage(position: Int, isVideo: Boolean) {
        // The whole banner list goes as a JSON string, so the preview can page through it starting
        // at position.
        startActivity(
            Intent(requireContext(), LookImgActivity::class.java)
                .putExtra("coverImg", Gson().toJson(goodInfo.coverImg))
                .putExtra("index", position)
                .putExtra("isVideo", isVideo)
                .putExtra("stereoTitle", goodInfo.intro.title)
        )
    }

    private fun initGoodInfo() {
        val intro = goodInfo.intro
        binding.tvGoodName.text = intro.title
        val priceOld = intro.priceOld
        // An activity (limited offer) good shows its own price bar instead of the normal one.
        if (intro.activityId > 0) {
            binding.activityLayout.visibility = View.VISIBLE
            binding.normalPriceLayout.visibility = View.GONE
            Glide.with(this).load(generateImgPath(intro.activityImg))
                .error(R.drawable.default_placeholder)
                .into(binding.mActivityImg)
            binding.tvActivityPrice.text = intro.priceLowest.formatPriceWithoutUnit()
            // In the activity bar a null old price shows empty text, while the normal bar hides
            // the view instead.
            binding.tvActivityOldPrice.text = priceOld?.formatPrice() ?: ""
            // OR keeps the paint's existing flags and only adds the strike-through.
            binding.tvActivityOldPrice.paint.flags = binding.tvActivityOldPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            binding.activityLayout.visibility = View.GONE
            binding.normalPriceLayout.visibility = View.VISIBLE
            binding.tvProductPrice.text = intro.priceLowest.formatPriceWithoutUnit()
            if (priceOld != null) {
                binding.tvOldPrice.visibility = View.VISIBLE
                binding.tvOldPrice.text = priceOld.formatPrice()
                binding.tvOldPrice.paint.flags = binding.tvOldPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                binding.tvOldPrice.visibility = View.GONE
            }
        }
        // Reset to the prompt here; the sheet's dismiss listener replaces it once a spec has been
        // chosen.
        binding.tvSpecification.text = "请选择规格"
        binding.layoutSpecification.singleClick(true) { showSpecification() }

        // 配送
        val delivery = goodInfo.deliveryTemplate
        // trim removes the space left by an empty part: with an empty city only the province
        // shows, and with both empty the text is blank.
        binding.tvDeliveryFrom.text = "${delivery.province} ${delivery.city}".trim()

        // 保障
        val assureList: List<String> = goodInfo.assureList?.map { it.name } ?: goodInfo.assure ?: emptyList()
        if (assureList.isEmpty()) {
            binding.mAssureLayout.visibility = View.GONE
        } else {
            binding.mAssureList.setAdapter(AssureTagAdapter(assureList))
        }
    }

    private fun initCoupons() {
        // Hidden until the request returns a non-empty list.
        binding.couponLayout.visibility = View.GONE
        binding.couponTextListView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val couponTextAdapter = object : BaseQuickAdapter<CouponItem.CouponVo, BaseViewHolder>(R.layout.adapter_product_coupon_text) {
            override fun convert(holder: BaseViewHolder, item: CouponItem.CouponVo) {
                holder.setText(R.id.tvCouponText, couponText(item))
            }
        }
        binding.couponTextListView.adapter = couponTextAdapter
        // The text and the whole row both open the same dialog.
        binding.tvGetCoupon.singleClick(true) { showCouponDialog() }
        binding.couponLayout.singleClick(true) { showCouponDialog() }
        launchWithNullResult2({
            storeViewModel.couponListOfGood(goodInfo.intro.goodsId.toInt(), goodInfo.intro.shop.shopId.toInt())
        }, {
            // A null result counts as no coupons and keeps the section hidden.
            mCouponList = it ?: emptyList()
            binding.couponLayout.visibility = if (mCouponList.isEmpty()) View.GONE else View.VISIBLE
            couponTextAdapter.setList(mCouponList)
        }, {}, false)
    }

    /** "满100减10", or "减10" for a coupon without threshold. */
    private fun couponText(coupon: CouponItem.CouponVo): String =
        if (coupon.limitAmount > 0) {
            "满${coupon.limitAmount.formatPriceWithoutUnit()}减${coupon.amount.formatPriceWithoutUnit()}"
        } else {
            "减${coupon.amount.formatPriceWithoutUnit()}"
        }

    private fun showCouponDialog() {
        // Guards taps made before the coupon list has loaded, or when it came back empty.
        if (mCouponList.isEmpty()) return
        val dialog = requireContext().showBottomDialog(R.layout.popup_product_coupon)
        dialog.findViewById<View>(R.id.ivDismissPopup)?.singleClick { dialog.dismiss() }
        // When the layout lacks the list view, the method returns before dialog.show, so nothing
        // appears.
        val listView = dialog.findViewById<RecyclerView>(R.id.mCouponListView) ?: return
        listView.layoutManager = LinearLayoutManager(requireContext())
        val adapter = object : BaseQuickAdapter<CouponItem.CouponVo, BaseViewHolder>(R.layout.adapter_product_coupon) {
            init {
                // Registering the button is what lets singleChildViewClick below receive its taps.
                addChildClickViewIds(R.id.btnGetCoupon)
            }

            override fun convert(holder: BaseViewHolder, item: CouponItem.CouponVo) {
                holder.setText(R.id.tvCouponPrice, item.amount.formatPriceWithoutUnit())
                    .setText(R.id.tvCouponLimit, couponText(item))
                    .setText(R.id.tvCouponDesc, item.descriptions)
                    .setText(R.id.tvCouponTime, item.endTime)
            }
        }
        adapter.setList(mCouponList)
        listView.adapter = adapter
        // Each tap sends its own claim request. The dialog and the list stay unchanged afterwards,
        // so the same coupon can be tapped again.
        adapter.singleChildViewClick { _, position ->
            val coupon = adapter.data[position]
            launchWithNullResult2({
                storeViewModel.getCoupon(coupon.couponId)
            }, {
                showToast("领取成功")
            })
        }
        dialog.show()
    }

    private fun initShop() {
        val shop = goodInfo.intro.shop
        binding.tvStoreName.text = shop.title
        Glide.with(this).load(generateImgPath(shop.img))
            .placeholder(R.drawable.default_placeholder)
            .error(R.drawable.default_placeholder)
            .into(binding.ivShopIcon)
        binding.shopStatus.visibility = View.GONE
        // Opens the shop at once from the cache; otherwise it loads first and opens in the
        // callback.
        binding.tvShopHome.singleClick {
            val shopInfo = mShopInfo
            if (shopInfo != null) {
                startActivity(Intent(requireContext(), ShopActivity::class.java).putExtra("shop_info", shopInfo))
            } else {
                loadShopInfo {
                    startActivity(Intent(requireContext(), ShopActivity::class.java).putExtra("shop_info", it))
                }
            }
        }
        // The first load only fills scores and status; passing null means nothing opens
        // afterwards.
        loadShopInfo(null)
    }

    private fun loadShopInfo(then: ((ShopInfo) -> Unit)?) {
        launchWithNonResult1({
            storeViewModel.shopInfo(goodInfo.intro.shop.shopId)
        }, { shopInfo ->
            mShopInfo = shopInfo
            binding.tvProductScore.text = shopInfo.describeScore.toString()
            binding.tvServiceScore.text = shopInfo.serviceScore.toString()
            binding.tvDistributionScore.text = shopInfo.deliveryScore.toString()
            // A closed shop is marked as closed.
            binding.shopStatus.visibility = if (shopInfo.status != 1) View.VISIBLE else View.GONE
            // Runs after the scores are shown and mShopInfo is cached.
            then?.invoke(shopInfo)
        }, {}, then != null)
    }

    private fun initComments() {
        val commentCount = goodInfo.commentCount
        binding.tvCommentCount.text = NumUtils.format("评价({0})", "评价", commentCount)
        // Hides the view-all link when there are no comments, while the title still shows the
        // count text.
        binding.checkAllComments.visibility = if (commentCount > 0) View.VISIBLE else View.GONE
        binding.checkAllComments.singleClick {
            startActivity(
                Intent(requireContext(), CommentListActivity::class.java)
                    .putExtra("good_id", goodInfo.intro.goodsId)
                    .putExtra("comment_count", commentCount)
            )
        }
        val evaluationAdapter = EvaluationAdapter()
        binding.commentListView.layoutManager = LinearLayoutManager(requireContext())
        // Turning off nested scrolling lets the outer NestedScrollView move the list with the rest
        // of the page.
        binding.commentListView.isNestedScrollingEnabled = false
        binding.commentListView.adapter = evaluationAdapter
        evaluationAdapter.setList(goodInfo.comments)
    }

    private fun initDetailImages() {
        val container: LinearLayout = binding.detailImageList
        // Cleared first so the container holds exactly one ImageView per detail image; a null list
        // leaves it empty.
        container.removeAllViews()
        goodInfo.detailImgs?.forEach { img ->
            val imageView = ImageView(requireContext())
            // With wrap_content height, adjustViewBounds keeps each image's aspect ratio at full
            // width.
            imageView.adjustViewBounds = true
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            container.addView(imageView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            Glide.with(this).load(generateImgPath(img))
                .placeholder(R.drawable.default_placeholder)
                .error(R.drawable.default_placeholder)
                .into(imageView)
        }
    }

    private fun initBottom() {
        binding.chatWithServer.singleClick(true) {
            val intro = goodInfo.intro
            val extras = Bundle()
            // The good's id, title, cover and price travel as extras, so the chat can show which
            // good it is about.
            extras.putInt("good_id", intro.goodsId.toInt())
            extras.putString("good_title", intro.title)
            extras.putString("good_cover", intro.coverImg)
            extras.putInt("good_price", intro.priceLowest)
            chatWithShop(intro.shop.shopId.toString(), true, extras)
        }
        // Both buttons only open the spec sheet; the sheet's own buttons decide between cart and
        // purchase.
        binding.btnAddCart.singleClick(true) { showSpecification() }
        binding.btnBuyNow.singleClick(true) { showSpecification() }
    }

    /**
     * Opened from a live room, the room keeps playing in a small window; tapping it goes back to
     * the room, closing it closes the room.
     */
    private fun initLiveRoom() {
        // The small window needs a room id and a room that isn't closed.
        if (roomId.isEmpty() || isRoomClose) {
            binding.rlRoom.visibility = View.GONE
            return
        }
        binding.rlRoom.visibility = View.VISIBLE
        binding.videoRoom.onJumpClick {
            requireActivity().onBackPressed()
        }.onClosed {
            binding.rlRoom.visibility = View.GONE
            // The exit result is ignored: the window hides and the local state resets whatever
            // happens.
            AppApplication.mLVBLiveRoom.exitRoom(object : IMLVBLiveRoomListener.ExitRoomCallback {
                override fun onError(errCode: Int, errInfo: String?) {}
                override fun onSuccess() {}
            })
            enterRoomSuccess = false
            // Cleared together with enterRoomSuccess, so anything reading these public fields
            // later sees no room.
            roomId = ""
            // Tells listeners on "close_live" that the room was closed from this page.
            LiveEventBus.get<Any>("close_live").post(true)
        }
        AppApplication.mLVBLiveRoom.enterRoom(roomId, groupId, binding.videoRoom.getLiveVideoView(), roomUrl,
            object : IMLVBLiveRoomListener.EnterRoomCallback {
                override fun onError(errCode: Int, errInfo: String?) {
                    enterRoomSuccess = false
                    // The callback can arrive after the fragment has been removed, when the
                    // binding's views are no longer shown.
                    if (isAdded) binding.rlRoom.visibility = View.GONE
                }

                override fun onSuccess() {
                    enterRoomSuccess = true
                }
            })
    }

    /**
     * The SKU sheet: pick a spec and a count, then add to the cart or buy now.
     */
    fun showSpecification() {
        val dialog: BottomSheetDialog = requireContext().showBottomDialog(R.layout.popup_specification)
        // Holders shared by the label listener and the button actions, so all of them see the
        // current SKU. They are recreated on every opening, so nothing carries over between
        // sheets.
        val selectSku = Ref.ObjectRef<ProductSku?>()
        val lastSelectSkuIndex = Ref.IntRef()
        // -1 means no label is tracked as selected.
        lastSelectSkuIndex.element = -1
        // 各规格对应的选购数量
        val skuNumberMap = LinkedHashMap<Int, Int>()
        // These must all exist in the popup layout; a missing one throws here, before the sheet is
        // shown.
        val tvSelectSpecification = dialog.findViewById<TextView>(R.id.tvSelectSpecification)!!
        val tvLimitNum = dialog.findViewById<TextView>(R.id.tvLimitNum)!!
        val tvProductNumber = dialog.findViewById<TextView>(R.id.tvProductNumber)!!
        val tvSelectProductPrice = dialog.findViewById<TextView>(R.id.tvSelectProductPrice)!!
        val tvRemainProduct = dialog.findViewById<TextView>(R.id.tvRemainProduct)!!
        val ivSelectProductIcon = dialog.findViewById<QMUIRadiusImageView>(R.id.ivSelectProductIcon)!!
        val tvReduce = dialog.findViewById<TextView>(R.id.tvReduce)!!
        val tvAdd = dialog.findViewById<TextView>(R.id.tvAdd)!!
        val btnPopupAddToCart = dialog.findViewById<TextView>(R.id.btnPopupAddToCart)!!
        val btnPopupBuy = dialog.findViewById<TextView>(R.id.btnPopupBuy)!!
        val labelLayout = dialog.findViewById<LabelsView>(R.id.mLabelLayout)!!
        dialog.findViewById<View>(R.id.ivDismissPopup)?.singleClick { dialog.dismiss() }
        tvSelectSpecification.text = "请选择规格"
        tvProductNumber.text = "1"
        // Both buttons stay disabled until a SKU in stock is selected.
        btnPopupAddToCart.isEnabled = false
        btnPopupBuy.isEnabled = false
        // Each action receives the same shared holders and map as the label listener.
        tvReduce.singleClick(onClick = SkuDecreaseAction(selectSku, skuNumberMap, tvProductNumber))
        tvAdd.singleClick(onClick = SkuIncreaseAction(selectSku, skuNumberMap, tvProductNumber))
        btnPopupAddToCart.singleClick(onClick = AddToCartAction(selectSku, dialog, this, skuNumberMap))
        btnPopupBuy.singleClick(onClick = PlaceOrderAction(dialog, selectSku, this, skuNumberMap))
        dialog.setOnDismissListener {
            // The chosen spec stays on the page after the sheet closes.
            selectSku.element?.let { binding.tvSpecification.text = "已选 ${it.skuSpec}" }
        }
        // The sheet shows before the SKUs load; the labels appear when the request returns.
        dialog.show()
        launchWithNullResult2({
            storeViewModel.skuOfGoodAsync(goodInfo.intro.goodsId, goodInfo.intro.activityId, null, 1)
        }, { skuList ->
            SkuListLoadedAction(
                labelLayout, skuNumberMap, lastSelectSkuIndex, selectSku, btnPopupBuy, btnPopupAddToCart,
                tvSelectSpecification, tvLimitNum, tvProductNumber, tvSelectProductPrice, tvRemainProduct,
                this, ivSelectProductIcon
            )(skuList ?: emptyList())
        }, SkuListIgnoreError, false)
    }

    /**
     * Buy-now settlement: the selected SKU alone, [number] pieces, from this good's shop.
     */
    fun getCartSettlement(number: Int, sku: ProductSku?) {
        // Replaces any earlier value. Example: number 2 with SKU 88 from shop 5 gives fromType "1"
        // and one shop "5" holding one SKU "88" with num "2". A null SKU sends a null skuId.
        cartSettlement = CartSettlementBody(
            fromType = "1",
            shopList = listOf(
                CartSettlementBody.Shop(
                    shopId = goodInfo.intro.shop.shopId.toString(),
                    skuList = listOf(CartSettlementBody.Shop.Sku(num = number.toString(), skuId = sku?.skuId?.toString()))
                )
            )
        )
    }

    /** One TextView per guarantee name for the guarantee tags. */
    private class AssureTagAdapter(private val names: List<String>) : BaseAdapter() {
        override fun getCount(): Int = names.size

        override fun getItem(position: Int): Any = names[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses convertView only when it is already a TextView; otherwise it inflates a new
            // tag.
            val view = (convertView as? TextView)
                ?: LayoutInflater.from(parent.context).inflate(R.layout.adapter_assure_tag, parent, false) as TextView
            view.text = names[position]
            return view
        }
    }

    /**
     * newInstance only attaches the bundle; onCreate reads it.
     */
    companion object {
        /**
         * The bundle carries "good_info" (GoodInfo) and, from a live room, "room_id", "room_url",
         * "live_group_id" and "room_is_close".
         */
        fun newInstance(bundle: Bundle): ProductDetailFragment {
            val fragment = ProductDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}

/**
 * Fills the SKU sheet once the SKUs have loaded: one label per spec (sold-out ones disabled), and
 * on selection the price, stock, purchase limit, count and picture of the chosen SKU. The first SKU
 * in stock is selected at once.
 */
internal fun initSkuSpecification(
    labelLayout: LabelsView,
    skuNumberMap: MutableMap<Int, Int>,
    lastSelectSkuIndex: Ref.IntRef,
    selectSku: Ref.ObjectRef<ProductSku?>,
    btnPopupBuy: TextView,
    btnPopupAddToCart: TextView,
    tvSelectSpecification: TextView,
    tvLimitNum: TextView,
    tvProductNumber: TextView,
    tvSelectProductPrice: TextView,
    tvRemainProduct: TextView,
    fragment: ProductDetailFragment,
    ivSelectProductIcon: QMUIRadiusImageView,
    selectSkuList: List<ProductSku>
) {
    // Keeps counts already recorded in this sheet and starts new SKUs at 1.
    for (item in selectSkuList) {
        if (!skuNumberMap.containsKey(item.skuId)) {
            skuNumberMap[item.skuId] = 1
        }
    }
    // Label order follows selectSkuList, which the disabling loop and the first-in-stock pick
    // below both depend on.
    labelLayout.setLabels(selectSkuList) { _, _, data: ProductSku -> data.skuSpec }
    labelLayout.setOnLabelSelectChangeListener { _, data, isSelect, index ->
        if (!isSelect) {
            // Only deselecting the tracked label clears the choice. Deselecting any other label
            // leaves the current SKU in place.
            if (lastSelectSkuIndex.element == index) {
                selectSku.element = null
                lastSelectSkuIndex.element = -1
                btnPopupAddToCart.isEnabled = false
                btnPopupBuy.isEnabled = false
                tvSelectSpecification.text = "请选择规格"
            }
            return@setOnLabelSelectChangeListener
        }
        val sku = data as ProductSku
        selectSku.element = sku
        lastSelectSkuIndex.element = index
        // A SKU with quantity 0 can still be the selected one, but both buttons are disabled for
        // it.
        val inStock = sku.quantity > 0
        btnPopupAddToCart.isEnabled = inStock
        btnPopupBuy.isEnabled = inStock
        // Shows the count stored for this SKU, so switching between specs keeps each one's own
        // count. 1 is shown when no entry exists.
        tvProductNumber.text = "${skuNumberMap[sku.skuId] ?: 1}"
        tvSelectProductPrice.text = formatPrice(sku.skuPrice)
        tvRemainProduct.text = String.format("库存：%d件", sku.quantity)
        tvSelectSpecification.text = String.format("已选%s", sku.skuSpec)
        // A limit of 0 or less means no limit, and its label is hidden.
        if (sku.limitNum > 0) {
            tvLimitNum.visibility = View.VISIBLE
            tvLimitNum.text = String.format("限购%d件", sku.limitNum)
        } else {
            tvLimitNum.visibility = View.GONE
        }
        Glide.with(fragment)
            .load(generateImgPath(sku.skuImg))
            .error(R.drawable.default_placeholder)
            .placeholder(R.drawable.default_placeholder)
            .into(ivSelectProductIcon)
    }
    // Runs after setLabels, so child idx exists and is the label for SKU idx.
    for ((idx, temp) in selectSkuList.withIndex()) {
        if (temp.quantity <= 0) {
            // Sold-out labels are disabled and restyled, but they stay in the list so their index
            // matches the SKU order.
            val child = labelLayout.getChildAt(idx) as TextView
            child.isEnabled = false
            child.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.shape_sku_unenable)
            child.setTextColor(Color.parseColor("#E0E0E0"))
        }
    }
    // Example: quantities [0, 0, 4, 7] give first = 2, so label 2 is selected. With nothing in
    // stock first is -1 and no label is preselected.
    val first = selectSkuList.indexOfFirst { it.quantity > 0 }
    if (first >= 0) {
        labelLayout.setSelects(first)
    }
}
