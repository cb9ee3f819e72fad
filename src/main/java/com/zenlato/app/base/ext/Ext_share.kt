/*
 * Opens ShareActivity from an activity or a fragment with a slide-up entry animation. It passes
 * refId and shareType as extras. The share type also serves as the request code, so the caller's
 * onActivityResult can tell which share came back.
 */
package com.zenlato.app.base.ext

import android.content.Intent
import androidx.core.app.ActivityOptionsCompat
import com.zenlato.app.base.share.ShareActivity
import com.zenlato.app.base.ui.AbstractActivity
import com.zenlato.app.base.ui.AbstractFragment
import com.prinoza.hhw.android.R

fun AbstractActivity.share(refId: Long, shareType: Int) {
    val intent = Intent(this, ShareActivity::class.java)
        .putExtra("refId", refId)
        .putExtra("shareType", shareType)

    // An exit resource of 0 means the current screen plays no exit animation.
    startActivityForResult(
        intent,
        shareType,
        ActivityOptionsCompat.makeCustomAnimation(
            this,
            R.anim.anim_popup_enter_from_bottom_to_top,
            0
        ).toBundle()
    )
}

fun AbstractFragment.share(refId: Long, shareType: Int) {
    val intent = Intent(requireContext(), ShareActivity::class.java)
        .putExtra("refId", refId)
        .putExtra("shareType", shareType)
    // requireContext throws when the fragment is not attached. The result is delivered to this
    // fragment's onActivityResult.
    startActivityForResult(
        intent,
        shareType,
        ActivityOptionsCompat.makeCustomAnimation(
            requireContext(),
            R.anim.anim_popup_enter_from_bottom_to_top,
            0
        ).toBundle()
    )
}
