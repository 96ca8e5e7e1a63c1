package core.network.api

import com.app.core.MainApplication
import com.lf.camera.peachair.R
import com.net.response.CancelAccountResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/** Retrofit on the one base URL setting (R.string.api_base_url) with Gson; the app's three clients use it. */
fun apiRetrofit(): Retrofit = Retrofit.Builder()
    .baseUrl(MainApplication.CONTEXT.getString(R.string.api_base_url))
    .addConverterFactory(GsonConverterFactory.create())
    .build()

class ProtocolItem(val protocolType: Int, val protocolUrl: String?)

interface ProtocolService {
    @GET("api/protocol/list")
    suspend fun getProtocolList(): CancelAccountResponse<List<ProtocolItem?>>
}

/** The agreement list client; type 1 is the app's API (the only one). */
class RetrofitClient(type: Int) {
    fun getApiService(): ProtocolService = apiRetrofit().create(ProtocolService::class.java)
}
