/*
 * Behaves like DefaultFactoryProducer: each invoke returns the wrapped activity's
 * defaultViewModelProviderFactory, looked up at call time.
 */
package com.zenlato.app.module.media.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// 默认ViewModel工厂提供lambda类（第二个实例）
class DefaultFactoryProducer2(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
