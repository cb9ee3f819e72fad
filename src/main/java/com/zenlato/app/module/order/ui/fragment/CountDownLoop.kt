/*
 * Suspending loop that counts down from down seconds. Once a second it writes the remaining time
 * as hh:mm:ss into the fragment's order content text, using the waiting-for-payment template.
 */
package com.zenlato.app.module.order.ui.fragment

import com.zenlato.app.module.order.info.data.OrderWaitPayStatus
import com.zenlato.app.module.order.info.data.orderStatusContentMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class CountDownLoop(
    private val down: Long,
    private val fragment: OrderInfoFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Runs down times, so the last text shown is 00:00:01; a down of zero or less writes
        // nothing.
        for (futureSeconds in 0 until down) {
            val total = down - futureSeconds
            // For example, a total of 3725 gives hour 1, minute 2 and second 5, shown as 01:02:05.
            val hour = total / 3600
            val minute: Long = (total - hour * 3600) / 60
            val second: Long = (total - hour * 3600 - minute * 60) % 60

            // Each part is shown with at least two digits, e.g. 01:05:09
            val hourStr = if (hour > 9) hour.toString() else "0$hour"
            val minuteStr = if (minute > 9) minute.toString() else "0$minute"
            val secondStr = if (second > 9) second.toString() else "0$second"
            val downStr = "$hourStr:$minuteStr:$secondStr"
            fragment.tvOrderContent.text = String.format(orderStatusContentMap[OrderWaitPayStatus.status] as String, downStr)
            delay(1000)
        }
    }

}
