/*
 * Reads and writes integers in the SharedPreferences from SpUtils.getInstance through one shared
 * instance; put uses apply, so the value is visible at once but reaches disk in the background.
 */
package common.util.core

import core.util.common.SpUtils

/** Counters kept in the app's one preferences file. */
class AppSettings private constructor() {
    fun get(key: String, default: Int): Int = SpUtils.getInstance().getInt(key, default)

    fun put(key: String, value: Int) {
        SpUtils.getInstance().edit().putInt(key, value).apply()
    }

    companion object {
        private val instance = AppSettings()

        fun getInstance(): AppSettings = instance
    }
}
