/*
 * Loads a shop by the "shop_id" extra through StoreViewModel and shows it in a ShopFragment in the
 * base activity's multiContainer. If loading fails, it shows the base class's error page instead.
 * onRetry repeats the same load. Each success removes whatever fragment the container holds before
 * adding the new one, so shop pages do not pile up.
 */
package com.zenlato.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.prinoza.hhw.android.R
import com.zenlato.app.base.bean.store.ShopInfo
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.module.store.ui.ShopFragment
import com.zenlato.app.module.store.viewmodel.StoreViewModel

/**
 * 服装类店铺页：按 extra "shop_id" 读取店铺信息后展示店铺
 */
class MineClothStoreActivity : MultiStatusActivity() {

    companion object {
        const val REQUEST_CODE = 3301

        fun startForResult(context: Context, shopId: Long) {
            val intent = Intent(context, MineClothStoreActivity::class.java).putExtra("shop_id", shopId)
            // Only an Activity can start another for a result; from any other context the screen
            // opens in a new task, and no result returns under REQUEST_CODE.
            if (context is Activity) {
                context.startActivityForResult(intent, REQUEST_CODE)
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    private val storeViewModel: StoreViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "店铺"
        loadShopInfo()
    }

    override fun onRetry() {
        loadShopInfo()
    }

    private fun loadShopInfo() {
        // A missing extra reads as 0, and that value is still passed to shopInfo.
        val shopId = intent.getLongExtra("shop_id", 0L)
        launchWithNonResult1({ storeViewModel.shopInfo(shopId) }, { showShop(it) }, {
            showErrorFragment()
        }, false)
    }

    private fun showShop(shopInfo: ShopInfo) {
        // The whole ShopInfo goes to the fragment as a Serializable argument under "shop_info".
        val fragment = ShopFragment.newInstance(Bundle().apply { putSerializable("shop_info", shopInfo) })
        val current = supportFragmentManager.findFragmentById(R.id.multiContainer)
        supportFragmentManager.beginTransaction().apply {
            current?.let { remove(it) }
            add(R.id.multiContainer, fragment)
        }.commit()
    }
}
