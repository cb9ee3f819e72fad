/*
 * Hosts a status fragment in multiContainer and can swap it for the error screen, while acting as
 * that screen's retry callback.
 */
package com.zenlato.app.base.ui

import android.os.Bundle
import com.prinoza.hhw.android.R

abstract class MultiStatusActivity : AbstractActivity(), ErrorFragment.OnErrorRetryCallback {

    val multiStatusFragment: MultiStatusFragment = MultiStatusFragment.newInstance(Bundle())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is recreated, the fragment manager restores the container contents, so
        // adding the fragment again would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.multiContainer, multiStatusFragment)
                .commitAllowingStateLoss()
        }
    }

    override fun getLayout(): Int = R.layout.activity_multi_status

    fun showErrorFragment() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.multiContainer)
        // Stops repeated calls from stacking several error screens in the container.
        if (currentFragment is ErrorFragment) return

        val fragment = ErrorFragment.newInstance(Bundle())
        supportFragmentManager.beginTransaction()
            .remove(multiStatusFragment)
            .add(R.id.multiContainer, fragment)
            .commit()
    }

    override fun onRetry() {
    }
}
