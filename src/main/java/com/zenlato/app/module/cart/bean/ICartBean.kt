/*
 * Shared row contract for cart lists: check and edit flags, plus an optional shopId.
 */
package com.zenlato.app.module.cart.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

interface ICartBean: MultiItemEntity {
    var check: Boolean
    val shopId: Long?
    var isEdit: Boolean
}
