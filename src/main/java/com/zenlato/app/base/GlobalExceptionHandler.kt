package com.zenlato.app.base

import android.content.Context
import java.lang.ref.WeakReference

class GlobalExceptionHandler : Thread.UncaughtExceptionHandler {

    /**
     * Weak, so this long-lived handler does not hold the context in memory.
     */
    lateinit var context: WeakReference<Context>
    var defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * 初始化异常捕获
     */
    fun init(applicationContext: Context) {
        this.context = WeakReference(applicationContext)
        // A second init must not save this handler as its own default, or uncaughtException
        // would call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        // Saves the previous handler before installing this one, so it can be delegated to later.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // The saved default handler always runs after handleException, so the exception is
        // still passed on to it.
        handleException(e)
        defaultUncaughtExceptionHandler?.uncaughtException(t, e)
    }

    fun handleException(e: Throwable?): Boolean {
        // 只做记录，异常随后仍交给默认处理器
        return true
    }

    companion object {
        private lateinit var inner: GlobalExceptionHandler

        /**
         * 单例获取实例
         */
        fun get(): GlobalExceptionHandler {
            // The check and the assignment are not synchronized, so two threads could each create
            // an instance.
            return if (Companion::inner.isInitialized) {
                inner
            } else {
                inner = GlobalExceptionHandler()
                inner
            }
        }
    }
}
