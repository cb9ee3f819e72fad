/*
 * Extension functions that inflate loading, empty and error layouts against the fragment's root
 * view.
 */
package com.zenlato.app.module.order.info.data

import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.zenlato.app.base.ui.AbstractFragment
import com.zenlato.app.module.order.ui.fragment.OrderListFragmentImpl
import com.prinoza.hhw.android.R

/**
 * Inflates without attaching. requireView throws if it is called before the view exists, and the
 * cast needs a ViewGroup root.
 */
fun Fragment.orderLoadingPage() = layoutInflater.inflate(R.layout.layout_loading, requireView() as ViewGroup, false)
fun OrderListFragmentImpl.orderEmptyPage() =
    layoutInflater.inflate(R.layout.layout_empty_no_order, requireView() as ViewGroup, false)

/**
 * For an OrderListFragmentImpl receiver, Kotlin picks this function over the Fragment overload.
 */
fun OrderListFragmentImpl.orderLoadingPage() =
    layoutInflater.inflate(R.layout.layout_loading, requireView() as ViewGroup, false)

fun AbstractFragment.errorPage() =
    layoutInflater.inflate(R.layout.layout_order_error, requireView() as ViewGroup, false)
