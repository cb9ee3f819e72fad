/*
 * Rows and the waiting queue are only touched on the main thread: loadGift moves calls there, show
 * merges, queues or adds a row, and scheduleRemove posts each row's timed removal on the same
 * handler. Removing a row reports it to the callback and passes at most one waiting gift through
 * show again, so queued gifts enter as space frees.
 */
package com.zenlato.app.module.media.live.gift.other

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.prinoza.hhw.android.R
import com.zenlato.app.base.ext.generateImgPath
import com.zenlato.app.module.media.live.gift.GiftModel

/**
 * The gift bar of a live room: each gift shows as a row (sender avatar, sender name, gift name,
 * icon, "xN") for a few seconds. A gift from the same sender with the same id while its row is up
 * adds to the row's count and keeps it up longer. At most [MAX_ROWS] rows show at once; later gifts
 * wait their turn. When a row goes, the callback hears which gift ended.
 */
class GiftRootLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * count is the running total shown as "xN"; model stays the row's first gift, and remove holds
     * the pending removal so it can be cancelled and reposted.
     */
    private class Row(val view: LinearLayout, val model: GiftModel, val countView: TextView, var count: Int) {
        var remove: Runnable? = null
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val rows = mutableListOf<Row>()
    private val waiting = ArrayDeque<GiftModel>()
    private var callback: OnGiftAnimEndCallback? = null

    init {
        orientation = VERTICAL
    }

    fun setOnGiftAnimEndCallback(callback: OnGiftAnimEndCallback?) {
        this.callback = callback
    }

    fun loadGift(gift: GiftModel) {
        // Calls from other threads are posted to the main handler, so show never runs off the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) show(gift) else mainHandler.post { show(gift) }
    }

    private fun show(gift: GiftModel) {
        // The merge check comes before the size check, so a repeat gift joins its row even when
        // all rows are full.
        val same = rows.firstOrNull { it.model.sendUserId == gift.sendUserId && it.model.giftId == gift.giftId }
        if (same != null) {
            // A count of 0 or less adds 1, e.g. a row at x3 receiving a gift with count 0 shows
            // x4.
            same.count += gift.giftCount.coerceAtLeast(1)
            same.countView.text = "x${same.count}"
            scheduleRemove(same)
            return
        }
        if (rows.size >= MAX_ROWS) {
            waiting.addLast(gift)
            return
        }
        val row = Row(buildRow(gift), gift, TextView(context), gift.giftCount.coerceAtLeast(1))
        row.countView.text = "x${row.count}"
        row.countView.setTextColor(0xFFFFD54F.toInt())
        row.countView.textSize = 18f
        row.view.addView(row.countView)
        rows.add(row)
        addView(row.view)
        scheduleRemove(row)
    }

    private fun buildRow(gift: GiftModel): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val size = dp(32f)
        val avatar = ImageView(context)
        row.addView(avatar, LayoutParams(size, size))
        Glide.with(this).load(gift.sendUserPic).error(R.drawable.touxiang).placeholder(R.drawable.touxiang).into(avatar)
        val text = TextView(context)
        text.setTextColor(0xFFFFFFFF.toInt())
        text.text = "${gift.sendUserName ?: ""}\n${gift.giftName ?: ""}"
        row.addView(text)
        val icon = ImageView(context)
        row.addView(icon, LayoutParams(size, size))
        Glide.with(this).load(gift.giftIconMini.generateImgPath()).error(R.drawable.gift).placeholder(R.drawable.gift).into(icon)
        return row
    }

    private fun scheduleRemove(row: Row) {
        // Cancelling the old removal restarts the timer, so a row leaves SHOW_MILLIS after its
        // last merged gift: gifts at 0 ms and 2000 ms remove the row at 5000 ms.
        row.remove?.let { mainHandler.removeCallbacks(it) }
        val remove = Runnable {
            val index = rows.indexOf(row)
            // Guards against a row that is no longer in the list.
            if (index < 0) return@Runnable
            rows.removeAt(index)
            removeView(row.view)
            // index is the row's position before removal, counted from the top, and the model is
            // the row's first gift, whose giftCount does not include merged gifts.
            callback?.onEnd(index, row.model)
            waiting.removeFirstOrNull()?.let { show(it) }
        }
        row.remove = remove
        mainHandler.postDelayed(remove, SHOW_MILLIS)
    }

    /**
     * Converts dp to whole pixels, dropping the fraction: at a density of 2.0, 32 dp gives 64 px.
     */
    private fun dp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    companion object {
        private const val MAX_ROWS = 2
        private const val SHOW_MILLIS = 3000L
    }
}
