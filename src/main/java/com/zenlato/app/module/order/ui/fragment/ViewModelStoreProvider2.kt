/*
 * Wraps an owner producer so it can be passed wherever a ViewModelStore supplier is expected.
 */
package com.zenlato.app.module.order.ui.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** 从 ownerProducer 提供的 owner 中取出 ViewModelStore。 */
class ViewModelStoreProvider2(private val ownerProducer: () -> ViewModelStoreOwner)
    : () -> ViewModelStore {
    /**
     * Each invocation calls ownerProducer again and reads its store.
     */
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
