/*
 * Builds a JSON body, posts it to api/ai/effect under the base URL from resources, and handles the
 * reply on OkHttp's background thread. Both outcomes are posted back to the main looper so
 * callbacks can touch views. A reply counts as success only when its code is 200 and data.image is
 * a string.
 */
package core.ai.cartoon.request

import android.os.Handler
import android.os.Looper
import com.app.core.MainApplication
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lf.camera.peachair.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Sends a Base64 image with its style or type (and a target age when not negative) to the API's
 * AI effect, and hands the Base64 result, or the failure, to the callback on the main thread.
 */
class AiRequestBuilder {
    fun request(
        channel: Int, image: String?, imageUrl: String, type: String, targetAge: Int, extra: String,
        callback: RequestCallback
    ) {
        val body = JsonObject()
        body.addProperty("image", image)
        body.addProperty("type", type)
        // A negative age means none: EditActivityG passes -1 when its intent has no target_age,
        // and the field is then left out.
        if (targetAge >= 0) body.addProperty("targetAge", targetAge)
        val request = Request.Builder()
            .url(MainApplication.CONTEXT.getString(R.string.api_base_url) + "api/ai/effect")
            .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString()))
            .build()
        val main = Handler(Looper.getMainLooper())
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback.error() }
            }

            override fun onResponse(call: Call, response: Response) {
                // Any exception while reading or parsing, such as a null body, a missing code or
                // data without image, yields null and so error().
                val result = try {
                    val json = Gson().fromJson(response.body()!!.string(), JsonObject::class.java)
                    if (json.get("code").asInt == 200) json.getAsJsonObject("data").get("image").asString else null
                } catch (e: Exception) {
                    null
                }
                main.post { if (result != null) callback.onSuccess(result) else callback.error() }
            }
        })
    }

    companion object {
        /**
         * One client shared by every builder, so all calls share OkHttp's connection pool and
         * threads.
         */
        private val client = OkHttpClient()
    }
}
