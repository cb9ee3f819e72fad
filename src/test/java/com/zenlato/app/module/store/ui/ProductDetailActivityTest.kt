/*
 * Exercises the product page of the fixture catalogue: its shown fields, the SKU sheet's stock and
 * purchase limit, claiming a coupon, the links out, and the error screen for an unknown id. Each
 * test builds the activity through the local open, waits in page() until the detail fragment or
 * the error fragment has a view, and then reads the detail fragment's view. Screens that a tap
 * starts are read back one by one through next(), which takes them off Robolectric's queue of
 * started intents, so every started screen must be consumed in order.
 */
package com.zenlato.app.module.store.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Orders
import com.donkingliang.labels.LabelsView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.allViews
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.ui.ErrorFragment
import com.zenlato.app.laidOut
import com.zenlato.app.lastToast
import com.zenlato.app.module.preview.LookImgActivity
import com.zenlato.app.module.preview.ThreeDimensionalActivity
import com.zenlato.app.module.store.clickItem
import com.zenlato.app.rows
import com.zenlato.app.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The product page, its SKU sheet, its coupons and where it leads. */
class ProductDetailActivityTest : AppTest() {

    private fun open(goodsId: Long): ProductDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("good_id", goodsId)
        return Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
    }

    private fun ProductDetailActivity.page(): View {
        // Waiting for either fragment lets a failed load end the wait; the first call below then
        // throws, so the test fails at once rather than after a timeout.
        waitFor { supportFragmentManager.fragments.any { (it is ProductDetailFragment || it is ErrorFragment) && it.view != null } }
        return supportFragmentManager.fragments.first { it is ProductDetailFragment }.requireView()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next screen
     * started, and an empty queue fails with a clear message.
     */
    private fun ProductDetailActivity.next(): Intent = shadowOf(this).nextStartedActivity ?: throw AssertionError("nothing started")

    @Test
    fun showsTheGoodsItsShopDeliveryGuaranteesAndReviews() {
        val page = open(2001).page()
        // The fields are read only after the coupon block is visible, which the test takes as the
        // sign that the page has loaded.
        waitFor { page.findViewById<View>(R.id.couponLayout).visibility == View.VISIBLE }
        assertEquals("丝绒雾面口红", page.findViewById<TextView>(R.id.tvGoodName).text.toString())
        assertEquals("99.00", page.findViewById<TextView>(R.id.tvProductPrice).text.toString())
        assertEquals("¥159.00", page.findViewById<TextView>(R.id.tvOldPrice).text.toString())
        assertEquals("小鹿美妆", page.findViewById<TextView>(R.id.tvStoreName).text.toString())
        assertEquals("广东 广州", page.findViewById<TextView>(R.id.tvDeliveryFrom).text.toString())
        assertTrue(page.texts().containsAll(listOf("七天无理由", "正品保证")))
        // the shop's coupon
        assertEquals(1, page.findViewById<RecyclerView>(R.id.couponTextListView).rows)
        // two reviews of twelve, with a way to all of them
        assertEquals("评价(12)", page.findViewById<TextView>(R.id.tvCommentCount).text.toString())
        assertEquals(2, page.findViewById<RecyclerView>(R.id.commentListView).rows)
        waitFor { page.findViewById<TextView>(R.id.tvServiceScore).text.toString() == "5" }
        assertEquals(View.GONE, page.findViewById<View>(R.id.shopStatus).visibility)
    }

    @Test
    fun theSkuSheetShowsStockAndKeepsToThePurchaseLimit() {
        loginAs(1002)
        val page = open(2001).page()
        page.findViewById<View>(R.id.btnAddCart).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val labels = sheet.findViewById<LabelsView>(R.id.mLabelLayout)!!
        // Goods 2001 has three SKU labels; the second one is sold out.
        waitFor { labels.childCount == 3 }
        // the first SKU in stock is chosen; the sold-out one can't be
        assertEquals("已选01 正红", sheet.findViewById<TextView>(R.id.tvSelectSpecification)!!.text.toString())
        assertEquals("库存：50件", sheet.findViewById<TextView>(R.id.tvRemainProduct)!!.text.toString())
        assertFalse(labels.getChildAt(1).isEnabled)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tvLimitNum)!!.visibility)

        // The third SKU has its own price and a limit of 2, which replaces the hidden limit line
        // shown for the first SKU.
        labels.getChildAt(2).performClick()
        assertEquals("限购2件", sheet.findViewById<TextView>(R.id.tvLimitNum)!!.text.toString())
        assertEquals("¥199.00", sheet.findViewById<TextView>(R.id.tvSelectProductPrice)!!.text.toString())
        val add = sheet.findViewById<View>(R.id.tvAdd)!!
        // From count 1 the first tap reaches the limit of 2; the second tap, after the guard
        // interval, is refused with a toast and the count stays at 2.
        add.performClick()
        Thread.sleep(310) // taps closer than 300 ms apart are dropped
        add.performClick()
        assertEquals("2", sheet.findViewById<TextView>(R.id.tvProductNumber)!!.text.toString())
        assertEquals("超出最大限购数量", lastToast())
    }

    @Test
    fun claimsACouponOfTheGoodsOnceOnly() {
        loginAs(1003)
        val page = open(2001).page()
        waitFor { page.findViewById<View>(R.id.couponLayout).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.tvGetCoupon).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.mCouponListView)!!
        // The dialog's views are laid out so that the list holds a view holder for position 0.
        sheet.window!!.decorView.laidOut()
        val claim = { list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnGetCoupon).performClick() }
        claim()
        waitFor { lastToast() == "领取成功" }
        assertEquals(1, Orders.state.userCoupons.count { it.userId == 1003L })
        // Waits past the same 300 ms tap guard as in the SKU sheet test; otherwise the second
        // claim would be dropped before it reaches the backend.
        Thread.sleep(310)
        claim()
        waitFor { lastToast() == "已经领取过了" }
        // The refusal leaves the user with only the coupon from the first claim.
        assertEquals(1, Orders.state.userCoupons.count { it.userId == 1003L })
    }

    @Test
    fun leadsToTheShopAllReviewsAndTheImagePreviews() {
        val activity = open(2003)
        val page = activity.page()
        waitFor { page.findViewById<TextView>(R.id.tvServiceScore).text.toString() == "4" }
        page.findViewById<View>(R.id.tvShopHome).performClick()
        // Goods 2003 belongs to shop 302; the shop link hands over the whole ShopInfo, which is
        // checked by its id.
        assertEquals(302L, (activity.next().getSerializableExtra("shop_info") as ShopInfo).shopId)

        page.findViewById<View>(R.id.checkAllComments).performClick()
        activity.next().let {
            assertEquals(CommentListActivity::class.java.name, it.component!!.className)
            assertEquals(2003L, it.getLongExtra("good_id", 0))
        }

        // the banner: a picture opens the preview, the 3-D one its viewer
        page.laidOut()
        // The banner's ViewPager2 is found among its descendants, and its first child is the
        // RecyclerView that holds the pages.
        val pager = page.findViewById<View>(R.id.mProductBanner).allViews().filterIsInstance<ViewPager2>().first()
        val pages = pager.getChildAt(0) as RecyclerView
        // View types tell the kind of each page; indexOf picks the first page of each kind the
        // test needs.
        val types = (0 until pages.adapter!!.itemCount).map { pages.adapter!!.getItemViewType(it) }
        pages.clickItem(types.indexOf(1))
        val preview = activity.next()
        assertEquals(LookImgActivity::class.java.name, preview.component!!.className)
        val look = Robolectric.buildActivity(LookImgActivity::class.java, preview).setup().get()
        assertEquals("1/2", look.findViewById<TextView>(R.id.tvBannerNumber).text.toString())

        pages.clickItem(types.indexOf(3)) // lays the 3-D page out
        Thread.sleep(310)
        // The tap above also started a screen; taking it off the queue here makes the next call
        // return the viewer started by the rotate button.
        activity.next()
        pages.findViewHolderForAdapterPosition(types.indexOf(3))!!.itemView.findViewById<View>(R.id.ivRotateToFullScreen).performClick()
        val stereo = activity.next()
        assertEquals(ThreeDimensionalActivity::class.java.name, stereo.component!!.className)
        assertEquals("img/g2003_3d.png", stereo.getStringExtra("stereoImg"))
        val viewer = Robolectric.buildActivity(ThreeDimensionalActivity::class.java, stereo).setup().get()
        assertEquals("蓝牙降噪耳机", viewer.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun anUnknownGoodsShowsTheErrorScreen() {
        val activity = open(9999)
        // No detail fragment is required here, only the error fragment.
        waitFor { activity.supportFragmentManager.fragments.any { it is ErrorFragment } }
    }
}
