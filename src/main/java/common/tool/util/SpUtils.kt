package common.tool.util

import core.util.common.SpUtils as Prefs

/** The shared preferences file of core.util.common.SpUtils. */
object SpUtils {
    fun put(key: String, value: Any?) = Prefs.put(key, value)
}
