/*
 * Discount screen that sets its toolbar title and turns the base class's right menu into a visible
 * link to MyDiscountActivity.
 */
package com.zenlato.app.module.store.ui.discount

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.zenlato.app.base.ext.checkLogin
import com.zenlato.app.base.ext.singleClick

class LimitedGroupDiscountActivity : AbstractDiscountActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle.text = "限时团购"
        right_menu.visibility = View.VISIBLE
        right_menu.text = "我的团购"
        right_menu.setTextColor(Color.parseColor("#2F3635"))
        right_menu.singleClick {
            // The tap does not open MyDiscountActivity directly: singleClick wraps the listener,
            // and the startActivity lambda is handed to checkLogin as the action to run.
            checkLogin(this@LimitedGroupDiscountActivity, {
                startActivity(
                    Intent(
                        this@LimitedGroupDiscountActivity,
                        MyDiscountActivity::class.java
                    )
                )
            })
        }
    }
}
