/*
 * LiveData observer that unwraps an ApiResponse holding a BaseResult and routes it to exactly one
 * OnResponseCallback method.
 */
package com.zenlato.app.base.base

import androidx.lifecycle.Observer
import com.zenlato.app.base.http.ApiEmptyResponse
import com.zenlato.app.base.http.ApiErrorResponse
import com.zenlato.app.base.http.ApiResponse
import com.zenlato.app.base.http.ApiSuccessResponse

class ResponseObserver<T>(val callback: OnResponseCallback<T>) :
    Observer<ApiResponse<BaseResult<T>>> {
    override fun onChanged(t: ApiResponse<BaseResult<T>>) {
        when (t) {
            is ApiSuccessResponse -> {
                val result = t.data
                // An HTTP success can still be a business failure: any code other than
                // BASE_COMMON_0000 goes to error with the server's msg and code, matching
                // BaseResult.isSuccess.
                if (result.code == "BASE_COMMON_0000")
                    callback.success(result.data)
                else
                    callback.error(result.msg, result.code)
            }
            is ApiErrorResponse -> {
                callback.error(t.error, t.errorCode)
            }
            is ApiEmptyResponse -> {
                callback.empty()
            }
        }
    }
}
