/*
 * Removes every cart row from position to the end and tells the adapter about that range.
 */
package com.zenlato.app.module.cart

import com.zenlato.app.module.cart.bean.ICartBean

internal fun CartFragment.deleteInvalidTail(
    data: List<ICartBean>,
    position: Int,
) {
    // Count is taken before removal; e.g. size 10 and position 7 gives 3 rows.
    val count = data.size - position
    cartAdapter.data.removeAll(data.subList(position, data.size))
    cartAdapter.notifyItemRangeRemoved(position, count)
    cartAdapter.notifyItemRangeChanged(position, count)
}
