/*
 * Shows the order comment screen. It reads the order id from the intent, loads the comment info
 * through OrderViewModel, then replaces the multi-status placeholder in multiContainer with an
 * OrderCommentFragment built from that result. The toolbar's right menu acts as a submit button
 * that forwards to the fragment's addComment.
 */
package com.zenlato.app.module.order.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.zenlato.app.base.ext.singleClick
import com.zenlato.app.base.ui.MultiStatusActivity
import com.zenlato.app.module.order.OrderViewModel
import com.zenlato.app.module.order.ui.fragment.OrderCommentFragment
import com.prinoza.hhw.android.R

/**
 * 评价详情页
 *
 */

class OrderCommentActivity : MultiStatusActivity() {

    val orderViewModel by viewModels<OrderViewModel>()

    // 订单评论界面
    lateinit var orderCommentFragment: OrderCommentFragment

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        toolbarTitle.text = "评价"
        right_menu.setTextColor(ContextCompat.getColor(this, R.color.white))
        right_menu.text = getString(R.string.submit)
        right_menu.setBackgroundResource(R.drawable.bg_evaluate_submit)

        // 订单ID
        val orderId: Long = intent?.getLongExtra("order_id", 0L) ?: 0L

        launchWithNullResult2(
            {
                // A null intent or a missing order_id both give 0, so the request is then made
                // with "0".
                orderViewModel.getCommentInfo(orderId.toString())
            },
            { result ->
                val bundle = Bundle().apply {
                    // The fragment gets the loaded comment list together with the same order id
                    // that was used for the request.
                    putParcelableArrayList("comment_info", result)
                    putLong("order_id", orderId)
                }

                orderCommentFragment = OrderCommentFragment.newInstance(bundle)

                // The placeholder is removed in the same transaction that adds the content
                // fragment, so the loaded view takes its place in multiContainer.
                supportFragmentManager.beginTransaction()
                    .remove(multiStatusFragment)
                    .add(R.id.multiContainer, orderCommentFragment)
                    .commit()
            },
            { showErrorFragment() },
            false
        )

        right_menu.singleClick {
            // The fragment is only assigned in the success callback, so a tap before loading
            // finishes or after an error would throw on the uninitialized lateinit without this
            // check.
            if (this::orderCommentFragment.isInitialized) {
                orderCommentFragment.addComment()
            }
        }
    }

}
