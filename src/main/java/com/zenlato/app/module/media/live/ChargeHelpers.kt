package com.zenlato.app.module.media.live

import android.content.Intent
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prinoza.hhw.android.R
import com.zenlato.app.base.bean.media.LiveCoin
import com.zenlato.app.base.ext.showToast
import com.zenlato.app.base.web.WebActivity
import com.zenlato.app.module.media.utils.AgreementUtils

/**
 * 充值协议点击：打开充值协议网页
 */
class ChargeProtocolClick(private val activity: LiveWatchActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(
            Intent(activity, WebActivity::class.java)
                .putExtra("title", "充值协议")
                .putExtra("url", AgreementUtils.rechargeUrl)
        )
    }
}

/**
 * Spacing of the three-column coin grid: 5dp on every side of each cell.
 */
class ChargeGridDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // 5dp on every side leaves 10dp between neighbouring cells and 5dp at the grid edges.
        val space = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 5f, view.resources.displayMetrics
        ).toInt()
        outRect.set(space, space, space, space)
    }
}

/**
 * 充值成功
 */
class ChargeSucceeded : () -> Unit {
    override fun invoke() {
        showToast("充值成功")
    }
}

/**
 * The coin skus arrive: six to a page, one page per pager item.
 */
class RequestChargeSuccess(
    private val activity: LiveWatchActivity,
    private val adapter: BaseQuickAdapter<List<LiveCoin.Coin>, BaseViewHolder>
) : (LiveCoin) -> Unit {
    override fun invoke(coin: LiveCoin) {
        // 6 is the page size passed to formatData, one page per pager item.
        adapter.setList(activity.formatData(coin.skuList, 6))
    }
}

/**
 * Loading the coin skus failed: the loading view gives way to the empty view and the reason shows.
 */
class RequestChargeError(
    private val adapter: BaseQuickAdapter<List<LiveCoin.Coin>, BaseViewHolder>
) : (String) -> Unit {
    override fun invoke(message: String) {
        // Only the empty view is swapped; existing pages are not cleared here.
        adapter.setEmptyView(R.layout.layout_list_empty_view)
        showToast(message)
    }
}
