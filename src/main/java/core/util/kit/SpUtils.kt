package core.util.kit

import core.util.common.SpUtils as Prefs

/** The shared preferences file of core.util.common.SpUtils. */
object SpUtils {
    fun getBoolean(key: String) = Prefs.getBoolean(key)

    fun put(key: String, value: Any?) = Prefs.put(key, value)
}
