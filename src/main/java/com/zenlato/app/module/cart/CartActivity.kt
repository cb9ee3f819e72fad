/*
 * Shows the cart screen. It inflates activity_cart and makes the status bar transparent with dark
 * font through ImmersionBar. It then places a CartFragment into the cartRoot container, passing
 * "from" = 1 in the fragment's arguments.
 */
package com.zenlato.app.module.cart

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import com.prinoza.hhw.android.R

class CartActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)

        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .init()

        // The fragment and its arguments are built on every onCreate, but they are used only on a
        // fresh start.
        val mFragment: Fragment = CartFragment().apply {
            arguments = Bundle().apply {
                putInt("from", 1)
            }
        }

        // Added only on a fresh start; a recreated activity keeps the restored fragment
        // rather than adding another on top.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.cartRoot,
                    mFragment
                )
                .commit()
        }
    }

}
