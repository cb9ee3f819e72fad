/*
 * Runs after a delete succeeds. It lowers each deleted item's group count, removes the items from
 * the adapter and subtracts the prices of type-1 items from the total. It then sets select-all and
 * the settle button from the rows that remain.
 */
package com.zenlato.app.module.cart

import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.module.cart.bean.CartBean
import com.zenlato.app.module.cart.bean.CartShop
import com.zenlato.app.module.cart.bean.ICartBean
import com.zenlato.app.module.cart.bean.InvalidCartTitle

class ConfirmDeleteAction internal constructor(
    private val deleteBeanList: List<ICartBean>,
    private val fragment: CartFragment
) : suspend (Any?) -> Unit {

    override suspend operator fun invoke(result: Any?) {
        deleteBeanList.forEach {
            if (it is CartBean) {
                (it.parent as? CartShop)?.apply { count -= 1 }
                (it.parent as? InvalidCartTitle)?.apply { count -= 1 }
            }
        }
        fragment.cartAdapter.data.removeAll(deleteBeanList)
        fragment.cartAdapter.notifyDataSetChanged()
        deleteBeanList.forEach {
            // Only items with itemType 1 are subtracted here.
            if (it is CartBean && it.itemType == 1) {
                fragment.totalPrice -= fragment.getItemPrice(it)
            }
        }
        fragment.tvTotalPrice.text = formatPrice(fragment.totalPrice)
        // True when no shop header is unchecked, and in edit mode no invalid-items header either.
        val hasUnCheck = fragment.cartAdapter.data.find {
            ((it is CartShop || (it is InvalidCartTitle && fragment.isEditMode)) && !it.check)
        } == null
        // An empty cart leaves select-all off even though nothing is unchecked.
        fragment.ivChooseAll.isSelected = hasUnCheck && fragment.cartAdapter.data.isNotEmpty()
        fragment.tvCartSettle.isEnabled = fragment.cartAdapter.data.any { it.check }
    }
}
