/*
 * Gives every screen the same shell. onCreate inflates a common layout, binds the status bar and
 * toolbar views, adds the subclass layout to the content frame and applies a dark-font status bar.
 * All request helpers go through launchChecked, which shows an optional loading dialog and runs
 * the request in the lifecycle scope. A failed BaseResult is turned into an ApiException.
 * Subclasses can use the lateinit toolbar fields only after super.onCreate has run.
 */
package com.zenlato.app.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.prinoza.hhw.android.R
import com.tencent.mmkv.MMKV
import com.zenlato.app.base.ActivityDelegate
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.ext.handleException
import com.zenlato.app.base.showLoading
import com.zenlato.app.base.widget.LoadingDialog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Base of the app's screens: a status bar view and a toolbar (back, title, right menu) above the
 * layout that [getLayout] names, and the request helpers that [AbstractFragment] also has.
 */
abstract class AbstractActivity : AppCompatActivity() {

    lateinit var statusBarView: View
    lateinit var toolbarLayout: View
    lateinit var ivBack: ImageView
    lateinit var toolbarTitle: TextView
    lateinit var right_menu: TextView

    /** The app's MMKV store, as in [AbstractFragment.defaultMMKV]. */
    val defaultMMKV: MMKV = AppApplication.sp

    private val mActivityDelegate by lazy { ActivityDelegate(WeakReference(this)) }

    @LayoutRes
    abstract fun getLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shell layout goes in first, because the toolbar views and the abstractContent frame
        // are looked up in it.
        setContentView(R.layout.activity_abstract)
        statusBarView = findViewById(R.id.statusBarView)
        toolbarLayout = findViewById(R.id.toolbarLayout)
        ivBack = findViewById(R.id.ivBack)
        toolbarTitle = findViewById(R.id.toolbarTitle)
        right_menu = findViewById(R.id.right_menu)
        // With attachToRoot set to true, the subclass layout is added straight into the frame.
        LayoutInflater.from(this).inflate(getLayout(), findViewById<FrameLayout>(R.id.abstractContent), true)
        ivBack.setOnClickListener { finishCurrentActivity() }
        initImmersionBar()
    }

    open fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        ImmersionBar.setStatusBarView(this, statusBarView)
    }

    /** The toolbar's back button; screens override it to add their own steps. */
    open fun finishCurrentActivity() {
        finish()
    }

    fun getActivityDelegate(): ActivityDelegate = mActivityDelegate

    /**
     * 等待Deferred请求并统一处理结果，data为空时视为失败
     */
    fun <T> launchWithNonResult(block: suspend () -> Deferred<BaseResult<T>>, onSuccess: (T) -> Unit,
                                onError: (Throwable) -> Unit, isShowLoading: Boolean) {
        launchChecked(isShowLoading, onError) {
            // A result that is not successful, or is successful with null data, becomes an
            // ApiException with the result's msg and code. onSuccess only ever receives non-null
            // data.
            onSuccess(requireData(block().await()))
        }
    }

    /**
     * 执行请求并统一处理结果，data为空时视为失败, 使用suspend的函数
     */
    fun <T> launchWithNonResult1(block: suspend () -> BaseResult<T>, onSuccess: suspend (T) -> Unit,
                                 onError: (Throwable) -> Unit = {}, isShowLoading: Boolean = true) {
        launchChecked(isShowLoading, onError) {
            onSuccess(requireData(block()))
        }
    }

    /**
     * 等待Deferred请求并统一处理结果，data允许为空
     */
    fun <T> launchWithNullResult(block: suspend () -> Deferred<BaseResult<T>>, onSuccess: suspend (T?) -> Unit,
                                 onError: (Throwable) -> Unit, isShowLoading: Boolean) {
        launchChecked(isShowLoading, onError) {
            // Null data is passed through here, and only a failed result throws.
            onSuccess(requireSuccess(block().await()).data)
        }
    }

    /**
     * 执行请求并统一处理结果，data允许为空(用suspend函数)
     */
    fun <T> launchWithNullResult2(block: suspend () -> BaseResult<T>, onSuccess: suspend (T?) -> Unit,
                                  onError: (Throwable) -> Unit = {}, isShowLoading: Boolean = true) {
        launchChecked(isShowLoading, onError) {
            onSuccess(requireSuccess(block()).data)
        }
    }

    private fun <T> requireSuccess(result: BaseResult<T>): BaseResult<T> {
        if (!result.isSuccess()) throw ApiException(result.msg, result.code)
        return result
    }

    private fun <T> requireData(result: BaseResult<T>): T =
        requireSuccess(result).data ?: throw ApiException(result.msg, result.code)

    private fun launchChecked(isShowLoading: Boolean, onError: (Throwable) -> Unit, block: suspend () -> Unit) {
        // The dialog is shown before the coroutine starts. The completion handler dismisses it
        // whether the block finishes, throws or is cancelled.
        val loading: LoadingDialog? = if (isShowLoading) showLoading() else null
        // Exceptions from the block, including an ApiException from a bad result, reach onError
        // through this handler. Cancellation when the activity is destroyed does not.
        lifecycleScope.launch(CoroutineExceptionHandler { _, e -> onError(e) }) {
            block()
        }.invokeOnCompletion {
            loading?.dismiss()
            // handleException receives the completion cause, which is null after a normal finish.
            handleException(it)
        }
    }
}
