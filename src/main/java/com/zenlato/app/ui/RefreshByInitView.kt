/*
 * Redraws the fragment from its user info. mUserInfo must be non-null here, or the !! throws
 * NullPointerException.
 */
package com.zenlato.app.ui

private fun MainRightFragment.refreshByInitView() {
    updateView(mUserInfo!!)
}
