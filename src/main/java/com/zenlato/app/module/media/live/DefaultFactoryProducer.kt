/*
 * Supplies the activity's default ViewModel factory on each call, read from the activity at call
 * time rather than cached.
 */
package com.zenlato.app.module.media.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// 默认ViewModel工厂提供lambda类
class DefaultFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
