/*
 * Discount screen reached from LimitedGroupDiscountActivity's right menu; it hides that menu and
 * returns true from isMyDiscount.
 */
package com.zenlato.app.module.store.ui.discount

import android.os.Bundle
import android.view.View

class MyDiscountActivity : AbstractDiscountActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "我的团购"
        right_menu.visibility = View.GONE
    }

    override fun isMyDiscount(): Boolean {
        return true
    }
}
