package common.util.core

import core.util.common.SpUtils as Prefs

/** The shared preferences file of core.util.common.SpUtils. */
object SpUtils {
    fun getInstance() = Prefs.getInstance()
}
