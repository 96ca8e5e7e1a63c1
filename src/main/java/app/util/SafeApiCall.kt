package app.util

import com.app.model.result.ApiResult

/** Runs an API call; anything it throws (no connection, a bad answer) becomes ApiResult.Error. */
suspend fun <T> safeApiCall(call: suspend () -> ApiResult<T>): ApiResult<T> =
    try {
        call()
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
