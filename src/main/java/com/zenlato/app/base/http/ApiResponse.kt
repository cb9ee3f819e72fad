package com.zenlato.app.base.http

/** The outcome of a request as [com.zenlato.app.base.base.ResponseObserver] handles it. */
sealed class ApiResponse<T>

class ApiSuccessResponse<T>(val data: T) : ApiResponse<T>()

class ApiErrorResponse<T>(val error: String, val errorCode: String) : ApiResponse<T>()

/**
 * Carries no value, so the same empty outcome fits any T.
 */
class ApiEmptyResponse<T> : ApiResponse<T>()
