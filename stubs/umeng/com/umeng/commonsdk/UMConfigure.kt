// Stands in for Umeng's analytics SDK set-up (com.umeng.commonsdk.UMConfigure): analytics is a remote
// service, so this only notes the calls in the log and sends nothing.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {
        Log.d("UMConfigure", "preInit $channel")
    }

    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
        Log.d("UMConfigure", "init $channel")
    }

    @JvmStatic
    fun setProcessEvent(enable: Boolean) {}
}
