/*
 * Shows the product being explained: it makes the panel visible and fills in the formatted price,
 * the image and the title from the values captured at construction. An exception while touching
 * the views is printed and swallowed, so the panel can stay visible with only some fields filled.
 */
package com.zenlato.app.module.media.live

import android.view.View
import com.bumptech.glide.Glide
import com.zenlato.app.base.ext.formatPrice
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R

class ShowExplainProduct(
    private val activity: LiveWatchActivity,
    private val goodPrice: Long,
    private val img: String,
    private val title: String
) : () -> Unit {
    override fun invoke() {
        try {
            with(activity) {
                mExplainingViewStub.visibility = View.VISIBLE
                tvExplainingProductPrice.text =
                    formatPrice(goodPrice.toInt())
                // The default placeholder shows while the image loads and also replaces it if
                // loading fails.
                Glide.with(activity)
                    .load(img.generateImgPath())
                    .error(R.drawable.default_placeholder)
                    .placeholder(R.drawable.default_placeholder)
                    .into(ivExplainingProductIcon)
                // The qualified this is needed because inside with(activity) a bare title would
                // resolve to the Activity's own title.
                tvExplainingProductTitle.text = this@ShowExplainProduct.title
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
