/*
 * Resolves a ViewModelStore lazily: each call invokes the owner producer again and returns that
 * owner's current store, so nothing is cached.
 */
package com.zenlato.app.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelsStoreProducer2(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
