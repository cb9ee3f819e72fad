/*
 * Loads one product by id and shows its detail page, or an error page if loading fails. onCreate
 * reads the product id and any live-room context from the intent extras. It then asks
 * StoreViewModel for the product's info, and on success swaps the multi-status placeholder for a
 * ProductDetailFragment. The fragment field is assigned only on that success path. onBackPressed
 * reads it to post the room back onto the "live_broadcast" event bus.
 */
package com.zenlato.app.module.store.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.zenlato.app.base.bean.store.GoodInfo
import com.zenlato.app.base.ui.ErrorFragment
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.module.media.bean.RoomModel
import com.zenlato.app.module.store.viewmodel.StoreViewModel
import com.prinoza.hhw.android.R
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 商品详情
 * 复用全局的MultiStatusActivity
 */
class ProductDetailActivity : MultiStatusActivity() {

    val storeViewModel by viewModels<StoreViewModel>()

    var groupId: String? = null
    var roomId: String = ""
    var roomUrl: String = ""
    var isRoomClose: Boolean = false
    /**
     * Stays uninitialized until showProductFragment runs, so any read must first check
     * isInitialized.
     */
    lateinit var fragment: ProductDetailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarLayout.visibility = View.GONE
        val goodId = this.intent.extras?.getLong("good_id") as Long
        groupId = this.intent.extras?.getString("live_group_id", "")
        // When launched through startFromCoupon only good_id is set, so room_id and room_url fall
        // back to "" and room_is_close to false.
        roomId = this.intent.extras?.getString("room_id", "")!!
        roomUrl = this.intent.extras?.getString("room_url", "")!!
        isRoomClose = this.intent.extras?.getBoolean("room_is_close", false)!!
        // Defaults to 0 when absent, as in a coupon launch.
        val activityId = intent.getIntExtra("activity_id", 0)
        // The second lambda receives the loaded GoodInfo as it; the third shows the error page
        // with a fixed code.
        launchWithNonResult1({
            storeViewModel.goodInfoAsync(goodId, activityId)
        }, {
            showProductFragment(it, roomId, groupId, roomUrl)
        }, {
            showErrorFragment("default_error_code")
        }, false)
    }

    fun showProductFragment(goodInfo: GoodInfo, roomId: String, groupId: String?, roomUrl: String) {
        val bundle = Bundle()
        bundle.putSerializable("good_info", goodInfo)
        bundle.putString("room_id", roomId)
        bundle.putString("room_url", roomUrl)
        bundle.putString("live_group_id", groupId)
        // The room-closed flag comes from the field set in onCreate, not from a parameter.
        bundle.putBoolean("room_is_close", isRoomClose)
        // Kept in the field so onBackPressed can read the room data back from it.
        fragment = ProductDetailFragment.newInstance(bundle)
        // Removing the placeholder and adding the fragment in one transaction keeps both from
        // being shown together.
        supportFragmentManager
                .beginTransaction().remove(this.multiStatusFragment)
                .add(R.id.multiContainer, fragment).commit()
    }

    fun showErrorFragment(errorCode: String) {
        val bundle = Bundle()
        bundle.putString("error_code", errorCode)
        val fragment = ErrorFragment.newInstance(bundle)
        supportFragmentManager
                .beginTransaction().remove(multiStatusFragment)
                .add(R.id.multiContainer, fragment).commit()
    }

    companion object {
        /**
         * 优惠券商品详情
         */
        fun startFromCoupon(goodId: Long, ctx: Context) {
            ctx.startActivity(Intent(ctx, ProductDetailActivity::class.java).putExtra("good_id", goodId))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Guards against back presses made before a successful load, such as during loading or
        // after an error.
        if ((this::fragment.isInitialized)) {
            if (fragment.roomId.isNotEmpty()) {
                // The last argument is the negation of enterRoomSuccess.
                LiveEventBus.get<RoomModel>("live_broadcast").post(RoomModel(fragment.roomId, fragment.roomUrl, fragment.groupId, !fragment.enterRoomSuccess))
            }
        }
    }
}
