// Stands in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent): events are noted in the
// log and sent nowhere.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    enum class PageMode { AUTO }

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {}

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.d("MobclickAgent", "onEvent $eventId")
    }
}
