/*
 * Wraps a fixed Fragment as a no-argument function that always returns it.
 */
package com.zenlato.app.module.media.ui.fragment

import androidx.fragment.app.Fragment

class OwnerFragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
