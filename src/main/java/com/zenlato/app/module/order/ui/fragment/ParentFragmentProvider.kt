package com.zenlato.app.module.order.ui.fragment

import androidx.fragment.app.Fragment

/** 返回 Fragment 自身，作为 ViewModelStoreOwner 的来源。 */
class ParentFragmentProvider(private val fragment: Fragment) : () -> Fragment {
    /**
     * Always returns the same fragment passed at construction, never its parent.
     */
    override fun invoke(): Fragment = fragment
}
