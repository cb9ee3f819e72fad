/*
 * Supplies the activity's ViewModelStore when invoked, so view models obtained through it are
 * scoped to that activity.
 */
package com.zenlato.app.module.media.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

// ViewModel存储提供lambda类
class ViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
