/*
 * Base class for the app's main-screen fragments. It keeps the host context and a shared MMKV
 * store, and fits an optional toolbar or status view under the status bar. On every resume it
 * applies a transparent status bar again. Its two launch helpers run a request in lifecycleScope
 * while a loading dialog shows, pass data to onSuccess, and send failures to onError.
 */
package com.zenlato.app.base.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.zenlato.app.base.AppApplication
import com.zenlato.app.base.showLoading
import com.zenlato.app.base.base.BaseResult
import com.zenlato.app.base.exception.ApiException
import com.zenlato.app.base.ext.handleException
import com.zenlato.app.base.widget.LoadingDialog
import com.zenlato.app.module.media.ui.fragment.MediaFragment
import com.prinoza.hhw.android.R
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

abstract class AbstractMainFragment : Fragment() {

    /**
     * Set in onAttach; because it is lateinit, reading it before attach throws.
     */
    lateinit var mContext: Context

    /**
     * Read from the application object when the fragment is constructed, so every subclass uses
     * the same store.
     */
    val defaultMMKV: MMKV = AppApplication.sp

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each lookup returns null when the subclass layout lacks that id; the safe calls then
        // compare null with VISIBLE, so that bar setup is skipped.
        val toolbar = view.findViewById<View>(R.id.toolbar)
        val statusView = view.findViewById<View>(R.id.status_view)

        if (toolbar?.visibility == View.VISIBLE) {
            ImmersionBar.setTitleBar(this, toolbar)
        }
        if (statusView?.visibility == View.VISIBLE) {
            ImmersionBar.setStatusBarView(this, statusView)
        }
    }

    /**
     * A successful result with null data counts as a failure: success with data null throws
     * ApiException(msg, code), which the handler sends to printError and onError, so onSuccess
     * only receives non-null data.
     */
    internal fun <T> launchWithNonResult1(
        block: suspend () -> BaseResult<T>,
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit,
        showLoading: Boolean = true
    ) {
        var dialogInterface: LoadingDialog? = null
        if (showLoading) {
            dialogInterface = requireActivity().showLoading()
        }
        // Exceptions thrown by block and the ApiExceptions below reach this handler, since nothing
        // inside launch catches them.
        lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
            printError(throwable)
            onError(throwable)
        }) {
            val result = block()
            if (result.isSuccess()) {
                result.data?.let { onSuccess(it) } ?: run {
                    throw ApiException(result.msg, result.code)
                }
            } else {
                throw ApiException(result.msg, result.code)
            }
        }.invokeOnCompletion {
            // Runs after success, failure or cancellation, so the dialog is dismissed whatever the
            // outcome; the cause passed on is null after success.
            dialogInterface?.dismiss()
            handleException(it)
        }
    }

    /**
     * Same flow as launchWithNonResult1, except that data is passed on without a null check and
     * onSuccess is suspend, so it runs inside the same coroutine.
     */
    fun <T> launchWithNullResult2(
        block: suspend () -> BaseResult<T>,
        onSuccess: suspend (T) -> Unit,
        onError: (Throwable) -> Unit,
        showLoading: Boolean = true
    ) {
        var dialogInterface: LoadingDialog? = null
        if (showLoading) {
            dialogInterface = requireActivity().showLoading()
        }
        lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
            printError(throwable)
            onError(throwable)
        }) {
            val result = block()
            if (result.isSuccess()) {
                onSuccess(result.data)
            } else {
                throw ApiException(result.msg, result.code)
            }
        }.invokeOnCompletion {
            dialogInterface?.dismiss()
            handleException(it)
        }
    }

    fun printError(e: Throwable) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Applied on each resume because fragments in one activity share the same window;
        // MediaFragment gets light status bar icons and all others get dark ones.
        ImmersionBar.with(this)
            .statusBarDarkFont(this !is MediaFragment)
            .transparentStatusBar()
            .init()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
    }

}
