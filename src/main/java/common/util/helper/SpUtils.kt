package common.util.helper

import core.util.common.SpUtils as Prefs

/** The shared preferences file of core.util.common.SpUtils. */
object SpUtils {
    fun putString(key: String, value: String?) = Prefs.put(key, value)
}
