/*
 * Maps a cart item, cast to CartBean, to its skuId as text.
 */
package com.zenlato.app.module.cart

import com.zenlato.app.module.cart.bean.CartBean
import com.zenlato.app.module.cart.bean.ICartBean

internal val skuIdText: (ICartBean) -> CharSequence = { (it as CartBean).skuId.toString() }
