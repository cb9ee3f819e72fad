/*
 * Zero-argument function that always returns the fragment it was built with, which fits the owner
 * producer of ViewModelStoreProvider.
 */
package com.zenlato.app.module.store.ui

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class FragmentOwnerProvider(
    private val thisViewModels: Fragment
) : Lambda<Fragment>(0), () -> Fragment {
    override fun invoke(): Fragment = thisViewModels
}
