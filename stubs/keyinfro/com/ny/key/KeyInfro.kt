// Stands in for the key SDK (com.ny.key.KeyInfro): it asks the API stand-in (GET api/keys?appId=X at
// the api_base_url setting) for the app's keys off the main thread and hands them to the callback.
// A failed call reports nothing.
package com.ny.key

import com.app.core.MainApplication
import com.lf.camera.peachair.R
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

object KeyInfro {
    @JvmStatic
    fun getAcccount(appId: String, flag: Boolean, org: String, callback: AccountCallBack) {
        val base = MainApplication.CONTEXT.getString(R.string.api_base_url)
        Thread {
            try {
                val body = URL(base + "api/keys?appId=" + URLEncoder.encode(appId, "UTF-8")).readText()
                val json = JSONObject(body)
                if (json.optInt("code") == 200) {
                    val data = json.getJSONObject("data")
                    callback.jishuInfro(data.optString("appkey"))
                    callback.zijieInfro(data.optString("ak"), data.optString("sk"))
                }
            } catch (e: Exception) {
            }
        }.start()
    }
}
