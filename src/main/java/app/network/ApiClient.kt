/*
 * Declares the feedback, login and SMS endpoints as Retrofit suspend calls and wraps them so
 * callers pass plain arguments. ApiClient.create builds the service from apiRetrofit, and Calls
 * turns each call's arguments into the JSON body map.
 */
package app.network

import com.app.model.FeedbackRequest
import com.app.model.LoginInfo
import com.net.response.CancelAccountResponse
import core.network.api.apiRetrofit
import retrofit2.http.Body
import retrofit2.http.POST

interface AccountService {
    @POST("api/feedback")
    suspend fun feedback(@Body request: FeedbackRequest): CancelAccountResponse<String>

    /**
     * JvmSuppressWildcards keeps the Java signature as a Map of String to Object without a
     * wildcard, which Retrofit needs to build the body.
     */
    @POST("api/login")
    suspend fun login(@Body body: Map<String, @JvmSuppressWildcards Any>): CancelAccountResponse<LoginInfo>

    @POST("api/sms")
    suspend fun fetchSms(@Body body: Map<String, @JvmSuppressWildcards Any>): CancelAccountResponse<Any>
}

/** The feedback and account client; type 1 is the app's API (the only one). */
class ApiClient(type: Int) {
    fun create() = Calls(apiRetrofit().create(AccountService::class.java))

    /** Puts the calls' arguments into the JSON bodies that the API takes. */
    class Calls(private val service: AccountService) {
        suspend fun feedback(request: FeedbackRequest) = service.feedback(request)

        // deviceInfo nests as an object inside the body, beside phone and code.
        suspend fun login(phone: String, code: String, deviceInfo: Map<String, Any>) =
            service.login(mapOf("phone" to phone, "code" to code, "deviceInfo" to deviceInfo))

        suspend fun fetchSms(deviceInfo: Map<String, Any>, phone: String, type: String) =
            service.fetchSms(mapOf("deviceInfo" to deviceInfo, "phone" to phone, "type" to type))
    }
}
