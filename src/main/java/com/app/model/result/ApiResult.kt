package com.app.model.result

/** The outcome of an API call: Success with its data, or Error with what went wrong. */
sealed class ApiResult<out T> {
    class Success<out T>(val data: T) : ApiResult<T>()
    class Error(val exception: Exception) : ApiResult<Nothing>()
}
