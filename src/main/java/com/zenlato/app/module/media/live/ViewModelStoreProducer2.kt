/*
 * Behaves like ViewModelStoreProducer: each invoke returns the wrapped activity's viewModelStore,
 * read at call time rather than kept from construction.
 */
package com.zenlato.app.module.media.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

// ViewModel存储提供lambda类（第二个实例）
class ViewModelStoreProducer2(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
