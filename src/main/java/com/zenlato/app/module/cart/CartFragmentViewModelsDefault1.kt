/*
 * Producer that always returns the fragment given at construction, so every call yields that same
 * instance.
 */
package com.zenlato.app.module.cart

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/** From class: CartFragment */
internal class CartFragmentViewModelsDefault1(private val fragment: Fragment) : Lambda<Fragment>(0),
    Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
