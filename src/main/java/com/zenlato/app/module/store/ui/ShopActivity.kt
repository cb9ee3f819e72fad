/*
 * Shows a store page built from the ShopInfo passed in the intent. It styles a white toolbar and
 * status bar, then swaps the multi-status placeholder for a ShopFragment. The activity finishes at
 * once when no ShopInfo is supplied.
 */
package com.zenlato.app.module.store.ui

import android.graphics.Typeface
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.ui.ErrorFragment
import com.zenlato.app.base.ui.MultiStatusActivity
import com.prinoza.hhw.android.R

/**
 * 商家
 */
class ShopActivity : MultiStatusActivity(),ErrorFragment.OnErrorRetryCallback {
    var shopInfo: ShopInfo? = null

    /**
     * White status bar matches the white toolbar background set in onCreate.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).apply {
            statusBarColor(R.color.white)
            init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "店铺"
        toolbarTitle.typeface = Typeface.DEFAULT_BOLD
        toolbarLayout.setBackgroundColor(ContextCompat.getColor(this@ShopActivity, R.color.white))
        // as? yields null for a missing or wrongly typed extra, so both cases finish the activity.
        shopInfo = intent.getSerializableExtra("shop_info") as? ShopInfo
        if (shopInfo == null) {
            finish()
            // Returning here keeps the !! below from running on null.
            return
        }
        showShopFragment(shopInfo!!)
        // The toolbar back arrow goes through the same path as the system back key.
        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    fun showShopFragment(shopInfo: ShopInfo) {
        val bundle = Bundle()
        bundle.putSerializable("shop_info", shopInfo)
        val fragment = ShopFragment.newInstance(bundle)
        supportFragmentManager
                .beginTransaction().remove(multiStatusFragment)
                .add(R.id.multiContainer, fragment).commit()
    }

    /**
     * Retry only delegates to the base class.
     */
    override fun onRetry() {
        super.onRetry()
    }
}
