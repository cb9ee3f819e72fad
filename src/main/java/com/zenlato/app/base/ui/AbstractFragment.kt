/*
 * Runs request coroutines in lifecycleScope and unwraps their BaseResult, optionally behind a
 * loading dialog. A result that is not successful, or that has null data in the NonResult
 * variants, is thrown as ApiException and reaches onError through the CoroutineExceptionHandler.
 * In all five launchers, invokeOnCompletion dismisses the dialog and passes the completion cause
 * to handleException, whether the coroutine succeeded, failed or was cancelled. onAttach stores
 * the context, and onViewCreated registers toolbar and status views with ImmersionBar. Launchers
 * need an attached fragment, because requireContext and requireActivity throw otherwise.
 */
package com.zenlato.app.base.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.ext.handleException
import com.zenlato.app.base.showLoading
import com.zenlato.app.base.widget.LoadingDialog
import com.prinoza.hhw.android.R
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

abstract class AbstractFragment : Fragment() {

    /**
     * Set only in onAttach, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    var isFirst = true


    /**
     * 获取SharedPreferences对象，使用MMKV框架，使用示例：
     *
     *     putString2Default：defaultMMKV.putString("key1","string类型测试")
     *     putBoolean2Default：defaultMMKV.putBoolean("key2",true)
     *     getXXX2Default的示例：var xx = defaultMMKV.getString("key1","")
     */
    val defaultMMKV: MMKV = AppApplication.sp


    /**
     * 带加载框的协程
     */
    fun launchWithLoading(block: suspend () -> Unit) {

        // The dialog is shown before launch, so it stays visible for the whole block.
        val dialog = requireContext().showLoading()

        // Exceptions from block go to this handler, which only calls printError, so here failures
        // reach only handleException.
        lifecycleScope.launch(CoroutineExceptionHandler { _, e ->
            printError(e)

        }) {

            block()


        }.invokeOnCompletion {

            // Runs with a null cause on success, the thrown exception on failure, or a
            // CancellationException if the scope is cancelled.
            dialog.dismiss()

            handleException(it)

        }
    }


    /**
     * 等待Deferred请求并统一处理结果，data为空时视为失败
     * */
    fun <T> launchWithNonResult(block: suspend () -> Deferred<BaseResult<T>>, onSuccess: (T) -> Unit,
                                onError: (Throwable) -> Unit, isShowLoading: Boolean) {

        // Stays null when isShowLoading is false, which the later ?.dismiss relies on.
        var loading: LoadingDialog? = null

        if (isShowLoading) {
            loading = requireActivity().showLoading()
        }

        lifecycleScope.launch(CoroutineExceptionHandler { _, e ->
            printError(e)
            onError(e)
        }) {
            // await rethrows any failure of the Deferred here, so it takes the same route as an
            // ApiException.
            val result = block().await()
            if (!result.isSuccess()) {
                throw ApiException(result.msg, result.code)
            }
            // For example, a successful result with null data still throws ApiException with that
            // result's msg and code, so onError fires and onSuccess does not.
            if (result.data == null) {
                throw ApiException(result.msg, result.code)
            }

            onSuccess(result.data!!)

        }.invokeOnCompletion {
            loading?.dismiss()
            handleException(it)

        }
    }


    /**
     * 执行请求并统一处理结果，data为空时视为失败, 使用suspend的函数
     * */
    internal fun <T> launchWithNonResult1(block: suspend () -> BaseResult<T>, onSuccess: (T) -> Unit,
                                          onError: (Throwable) -> Unit, isShowLoading: Boolean) {

        var loading: LoadingDialog? = null

        if (isShowLoading) {
            loading = requireActivity().showLoading()
        }

        lifecycleScope.launch(CoroutineExceptionHandler { _, e ->
            printError(e)
            onError(e)
        }) {
            // Same flow as launchWithNonResult, but the suspend block returns the result directly
            // instead of a Deferred.
            val result = block()
            if (!result.isSuccess()) {
                throw ApiException(result.msg, result.code)
            }
            if (result.data == null) {
                throw ApiException(result.msg, result.code)
            }

            onSuccess(result.data!!)

        }.invokeOnCompletion {
            loading?.dismiss()
            handleException(it)

        }
    }

    /**
     * 等待Deferred请求并统一处理结果，data允许为空
     * */
    fun <T> launchWithNullResult(block: suspend () -> Deferred<BaseResult<T>>, onSuccess: suspend (T?) -> Unit,
                                 onError: (Throwable) -> Unit, isShowLoading: Boolean) {

        var loading: LoadingDialog? = null

        if (isShowLoading) {
            loading = requireActivity().showLoading()
        }

        lifecycleScope.launch(CoroutineExceptionHandler { _, e ->
            printError(e)
            onError(e)
        }) {
            val result = block().await()
            if (!result.isSuccess()) {
                throw ApiException(result.msg, result.code)
            }

            // Null data is passed through. Because onSuccess is suspend and runs in this
            // coroutine, an exception it throws also reaches onError.
            onSuccess(result.data)

        }.invokeOnCompletion {
            loading?.dismiss()
            handleException(it)

        }
    }

    /**
     * 执行请求并统一处理结果，data允许为空(用suspend函数)
     * */
    fun <T> launchWithNullResult2(block: suspend () -> BaseResult<T>, onSuccess: suspend (T?) -> Unit,
                                  onError: (Throwable) -> Unit = {}, isShowLoading: Boolean = true) {

        // With the defaults, callers pass only block and onSuccess: errors are ignored apart from
        // handleException, and the loading dialog is shown.
        var loading: LoadingDialog? = null

        if (isShowLoading) {
            loading = requireActivity().showLoading()
        }

        lifecycleScope.launch(CoroutineExceptionHandler { _, e ->
            printError(e)
            onError(e)
        }) {
            val result = block()
            if (!result.isSuccess()) {
                throw ApiException(result.msg, result.code)
            }

            onSuccess(result.data)

        }.invokeOnCompletion {
            loading?.dismiss()
            handleException(it)

        }
    }


    /**
     * Called first in every launcher's exception handler; its body is empty, so it has no effect.
     */
    fun printError(e: Throwable) {

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept as the attach-time context for subclasses.
        this.mContext = context

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // findViewById returns null when the layout has no such id, which the null checks below
        // cover.
        val toolbar = view.findViewById<View>(R.id.toolbar)
        val statusView = view.findViewById<View>(R.id.status_view)

        // Only a present and visible toolbar is passed to ImmersionBar.setTitleBar; a hidden one
        // is left alone.
        if (toolbar != null && toolbar.visibility == View.VISIBLE) {
            ImmersionBar.setTitleBar(this, toolbar)
        }
        // The status view is registered under the same conditions as the toolbar.
        if (statusView != null && statusView.visibility == View.VISIBLE) {
            ImmersionBar.setStatusBarView(this, statusView)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * lifecycleScope is tied to the fragment lifecycle, not the view lifecycle, so launched
     * requests survive onDestroyView and are cancelled only here. Their completion handlers still
     * dismiss any dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onDetach() {
        super.onDetach()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
