/*
 * Callback for taps on a child view inside a banner item.
 */
package com.zenlato.app.module.store.ui.adapter

import android.view.View

interface OnBannerItemChildClickListener {
    fun onBannerItemChildClick(position: Int, view: View)
}
