/*
 * Hides the explaining-product panel by setting the activity's mExplainingViewStub to GONE.
 */
package com.zenlato.app.module.media.live

import android.view.View

class HideExplainProduct(private val activity: LiveWatchActivity) : () -> Unit {
    override fun invoke() {
        activity.mExplainingViewStub.visibility = View.GONE
    }

}
