package com.zenlato.app.module.media.ui.activity

import androidx.fragment.app.Fragment

/**
 * Producer that returns the same fragment given at construction each time it is called.
 */
class VideoPlayFragmentSpecialViewModelsDefault1(
    private val  fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
