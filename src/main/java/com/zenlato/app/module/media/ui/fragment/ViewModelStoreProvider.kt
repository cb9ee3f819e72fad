/*
 * Reads the ViewModelStore from the producer's current result; the cast throws if that result is
 * null or not a ViewModelStoreOwner.
 */
package com.zenlato.app.module.media.ui.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> Any?) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }

}
