/*
 * Base FrameLayout for order action panels: it holds a LayoutInflater for the view's context and
 * an optional IOrderOperatorCallback that subclasses call from click listeners.
 */
package com.zenlato.app.module.order.info.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.zenlato.app.module.order.IOrderOperatorCallback

abstract class AbstractOrderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    lateinit var inflater: LayoutInflater
    var callback: IOrderOperatorCallback? = null
    init {
        // Runs before any subclass init block, so subclasses can inflate through inflater in their
        // own init.
        inflater = LayoutInflater.from(context)
    }
    fun setOrderOperatorCallback(callback: IOrderOperatorCallback) {
        this.callback = callback
    }
}
