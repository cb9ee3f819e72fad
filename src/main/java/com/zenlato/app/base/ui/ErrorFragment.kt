/*
 * Shows an error screen with a retry button and reports each tap to the host through
 * OnErrorRetryCallback. It reads an optional error code from arguments, which newInstance always
 * sets.
 */
package com.zenlato.app.base.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.prinoza.hhw.android.R

class ErrorFragment : AbstractFragment() {

    var onErrorRetryCallback: OnErrorRetryCallback? = null
    var errorCode: String? = "default_error_code"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement OnErrorRetryCallback; any other host makes this cast
        // throw ClassCastException.
        onErrorRetryCallback = context as OnErrorRetryCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the default value: a missing key or a non-String value gives null through as?.
        errorCode = requireArguments().get("error_code") as? String
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnRetry = view.findViewById<Button>(R.id.btnRetry)
        btnRetry.setOnClickListener {
            onErrorRetryCallback?.onRetry()
        }

        if ("APP_API_0601" == errorCode) {
        }
    }

    companion object {
        /**
         * onCreate requires arguments, so create instances through this method.
         */
        fun newInstance(bundle: Bundle): ErrorFragment {
            return ErrorFragment().apply { arguments = bundle }
        }
    }

    interface OnErrorRetryCallback {
        fun onRetry()
    }
}
