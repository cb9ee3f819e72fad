/*
 * Producer that, on each call, runs ownerProducer and returns the ViewModelStore of the owner it
 * gives.
 */
package com.zenlato.app.module.cart

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/** From class: CartFragment */
internal class CartFragmentViewModelsDefault2(private val ownerProducer: Function0<*>) : Lambda<ViewModelStore>(0),
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        // The cast throws ClassCastException if ownerProducer returns anything other than a
        // ViewModelStoreOwner.
        val viewModelStore = (ownerProducer.invoke() as ViewModelStoreOwner).viewModelStore
        return viewModelStore
    }
}
