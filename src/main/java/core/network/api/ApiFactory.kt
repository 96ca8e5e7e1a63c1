package core.network.api

import com.data.bean.ConfigData
import com.data.bean.ConfigRequest
import com.net.response.CancelAccountResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ConfigService {
    @POST("api/config/check")
    suspend fun checkUpdate(@Body request: ConfigRequest): CancelAccountResponse<ConfigData>
}

/** The config (update check) client; type 1 is the app's API (the only one). */
class ApiFactory(type: Int) {
    fun create(): ConfigService = apiRetrofit().create(ConfigService::class.java)
}
