package com.zenlato.app.module.media.live

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenlato.app.base.bean.EnterRoomResult
import com.zenlato.app.base.bean.FollowUserId
import com.zenlato.app.base.bean.media.LiveDiscount
import com.zenlato.app.base.bean.media.LiveExplainGood1
import com.zenlato.app.base.bean.store.ProductSku
import com.zenlato.app.base.ext.chatWithShop
import com.zenlato.app.base.ext.convPrice
import com.zenlato.app.base.ext.convTxt
import com.zenlato.app.base.ext.getGradientDrawable
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.base.ext.showBottomDialog
import com.zenlato.app.base.ext.showPopupWindow
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.ext.singleChildViewClick
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ext.toTextSpan
import com.zenlato.app.base.share.ShareActivity
import com.zenlato.app.module.media.TCFrequeControl
import com.zenlato.app.module.media.live.adapter.LiveExplainAdapter
import com.prinoza.hhw.android.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class LiveWatchActivity : AbstractLiveActivity() {

    lateinit var dianzanDetector: DianzanDetector

    var enterRoomResult: EnterRoomResult? = null

    var mFollowDialog: BottomSheetDialog? = null

    val mLikeFrequeControl = TCFrequeControl()

    fun showFollowDialog() {
        mFollowDialog = showBottomDialog(
            R.layout.dialog_live_follow
        ) {
            it.findViewById<ConstraintLayout>(R.id.mFollowDialogLayout)?.background =
                couponDialogBackgroundDrawable
            val pusher = enterRoomResult?.pusher
            it.findViewById<TextView>(R.id.mFollowLiveName)?.text = pusher?.nickname
            it.findViewById<QMUIRadiusImageView>(R.id.mFollowLiveAvatar).run {
                Glide.with(this@LiveWatchActivity)
                    .load(generateImgPath(pusher?.img))
                    .placeholder(R.drawable.touxiang)
                    .error(R.drawable.touxiang)
                    .into(this!!)
            }

            val shopInfo = enterRoomResult?.shopInfo
            val couponStatus = enterRoomResult?.followCouponStatus

            // The coupon wording applies only when followCouponStatus is exactly 1 and the room
            // has shop info; any other status, or null, uses the plain wording.
            val includeDiscount = (couponStatus == 1 && shopInfo != null)

            it.findViewById<TextView>(R.id.btnFollowLive)?.run {
                val radius = 19f

                // Turns the 19 dp corner radius into pixels for the current screen density.
                val dp = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    radius,
                    this@LiveWatchActivity.resources.displayMetrics
                )

                this.background = getGradientDrawable(
                    dp,
                    Color.parseColor("#FF4E68"),
                    Color.parseColor("#FC2646")
                )

                text = getString(
                    if (includeDiscount) {
                        R.string.live_follow_with_coupon
                    } else {
                        R.string.live_follow_without_coupon
                    }
                )
                singleClick {
                    followDialogClick(includeDiscount)
                }
            }
        }
        // Also kept in mFollowDialog so other code can reach the open dialog.
        mFollowDialog?.show()
    }

    fun updateFollowText(followUserId: FollowUserId?) {
        // followFlag tracks whether a follow record exists, and the tag holds the same state as 1
        // or 0 on the button.
        followFlag = followUserId != null
        // tag：1 已关注，0 未关注
        if (followUserId == null) {
            tvFollowLive.tag = 0
            tvFollowLive.background = mUnFollowDrawable
            tvFollowLive.setTextColor(Color.parseColor("#ffffffff"))

            val leftIcon = ContextCompat.getDrawable(this, R.drawable.guanzhu)!!
            leftIcon.setBounds(
                0, 0,
                leftIcon.intrinsicWidth,
                leftIcon.intrinsicHeight
            )
            tvFollowLive.setCompoundDrawables(leftIcon, null, null, null)
            tvFollowLive.text = "关注"
        } else {
            tvFollowLive.tag = 1
            tvFollowLive.background = mFollowDrawable
            tvFollowLive.text = "已关注"
            tvFollowLive.setTextColor(ContextCompat.getColor(this, R.color.theme_color))
            tvFollowLive.setCompoundDrawables(null, null, null, null)
        }
        // The listener is replaced on every update, so a click follows when no record existed and
        // unfollows otherwise; enterRoomResult must already be set or the click throws.
        tvFollowLive.singleClick {
            follow(
                this@LiveWatchActivity.enterRoomResult!!.pusher.userId,
                followUserId == null
            )
        }
    }

    /**
     * follow is true to follow and false to unfollow; the same flag is passed to the success
     * handler so it can apply the matching state.
     */
    fun follow(userId: Long, follow: Boolean) {
        launchWithNullResult2(
            {
                liveViewModel.followAsync(userId, follow)
            },
            followSuccessHandler(follow, userId),
            followFailureHandler(),
            showLoading = true
        )
    }

    var followFlag = false

    fun dianzan(view: View) {
        praise()
    }

    fun praise() {
        mHeartLayout.addFavor()

        // The limit is set again on every tap, before canTrigger is checked; the floating heart is
        // always added, but the like count and dianzanDetector move only when canTrigger allows.
        mLikeFrequeControl.init(15, 3)
        if (mLikeFrequeControl.canTrigger()) {
            updateLikeCount(1)
            dianzanDetector.add()
        }
    }

    fun groupBook() {
        val popupWindow = showPopupWindow(R.layout.popup_group_book)
        val contentView = popupWindow.contentView
        val groupListView =
            contentView.findViewById<RecyclerView>(R.id.mGroupListView)
        groupListView.addItemDecoration(GroupBookItemDecoration())
        groupListView.layoutManager = GridLayoutManager(this, 6)

        val adapter = GroupBookAdapter(this)
        groupListView.adapter = adapter

        val tvGroupProgress = contentView.findViewById<TextView>(R.id.tvGroupProgress)
        val tvProductPrice = contentView.findViewById<TextView>(R.id.tvProductPrice)
        val mProductIcon = contentView.findViewById<QMUIRadiusImageView>(R.id.ivProductIcon)
        val mProductName = contentView.findViewById<TextView>(R.id.tvProductName)

        contentView.findViewById<TextView>(R.id.tvShareGroup).singleClick {
            startActivity(
                Intent(this@LiveWatchActivity, ShareActivity::class.java)
                    .putExtra("refId", groupInfo?.id)
                    .putExtra("shareType", 102),
                ActivityOptionsCompat.makeCustomAnimation(
                    this@LiveWatchActivity, R.anim.anim_popup_enter_from_bottom_to_top, 0
                ).toBundle()
            )
        }

        var discount: LiveDiscount? = null

        var sku: ProductSku? = null

        val tvJoinGroup = contentView.findViewById<TextView>(R.id.tvJoinGroup)
        tvJoinGroup.singleClick {
            joinGroupClick(sku, popupWindow)
        }

        // The popup is shown before the discount request, so its views show layout defaults until
        // the data arrives.
        popupWindow.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)

        launchWithNonResult1(
            {
                liveViewModel.discountInfoAsync(mLiveRoomId)
            },
            {
                // Keeps the whole result so later steps can read it; the join-group click reads
                // sku, which stays null until this callback has run and found shops.
                discount = it.data

                val shops = it.data.shops
                if (shops != null) {
                    // Only the first shop and its first sku are used; an empty shops or sku list
                    // throws here, since only null is checked.
                    sku = shops[0].sku[0]
                    val spuSettle = it.data.spuSettle
                    tvGroupProgress.text = convTxt {
                        // settleNum is cut to an integer for display, so a value of 3.7 shows as
                        // 3.
                        val progressToTextSpan = "${spuSettle.settleNum.toInt()}"
                            .toTextSpan()
                        progressToTextSpan.textColor = Color.RED

                        // The span starts 3 characters after the text already built in this block;
                        // for example, if that text has length 5, the count's span covers from
                        // index 8 to 8 plus the count's length.
                        val idx = length + 3
                        setSpan(
                            AbsoluteSizeSpan(42),
                            idx,
                            idx + progressToTextSpan.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    tvProductPrice.text = convTxt {
                        "¥".toTextSpan {
                            setSpan(
                                RelativeSizeSpan(0.8f),
                                0, length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }

                        "${spuSettle.groupPrice.convPrice()}"
                            .toTextSpan {
                                setSpan(
                                    RelativeSizeSpan(1.5f),
                                    0, length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }

                        " 拼单立减¥${(shops[0].spuPrice - spuSettle.groupPrice).convPrice()}"
                    }

                    Glide.with(mProductIcon.context)
                        .load(generateImgPath(it.data.shops[0].imgPath))
                        .placeholder(R.drawable.product_placeholder_image)
                        .error(R.drawable.product_placeholder_image)
                        .into(mProductIcon)

                    mProductName.text = it.data.shops[0].spuName

                    adapter.setNewData(
                        it.data.userShares
                    )
                }
            },
            groupBookError()
        )
    }

    var mExplainProductAdapter: BaseQuickAdapter<LiveExplainGood1, BaseViewHolder>? = null

    var productDialog: BottomSheetDialog? = null

    fun showAllLiveProduct(view: View) {
        // 主播不是商家时只提示，不展示商品
        val shopInfo = enterRoomResult?.shopInfo

        // Rooms without shop info never open the product dialog, so the code below can rely on
        // shopInfo not being null.
        if (shopInfo == null) {
            showToast("该主播还不是商家哦~")
            return
        }

        productDialog = showBottomDialog(R.layout.popup_live_all_product)
        productDialog?.setOnDismissListener { di ->
            onProductDialogDismiss(di)
        }
        // Shown before its views are looked up, so the findViewById calls below run against a
        // created dialog.
        productDialog?.show()

        productDialog?.findViewById<LinearLayout>(
            R.id.mProductDialogLayout
        )?.background = this@LiveWatchActivity.couponDialogBackgroundDrawable
        productDialog?.findViewById<TextView>(R.id.tvShopTitle)?.text = "${shopInfo.shopName}"

        productDialog?.findViewById<QMUIRadiusImageView>(R.id.ivPopupShopIcon).run {
            Glide.with(this@LiveWatchActivity)
                .load(generateImgPath(shopInfo.shopImg))
                .error(R.drawable.touxiang)
                .placeholder(R.drawable.touxiang)
                .into(this!!)
        }

        productDialog?.findViewById<ImageView>(R.id.ivChatWithServer)?.run {
            singleClick {
                chatWithShop("${shopInfo.shopId}")
            }
        }

        val mExplainProductListView = productDialog?.findViewById<RecyclerView>(
            R.id.explainProductListView
        )
        // A new adapter is made each time the dialog opens, replacing the field; the local copy
        // below lets the callbacks use it without null checks.
        mExplainProductAdapter = LiveExplainAdapter()
        mExplainProductListView?.layoutManager = LinearLayoutManager(this)
        val mExplainProductAdapter = this.mExplainProductAdapter!!
        mExplainProductListView?.adapter = mExplainProductAdapter

        // The loading view stays until the list arrives; on failure it is swapped for the empty
        // view.
        mExplainProductAdapter.setEmptyView(R.layout.layout_loading)

        mExplainProductAdapter.singleChildViewClick {
            explainProductClick(it)
        }

        launchWithNullResult2(
            {
                liveViewModel.liveRoomProductListAsync1(mLiveRoomId)
            },
            {
                // A null data value is passed on as null, and the adapter then shows its empty
                // view.
                mExplainProductAdapter.setNewData(it.data?.toMutableList())
            },
            {
                mExplainProductAdapter.setEmptyView(R.layout.layout_list_empty_view)
                showToast(it.message_)
            },
            showLoading = false
        )
    }
}
