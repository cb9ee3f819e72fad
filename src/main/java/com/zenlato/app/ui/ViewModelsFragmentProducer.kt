/*
 * Function object that returns, on every call, the fragment it was built with.
 */
package com.zenlato.app.ui

import androidx.fragment.app.Fragment

class ViewModelsFragmentProducer(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
