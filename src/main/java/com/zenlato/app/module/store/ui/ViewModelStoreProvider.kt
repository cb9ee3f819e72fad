/*
 * Supplies a ViewModelStore by calling the owner producer on every invoke and casting the result
 * to ViewModelStoreOwner.
 */
package com.zenlato.app.module.store.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class ViewModelStoreProvider(
    private val ownerProducer: () -> Any
) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    /**
     * A Fragment, such as FragmentOwnerProvider returns, passes the cast, while any other
     * non-owner result throws ClassCastException.
     */
    override fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
