/*
 * Sends feedback, login and SMS-code requests to the server, creating a fresh ApiClient(1) service
 * for each call and turning each response into an ApiResult. The feedback, login and getSMS
 * methods each wrap a request helper in safeApiCall. Each helper checks the response code: 200
 * yields Success with the response data, and any other code yields Error holding an IOException
 * built from the response message.
 */
package app.feedback.remote

import app.network.ApiClient
import app.util.safeApiCall
import com.app.model.FeedbackRequest
import com.app.model.LoginInfo
import com.app.model.result.ApiResult
import java.io.IOException

class FeedbackRemoteDataSource {
    /**
     * 获取反馈信息
     */
    suspend fun feedback(request: FeedbackRequest): ApiResult<String> = safeApiCall { requestFeedback(request) }


    /**
     * 获取反馈信息
     */
    private suspend fun requestFeedback(request: FeedbackRequest): ApiResult<String> {
        // A new client and service are created on every call, and none are kept between requests.
        val feedback = ApiClient(1).create().feedback(request)
        if (feedback.code == 200) {
            return ApiResult.Success(feedback.data)
        } else {
            // The message is appended with no separator, so a message "bad" gives "Failed to get
            // feedbackbad".
            return ApiResult.Error(IOException("Failed to get feedback" + feedback.message))
        }
    }

    /**
     * 登录
     */
    suspend fun login(
        deviceInfo: Map<String, @JvmSuppressWildcards Any>,
        phone: String,
        code: String
    ): ApiResult<LoginInfo> = safeApiCall { requestLogin(deviceInfo, phone, code) }


    /**
     * 登录
     */
    private suspend fun requestLogin(
        deviceInfo: Map<String, @JvmSuppressWildcards Any>,
        phone: String,
        code: String
    ): ApiResult<LoginInfo> {
        val response = ApiClient(1).create().login(phone, code, deviceInfo)
        if (response.code == 200) {
            return ApiResult.Success(response.data)
        } else {
            // Unlike feedback, no prefix is added, so the exception text is the server message
            // alone.
            return ApiResult.Error(IOException(response.message.toString()))
        }
    }

    /**
     * 获取验证码
     */
    suspend fun getSMS(
        deviceInfo: Map<String, @JvmSuppressWildcards Any>,
        phone: String,
        from: String
    ): ApiResult<Any> =
        safeApiCall { requestSMS(deviceInfo, phone, from) }

    /**
     * 获取验证码
     */
    suspend fun requestSMS(
        deviceInfo: Map<String, @JvmSuppressWildcards Any>,
        phone: String,
        type: String
    ): ApiResult<Any> {
        // This helper is public, so it can also be called directly, without the safeApiCall
        // wrapping that getSMS adds. getSMS passes its from argument in as type.
        val response = ApiClient(1).create().fetchSms(deviceInfo, phone, type)
        if (response.code == 200) {
            return ApiResult.Success(response.data)
        } else {
            return ApiResult.Error(IOException(response.message.toString()))
        }
    }

}
